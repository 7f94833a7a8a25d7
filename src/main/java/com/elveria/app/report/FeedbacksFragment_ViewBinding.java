/*
 * Binds FeedbacksFragment's list, refresh layout and empty-state text by resource id, and clears
 * them on unbind. A missing view or wrong type throws during binding. A second unbind throws
 * because target is nulled first.
 */
package com.elveria.app.report;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elveria.lib.view.XTextView;

public class FeedbacksFragment_ViewBinding implements Unbinder {
  private FeedbacksFragment target;

  public FeedbacksFragment_ViewBinding(FeedbacksFragment target, View source) {
    this.target = target;

    target.mFeedbacks = Utils.findRequiredViewAsType(source, R.id.rv_feedback, "field 'mFeedbacks'", RecyclerView.class);
    target.mSwipy = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipy'", SwipeRefreshLayout.class);
    target.tvNofeedback = Utils.findRequiredViewAsType(source, R.id.tv_no_feedback, "field 'tvNofeedback'", XTextView.class);
  }

  @Override
  public void unbind() {
    FeedbacksFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbacks = null;
    target.mSwipy = null;
    target.tvNofeedback = null;
  }
}
