package com.google.android.exoplayer.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.List;

/**
 * Stand-in for the ExoPlayer r2.0.x demo app's EventLogger: logs the player's events to logcat,
 * each with the seconds since the logger was made.
 */
public final class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        StreamingDrmSessionManager.EventListener, MetadataRenderer.Output<List<Id3Frame>>,
        TrackSelector.EventListener<MappedTrackInfo> {

    private static final String TAG = "EventLogger";

    private final long startTimeMs = SystemClock.elapsedRealtime();

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The state is logged as its int (1 to 4) with the time last, where the demo's logger puts
        // the time first and logs a letter for each state.
        log("state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        log("timeline [" + (timeline == null ? 0 : timeline.getWindowCount()) + " windows]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed [" + elapsed() + "]", e);
    }

    @Override
    public void onPositionDiscontinuity() {
        log("positionDiscontinuity");
    }

    @Override
    public void onTrackSelectionsChanged(TrackSelections<? extends MappedTrackInfo> trackSelections) {
        // Only the change is noted; the demo's logger lists each renderer's track groups and
        // tracks.
        log("tracks changed");
    }

    @Override
    public void onMetadata(List<Id3Frame> id3Frames) {
        for (Id3Frame frame : id3Frames) {
            // Only each frame's id is logged, not its contents as the demo's logger shows them.
            log("id3 " + frame.id);
        }
    }

    private void log(String message) {
        Log.d(TAG, message + " [" + elapsed() + "]");
    }

    private String elapsed() {
        return String.format(java.util.Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }
}
