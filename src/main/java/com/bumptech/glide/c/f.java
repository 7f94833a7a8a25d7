package com.bumptech.glide.c;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * A factory class that produces {@link c_2} implementations.
 *
 * <p>Returns {@link e} when the application holds the {@link
 * android.Manifest.permission#ACCESS_NETWORK_STATE} permission, otherwise {@link j}.
 */
public class f implements d_2 {

  @Override
  public c_2 a(Context context, c_2.a_2 listener) {
    // Permission is checked on each call, so the choice follows the current grant.
    boolean hasPermission =
        ContextCompat.checkSelfPermission(context, permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED;
    // Without the permission a j is returned instead of e.
    return hasPermission
        ? new e(context, listener)
        : new j();
  }
}
