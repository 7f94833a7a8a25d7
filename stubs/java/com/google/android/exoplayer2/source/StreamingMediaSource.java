package com.google.android.exoplayer2.source;

/**
 * The one body of the stand-ins for ExoPlayer r2.0.x's streaming media sources (DashMediaSource,
 * HlsMediaSource, SsMediaSource); not a class of ExoPlayer's own. No manifest or chunk is fetched
 * here: the source reports one window whose duration is unknown and which cannot be seeked.
 */
public abstract class StreamingMediaSource implements MediaSource {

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
