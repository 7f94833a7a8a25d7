package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.0.x's DefaultLoadControl. No media is loaded here (see
 * SimpleExoPlayer), so there is no buffer to control.
 */
public final class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
