package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2.0.x's LoadControl: the buffering policy handed to the factory. */
public interface LoadControl {
}
