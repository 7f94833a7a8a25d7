package com.jaedongchicken.ytplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jaedongchicken.ytplayer.model.YTParams;

import java.util.regex.Pattern;

/**
 * Stand-in for the ytplayer library's YoutubePlayerView (a WebView hosting YouTube's iframe
 * player). Nothing is loaded or played here: the view keeps the video id (or URL) and reports to
 * its listener, on the main thread, the states the player would go through: ready after
 * initialize (or an error "2", YouTube's invalid-parameter code, for an id that is not 11 id
 * characters), then BUFFERING and PLAYING on play() (or at once with autoplay=1), PAUSED on pause(),
 * and the current second every second while playing. The length of the video is not known here,
 * so onDuration is never called and playback never ends.
 */
public class YoutubePlayerView extends WebView {

    public enum STATE {
        ENDED,
        PLAYING,
        PAUSED,
        BUFFERING
    }

    /**
     * onPlaybackQualityChange, onPlaybackRateChange, onApiChange and logs are never called here,
     * as no player page is loaded to raise them.
     */
    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);

        void onPlaybackQualityChange(String arg);

        void onPlaybackRateChange(String arg);

        void onError(String error);

        void onApiChange(String arg);

        void onCurrentSecond(double second);

        void onDuration(double duration);

        void logs(String log);
    }

    /**
     * YouTube's player reports error 2 for an id that is not 11 characters of this set; here that
     * check is made locally instead.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubeListener listener;
    private String source;
    private STATE state;
    private double baseSecond;
    private long anchorMs;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state == STATE.PLAYING && listener != null) {
                listener.onCurrentSecond(currentSecond());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String videoId, YTParams params, YouTubeListener listener) {
        load(videoId, VIDEO_ID.matcher(videoId == null ? "" : videoId).matches(), params, listener);
    }

    public void initializeWithCustomURL(String fullUrl, YTParams params, YouTubeListener listener) {
        load(fullUrl, fullUrl != null && !fullUrl.isEmpty(), params, listener);
    }

    private void load(String source, final boolean valid, final YTParams params, final YouTubeListener listener) {
        handler.removeCallbacksAndMessages(null);
        this.source = source;
        this.listener = listener;
        this.state = null;
        this.baseSecond = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (YoutubePlayerView.this.listener != listener) return;
                if (!valid) {
                    listener.onError("2");
                    return;
                }
                listener.onReady();
                if (params != null && params.getAutoplay() == 1) {
                    play();
                }
            }
        });
    }

    public void play() {
        if (listener == null || source == null || state == STATE.PLAYING || state == STATE.BUFFERING) return;
        report(STATE.BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE.BUFFERING) return;
                anchorMs = SystemClock.elapsedRealtime();
                report(STATE.PLAYING);
                handler.postDelayed(ticker, 1000);
            }
        });
    }

    public void pause() {
        if (state != STATE.PLAYING && state != STATE.BUFFERING) return;
        baseSecond = currentSecond();
        handler.removeCallbacks(ticker);
        report(STATE.PAUSED);
    }

    /** Moves to the given second of the video (the library names it millis; YouTube takes seconds). */
    public void seekToMillis(double second) {
        baseSecond = Math.max(0, second);
        anchorMs = SystemClock.elapsedRealtime();
        final YouTubeListener current = listener;
        final double reported = baseSecond;
        if (current != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == current) current.onCurrentSecond(reported);
                }
            });
        }
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        state = null;
    }

    private double currentSecond() {
        if (state != STATE.PLAYING) return baseSecond;
        // Time runs on the device clock from the moment PLAYING was reported, not on real
        // playback, so it never buffers again or stops at the video's end.
        return baseSecond + (SystemClock.elapsedRealtime() - anchorMs) / 1000.0;
    }

    private void report(final STATE newState) {
        state = newState;
        final YouTubeListener current = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == current && current != null) current.onStateChange(newState);
            }
        });
    }
}
