package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Stand-in for ExoPlayer r2.0.x's ExoPlayerFactory. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector<?> trackSelector,
            LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            boolean preferExtensionDecoders) {
        // Every argument but the context is dropped, where the library builds the player's
        // renderers and loading from them.
        return new SimpleExoPlayer(context);
    }
}
