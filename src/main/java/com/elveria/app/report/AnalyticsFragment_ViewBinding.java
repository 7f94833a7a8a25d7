/*
 * Binds AnalyticsFragment's list, two labels and filter button by resource id when the fragment
 * inflates its view, and clears them on unbind. findRequiredView throws if a view is missing or
 * has the wrong type, so a layout change shows up immediately. unbind may run only once per
 * binding.
 */
package com.elveria.app.report;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AnalyticsFragment_ViewBinding implements Unbinder {
  private AnalyticsFragment target;

  public AnalyticsFragment_ViewBinding(AnalyticsFragment target, View source) {
    this.target = target;

    target.mLvChart = Utils.findRequiredViewAsType(source, R.id.lv_chart, "field 'mLvChart'", ListView.class);
    target.tvPeriodType = Utils.findRequiredViewAsType(source, R.id.tv_date_type, "field 'tvPeriodType'", TextView.class);
    target.tvPeriodDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvPeriodDate'", TextView.class);
    target.mBtnFilter = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter'");
  }

  @Override
  public void unbind() {
    AnalyticsFragment target = this.target;
    // target is nulled before the fields are cleared, so a second unbind fails loudly instead of
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvChart = null;
    target.tvPeriodType = null;
    target.tvPeriodDate = null;
    target.mBtnFilter = null;
  }
}
