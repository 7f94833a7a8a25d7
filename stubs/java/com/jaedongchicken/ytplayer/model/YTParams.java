package com.jaedongchicken.ytplayer.model;

/** Stand-in for the ytplayer library's YTParams: the YouTube player variables. */
public class YTParams {

    /**
     * Only autoplay is ever read, by YoutubePlayerView; the other values are kept with no player
     * to pass them to.
     */
    private int controls = 1;
    private int autoplay = 0;
    private int showinfo = 1;
    private int rel = 1;
    private int volume = 100;
    private PlaybackQuality playbackQuality = PlaybackQuality.medium;

    public YTParams setControls(int controls) {
        this.controls = controls;
        return this;
    }

    public YTParams setAutoplay(int autoplay) {
        this.autoplay = autoplay;
        return this;
    }

    public YTParams setShowinfo(int showinfo) {
        this.showinfo = showinfo;
        return this;
    }

    public YTParams setRel(int rel) {
        this.rel = rel;
        return this;
    }

    public YTParams setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public YTParams setPlaybackQuality(PlaybackQuality playbackQuality) {
        this.playbackQuality = playbackQuality;
        return this;
    }

    public int getAutoplay() {
        return autoplay;
    }
}
