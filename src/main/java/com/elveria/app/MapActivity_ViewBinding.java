/*
 * Connects MapActivity's fields and click handlers to its views. The constructor looks up each id
 * in the source view: required views fail when missing, while btn_done and btn_back are skipped
 * when absent. Every clickable view found forwards to target.onClick through a debouncing listener
 * that suppresses rapid repeat clicks. unbind clears those fields and listeners and may run only
 * once.
 */
package com.elveria.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import billions.subs.mager.R;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity activityTarget;

  private View llAddressView;

  private View btnSearchCloseView;

  private View btnDoneView;

  private View btnBackView;

  /**
   * Uses the window's decor view as the lookup root, so the whole activity hierarchy is searched.
   */
  public MapActivity_ViewBinding(MapActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.activityTarget = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // has the wrong type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvAddressTitle = Utils.findRequiredViewAsType(source, billions.subs.mager.R.id.tv_title, "field 'mTvAddressTitle'", TextView.class);
    target.mTvAddressFull = Utils.findRequiredViewAsType(source, billions.subs.mager.R.id.tv_address, "field 'mTvAddressFull'", TextView.class);
    // Found and cast in separate steps because the same view is also kept for unbinding and given
    // a click listener.
    view = Utils.findRequiredView(source, billions.subs.mager.R.id.ll_address, "field 'mLLAddress'");
    target.mLLAddress = Utils.castView(view, billions.subs.mager.R.id.ll_address, "field 'mLLAddress'", ViewGroup.class);
    llAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLvSearch = Utils.findRequiredViewAsType(source, billions.subs.mager.R.id.lv_search_result, "field 'mLvSearch'", ListView.class);
    target.mEtSearch = Utils.findRequiredViewAsType(source, billions.subs.mager.R.id.et_search, "field 'mEtSearch'", EditText.class);
    view = Utils.findRequiredView(source, billions.subs.mager.R.id.btn_search_close, "field 'mBtnSearchClose'");
    target.mBtnSearchClose = view;
    btnSearchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Optional lookup: a missing btn_done leaves btnDoneView null, and unbind checks for that.
    view = source.findViewById(billions.subs.mager.R.id.btn_done);
    if (view != null) {
      btnDoneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(billions.subs.mager.R.id.btn_back);
    if (view != null) {
      btnBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
  }

  @Override
  public void unbind() {
    MapActivity target = this.activityTarget;
    // A second call throws, since the first call cleared the target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activityTarget = null;

    target.mProgressBar = null;
    target.mTvAddressTitle = null;
    target.mTvAddressFull = null;
    target.mLLAddress = null;
    target.mLvSearch = null;
    target.mEtSearch = null;
    target.mBtnSearchClose = null;

    // The address panel and clear button are required views, so their references are non-null
    // here.
    llAddressView.setOnClickListener(null);
    llAddressView = null;
    btnSearchCloseView.setOnClickListener(null);
    btnSearchCloseView = null;
    if (btnDoneView != null) {
      btnDoneView.setOnClickListener(null);
      btnDoneView = null;
    }
    if (btnBackView != null) {
      btnBackView.setOnClickListener(null);
      btnBackView = null;
    }
  }
}
