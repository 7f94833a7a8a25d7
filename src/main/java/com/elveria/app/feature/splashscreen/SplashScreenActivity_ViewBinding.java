/*
 * Fills the activity's three view fields by looking up each id under a root view and casting it to
 * the declared type, and clears them again in unbind. The one-argument constructor uses the
 * window's decor view as the root. Each lookup fails when its view is missing or has the wrong
 * type.
 */
package com.elveria.app.feature.splashscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity activity;

  public SplashScreenActivity_ViewBinding(SplashScreenActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public SplashScreenActivity_ViewBinding(SplashScreenActivity activity, View rootView) {
    this.activity = activity;

    activity.mTvLabel = Utils.findRequiredViewAsType(rootView, R.id.tv_label,
            "field 'mTvLabel'", TextView.class);
    activity.mIVSplashImage = Utils.findRequiredViewAsType(rootView, R.id.iv_splash_image,
            "field 'mIVSplashImage'", ImageView.class);
    activity.mIVIconSplash = Utils.findRequiredViewAsType(rootView, R.id.tv_icon,
            "field 'mIVIconSplash'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity activity = this.activity;
    // unbind may run only once. After the first call the activity reference is null, so a second
    // call throws.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mTvLabel = null;
    activity.mIVSplashImage = null;
    activity.mIVIconSplash = null;
  }
}
