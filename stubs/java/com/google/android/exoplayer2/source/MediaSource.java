package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.0.x's MediaSource: a piece of media that reports its timeline to the
 * player once prepared. Periods are not modelled (no media is loaded here).
 */
public interface MediaSource {

    interface Listener {
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);
    }

    void prepareSource(Listener listener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    void releaseSource();
}
