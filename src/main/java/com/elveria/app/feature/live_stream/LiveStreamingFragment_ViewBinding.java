/*
 * Connects the fragment's layout to its fields and to its click handler. The constructor finds
 * each view, assigns it to the matching fragment field, and routes clicks on seven required views,
 * plus an optional bypass button, to actionClick. unbind reverses this by nulling the fragment's
 * fields and removing the listeners. It may be called once per binding, and a second call throws.
 */
package com.elveria.app.feature.live_stream;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveStreamingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which checks it to detect a second call.
   */
  private LiveStreamingFragment target;

  /**
   * Clickable views are kept here so unbind can still remove their listeners after the fragment's
   * fields are cleared.
   */
  private View btnSetTimeView;
  private View btnStartNowView;
  private View btnLiveNowView;
  private View btnEditTimeView;
  private View btnNotifyMeView;
  private View btnLiveHistoryView;
  private View chatStatusLabelView;

  private View bypassButtonView;

  /**
   * Every view except bypassButton must exist in source; Utils.findRequiredView throws
   * IllegalStateException naming the field when one is missing.
   */
  public LiveStreamingFragment_ViewBinding(final LiveStreamingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_set_time, "field 'mBtnSetTime'");
    target.mBtnSetTime = view;
    btnSetTimeView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run
    // actionClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start_now, "field 'mBtnStartNow'");
    target.mBtnStartNow = view;
    btnStartNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_live_now, "field 'mBtnLiveNow'");
    target.mBtnLiveNow = view;
    btnLiveNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_time, "field 'mBtnEditTime'");
    target.mBtnEditTime = view;
    btnEditTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_notify_me, "field 'mBtnNotifyMe'");
    // Views bound to TextView fields pass through castView, which throws if the view has a
    // different type.
    target.mBtnNotifyMe = Utils.castView(view, R.id.btn_notify_me, "field 'mBtnNotifyMe'", TextView.class);
    btnNotifyMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_live_history, "field 'mBtnLiveHistory'");
    target.mBtnLiveHistory = Utils.castView(view, R.id.btn_live_history, "field 'mBtnLiveHistory'", TextView.class);
    btnLiveHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_status_label, "field 'mTvChatStatus'");
    target.mTvChatStatus = Utils.castView(view, R.id.chat_status_label, "field 'mTvChatStatus'", TextView.class);
    chatStatusLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    // These views take no clicks, so only the typed field is stored.
    target.mTvChatTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'mTvChatTimes'", TextView.class);
    target.mTvChatDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvChatDate'", TextView.class);
    target.mTvChatName = Utils.findRequiredViewAsType(source, R.id.tv_chat_name, "field 'mTvChatName'", TextView.class);
    target.mTvChatTitle = Utils.findRequiredViewAsType(source, R.id.tv_chat_title, "field 'mTvChatTitle'", TextView.class);
    target.mLLChatTime = Utils.findRequiredViewAsType(source, R.id.ll_chat_time, "field 'mLLChatTime'", LinearLayout.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    // bypassButton is looked up with plain findViewById and may be absent; in that case no
    // listener is set, matching @Optional on actionClick.
    view = source.findViewById(R.id.bypassButton);
    if (view != null) {
      bypassButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    LiveStreamingFragment target = this.target;
    // A second unbind fails fast instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSetTime = null;
    target.mBtnStartNow = null;
    target.mBtnLiveNow = null;
    target.mBtnEditTime = null;
    target.mBtnNotifyMe = null;
    target.mBtnLiveHistory = null;
    target.mTvChatStatus = null;
    target.mTvChatTimes = null;
    target.mTvChatDate = null;
    target.mTvChatName = null;
    target.mTvChatTitle = null;
    target.mLLChatTime = null;
    target.mSwipeRefresh = null;

    // The required views are known to be non-null here, while the optional bypass view is checked
    // before its listener is removed.
    btnSetTimeView.setOnClickListener(null);
    btnSetTimeView = null;
    btnStartNowView.setOnClickListener(null);
    btnStartNowView = null;
    btnLiveNowView.setOnClickListener(null);
    btnLiveNowView = null;
    btnEditTimeView.setOnClickListener(null);
    btnEditTimeView = null;
    btnNotifyMeView.setOnClickListener(null);
    btnNotifyMeView = null;
    btnLiveHistoryView.setOnClickListener(null);
    btnLiveHistoryView = null;
    chatStatusLabelView.setOnClickListener(null);
    chatStatusLabelView = null;

    if (bypassButtonView != null) {
      bypassButtonView.setOnClickListener(null);
      bypassButtonView = null;
    }
  }
}
