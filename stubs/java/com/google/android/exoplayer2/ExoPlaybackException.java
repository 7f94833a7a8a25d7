package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.0.x's ExoPlaybackException: a playback failure with its type
 * (source, renderer or unexpected) and the cause.
 */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    /**
     * Only source failures can be built, so getRendererException always throws here, unlike in the
     * library.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** Only for TYPE_RENDERER; any other type throws IllegalStateException. */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }
}
