package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2.0.x's FrameworkMediaCrypto (the platform's MediaCrypto). */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
