/*
 * Binds ReportActivity's header bar, tabs, pager, back button and title. It routes back-button
 * clicks to the activity's onClick through ButterKnife's debouncing listener, which drops rapid
 * repeat clicks. The one-argument constructor searches the window's decor view. unbind clears the
 * fields and removes the click listener.
 */
package com.elveria.app.report;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View btnBackView;

  public ReportActivity_ViewBinding(ReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    target.mCommonBar = Utils.findRequiredViewAsType(source, R.id.common_bar, "field 'mCommonBar'", ViewGroup.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.chat_view_pager, "field 'mViewPager'", ViewPager.class);
    View view;
    // The same view serves as both a field and a click source, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonBar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBtnBack = null;
    target.mTvTitle = null;

    // Removing the listener stops the button from keeping a reference to the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
