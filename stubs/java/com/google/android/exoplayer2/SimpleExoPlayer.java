package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer r2.0.x's SimpleExoPlayer. No decoder or renderer runs here: the player
 * keeps ExoPlayer's playback state machine and clock. prepare goes IDLE -> BUFFERING -> READY (or
 * reports a source error and goes back to IDLE); while READY with playWhenReady set, the position
 * advances with the clock; at the end of a window whose duration the source knows it moves to the
 * next window, or to ENDED after the last one. Events go to the listeners on the looper of the
 * thread that built the player (the main looper when it has none); setPlayWhenReady reports at
 * once, as ExoPlayer does.
 */
public final class SimpleExoPlayer implements ExoPlayer {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Timeline.Window window = new Timeline.Window();

    private MediaSource source;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** Position in the current window at clock time anchorMs. */
    private long positionMs;
    private long anchorMs;
    private float volume = 1f;
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataRenderer.Output<List<Id3Frame>> id3Output;

    private final Runnable windowEnd = new Runnable() {
        @Override
        public void run() {
            rebase();
            if (timeline != null && windowIndex + 1 < timeline.getWindowCount()) {
                windowIndex++;
                positionMs = 0;
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
                scheduleWindowEnd();
            } else {
                setState(STATE_ENDED);
            }
        }
    };

    SimpleExoPlayer(Context context) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        eventHandler.removeCallbacksAndMessages(null);
        if (source != null) {
            source.releaseSource();
        }
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            timeline = null;
        }
        source = mediaSource;
        setState(STATE_BUFFERING);
        mediaSource.prepareSource(new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(final Timeline newTimeline, final Object manifest) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != mediaSource) return;
                        timeline = newTimeline;
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(newTimeline, manifest);
                        }
                    }
                });
            }
        });
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source != mediaSource) return;
                try {
                    mediaSource.maybeThrowSourceInfoRefreshError();
                } catch (IOException e) {
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    setState(STATE_IDLE);
                    return;
                }
                // READY comes one looper turn after prepare, even before any timeline has arrived,
                // whereas the library reaches READY only once its renderers have enough media
                // buffered.
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleWindowEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        this.anchorMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            final MediaSource seekingIn = source;
            setState(STATE_BUFFERING);
            // The seek finishes one looper turn later without loading anything, whereas the
            // library stays in BUFFERING until it has data at the new position.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (source != seekingIn) return;
                    for (EventListener listener : listeners) {
                        listener.onPositionDiscontinuity();
                    }
                    setState(STATE_READY);
                }
            });
        }
    }

    @Override
    public void release() {
        eventHandler.removeCallbacksAndMessages(null);
        if (source != null) {
            source.releaseSource();
            source = null;
        }
        rebase();
        playbackState = STATE_IDLE;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        // The position is wall-clock time since anchorMs; unlike the library, playback never
        // stalls into BUFFERING for lack of data, so the position keeps running until the window
        // ends.
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - anchorMs;
        }
        long duration = windowDurationMs();
        return duration != TIME_UNSET && position > duration ? duration : position;
    }

    /** Nothing is loaded here: a known duration counts as buffered, else the position does. */
    @Override
    public long getBufferedPosition() {
        long duration = windowDurationMs();
        if (duration != TIME_UNSET && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            return duration;
        }
        return getCurrentPosition();
    }

    public void setVolume(float volume) {
        // The volume is only stored; no audio is played here, whereas the library applies it to
        // its audio renderer.
        this.volume = volume;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    /**
     * These listeners and this output are only stored and never called, whereas the library sends
     * them decoder events and the stream's ID3 metadata.
     */
    public void setId3Output(MetadataRenderer.Output<List<Id3Frame>> output) {
        id3Output = output;
    }

    private boolean isAdvancing() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private long windowDurationMs() {
        if (timeline == null || windowIndex >= timeline.getWindowCount()) return TIME_UNSET;
        return timeline.getWindow(windowIndex, window).getDurationMs();
    }

    /** Folds the time played so far into positionMs, before the advancing state changes. */
    private void rebase() {
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        rebase();
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleWindowEnd();
    }

    private void scheduleWindowEnd() {
        eventHandler.removeCallbacks(windowEnd);
        long duration = windowDurationMs();
        if (isAdvancing() && duration != TIME_UNSET) {
            eventHandler.postDelayed(windowEnd, Math.max(0, duration - getCurrentPosition()));
        }
    }
}
