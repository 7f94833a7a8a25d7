package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer r2.0.x's VideoRendererEventListener. No video renderer runs here, so it
 * is never called; it only types SimpleExoPlayer.setVideoDebugListener.
 */
public interface VideoRendererEventListener {
}
