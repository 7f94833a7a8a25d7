package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer r2.0.x's SsMediaSource (SmoothStreaming). No manifest or chunk is fetched here:
 * the source reports one window whose duration is unknown and which cannot be seeked.
 */
public final class SsMediaSource implements MediaSource {

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
    }

    @Override
    public void prepareSource(Listener listener) {
        listener.onSourceInfoRefreshed(new SinglePeriodTimeline(Long.MIN_VALUE + 1, false), null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public void releaseSource() {
    }
}
