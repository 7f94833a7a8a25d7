package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer r2.0.x's AudioRendererEventListener. No audio renderer runs here, so it
 * is never called; it only types SimpleExoPlayer.setAudioDebugListener.
 */
public interface AudioRendererEventListener {
}
