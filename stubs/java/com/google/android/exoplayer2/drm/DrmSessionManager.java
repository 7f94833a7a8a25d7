package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2.0.x's DrmSessionManager: hands DRM sessions to the renderers. */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
