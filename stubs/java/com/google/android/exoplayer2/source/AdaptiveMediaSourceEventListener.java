package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.0.x's AdaptiveMediaSourceEventListener. No chunk is loaded here, so it
 * is never called.
 */
public interface AdaptiveMediaSourceEventListener {
}
