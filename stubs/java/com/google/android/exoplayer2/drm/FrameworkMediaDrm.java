package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer r2.0.x's FrameworkMediaDrm. No DRM scheme is available here (there is
 * no secure decoder to feed), so newInstance always fails the way ExoPlayer reports a scheme the
 * device does not support.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // The uuid is ignored, so every scheme fails, even one the platform supports.
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
