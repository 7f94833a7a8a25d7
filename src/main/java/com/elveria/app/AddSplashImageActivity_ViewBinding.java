/*
 * Connects AddSplashImageActivity's preview image and label to its layout and sends clicks on four
 * views to its onClick: add image, background, back and done. The click views are kept only in
 * this class, so unbind can detach their listeners and clear the activity's fields. unbind can run
 * only once.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddSplashImageActivity_ViewBinding implements Unbinder {
  private AddSplashImageActivity target;

  private View viewAddImage;

  private View viewMainLayout;

  private View viewBack;

  private View viewDone;

  /**
   * Searching from the window's decor view covers the activity's whole layout.
   */
  public AddSplashImageActivity_ViewBinding(AddSplashImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddSplashImageActivity_ViewBinding(final AddSplashImageActivity target, View source) {
    this.target = target;

    View view;
    target.mIVSplashImage = Utils.findRequiredViewAsType(source, R.id.iv_splash_image, "field 'mIVSplashImage'", ImageView.class);
    target.mTVLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTVLabel'", TextView.class);
    // These views are not stored in fields of the activity. The lookup still fails if the layout
    // lacks the id, since the view is required.
    view = Utils.findRequiredView(source, R.id.btn_add_image, "method 'onClick'");
    viewAddImage = view;
    // Each listener passes the clicked view on, so the activity's single onClick tells the four
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mainLayout, "method 'onClick'");
    viewMainLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddSplashImageActivity target = this.target;
    // A second call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVSplashImage = null;
    target.mTVLabel = null;

    viewAddImage.setOnClickListener(null);
    viewAddImage = null;
    viewMainLayout.setOnClickListener(null);
    viewMainLayout = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
