/*
 * Binds XReloadView's icon and progress bar fields with ButterKnife, which reaches this class from
 * the ButterKnife.bind call in initView. The one-argument constructor searches the view itself.
 * unbind clears both fields and throws if it is called a second time.
 */
package com.elveria.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class XReloadView_ViewBinding implements Unbinder {
  private XReloadView target;

  public XReloadView_ViewBinding(XReloadView target) {
    this(target, target);
  }

  public XReloadView_ViewBinding(XReloadView target, View source) {
    this.target = target;

    target.mIvReload = Utils.findRequiredViewAsType(source, R.id.iv_reload, "field 'mIvReload'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    XReloadView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvReload = null;
    target.mProgressBar = null;
  }
}
