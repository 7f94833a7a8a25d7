package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2.0.x's ExoMediaDrm: a DRM implementation for one crypto type. */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {
}
