package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2.0.x's MediaDrmCallback: where DRM key requests go. */
public interface MediaDrmCallback {
}
