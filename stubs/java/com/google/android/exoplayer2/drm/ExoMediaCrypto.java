package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2.0.x's ExoMediaCrypto marker interface. */
public interface ExoMediaCrypto {
}
