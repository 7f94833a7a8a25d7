package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stand-in for the Cast framework's RemoteMediaClient: controls the media on a cast device. No
 * session with a device exists here, so there is nothing to load on.
 */
public class RemoteMediaClient {

    public RemoteMediaClient() {
    }

    /**
     * This returns nothing in this stub; the library's load returns a PendingResult.
     */
    public void load(MediaInfo mediaInfo) {
    }
}
