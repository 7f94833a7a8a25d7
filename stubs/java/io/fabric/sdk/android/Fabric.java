package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric 1.x's Fabric entry point. No crash or analytics service is reached from
 * here: with() only keeps the kits it was given.
 */
public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(kits);
            }
            return singleton;
        }
    }
}
