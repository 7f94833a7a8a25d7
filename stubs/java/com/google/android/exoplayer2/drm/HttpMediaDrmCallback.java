package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

/**
 * Stand-in for ExoPlayer r2.0.x's HttpMediaDrmCallback: a licence server reached over HTTP. No
 * DRM session is ever opened here (see FrameworkMediaDrm), so it sends no request.
 */
public final class HttpMediaDrmCallback implements MediaDrmCallback {

    /**
     * All three arguments are dropped; the real callback keeps them to send key requests.
     */
    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
            Map<String, String> keyRequestProperties) {
    }
}
