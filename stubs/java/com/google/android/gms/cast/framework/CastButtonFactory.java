package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * Stand-in for the Cast framework's CastButtonFactory. No cast device is ever found here, so
 * there is no route for the button to offer and setting it up leaves it as it is.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
