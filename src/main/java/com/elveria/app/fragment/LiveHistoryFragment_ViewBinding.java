/*
 * Puts the history list, end-of-list separator and loading indicator into the fragment's fields.
 * Each is a required lookup, so binding fails if a view is missing. unbind clears the fields.
 */
package com.elveria.app.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveHistoryFragment_ViewBinding implements Unbinder {
  private LiveHistoryFragment target;

  public LiveHistoryFragment_ViewBinding(LiveHistoryFragment target, View source) {
    this.target = target;

    target.mLiveStreamHistory = Utils.findRequiredViewAsType(source, R.id.LiveHistoryRecycle, "field 'mLiveStreamHistory'", RecyclerView.class);
    target.mSeperator = Utils.findRequiredViewAsType(source, R.id.endOfList_seperator, "field 'mSeperator'", ImageView.class);
    target.pB = Utils.findRequiredViewAsType(source, R.id.pB_loading, "field 'pB'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LiveHistoryFragment target = this.target;
    // target is set to null before the fields are cleared, so calling unbind a second time throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLiveStreamHistory = null;
    target.mSeperator = null;
    target.pB = null;
  }
}
