package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer r2.0.x's StreamingDrmSessionManager. It cannot be reached here, since
 * FrameworkMediaDrm.newInstance reports every scheme unsupported; it keeps its constructor so the
 * callers compile.
 */
public final class StreamingDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public interface EventListener {
    }

    /**
     * Every argument is ignored, and no DRM session is ever opened from them.
     */
    public StreamingDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) {
    }
}
