/*
 * Connects ChatFragment to its inflated layout. The constructor looks up each required view by id,
 * assigns it to the matching fragment field, casting to TextView and the other declared types
 * where needed, and routes clicks on the four schedule buttons to actionClick. It also keeps the
 * four buttons so unbind can detach their listeners. ChatFragment creates it through
 * ButterKnife.bind in onCreateView and calls unbind in onDestroyView, which clears every field set
 * here and may run only once.
 */
package com.elveria.app.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ChatFragment target;

  private View btnSetTimeView;

  private View btnStartNowView;

  private View btnEditTimeView;

  private View btnNotifyMeView;

  /**
   * findRequiredView fails with the quoted field name if the id is missing from the layout, so
   * binding needs every one of these ids present.
   */
  public ChatFragment_ViewBinding(final ChatFragment target, View view) {
    this.target = target;

    View boundView;
    boundView = Utils.findRequiredView(view, R.id.btn_set_time, "field 'mBtnSetTime'");
    target.mBtnSetTime = boundView;
    btnSetTimeView = boundView;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap reaches actionClick once.
    boundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    boundView = Utils.findRequiredView(view, R.id.btn_start_now, "field 'mBtnStartNow'");
    target.mBtnStartNow = Utils.castView(boundView, R.id.btn_start_now, "field 'mBtnStartNow'", TextView.class);
    btnStartNowView = boundView;
    boundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    boundView = Utils.findRequiredView(view, R.id.btn_edit_time, "field 'mBtnEditTime'");
    target.mBtnEditTime = boundView;
    btnEditTimeView = boundView;
    boundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    boundView = Utils.findRequiredView(view, R.id.btn_notify_me, "field 'mBtnNotifyMe'");
    target.mBtnNotifyMe = Utils.castView(boundView, R.id.btn_notify_me, "field 'mBtnNotifyMe'", TextView.class);
    btnNotifyMeView = boundView;
    boundView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    target.mTvChatStatus = Utils.findRequiredViewAsType(view, R.id.chat_status_label, "field 'mTvChatStatus'", TextView.class);
    target.mTvChatTimes = Utils.findRequiredViewAsType(view, R.id.tv_times, "field 'mTvChatTimes'", TextView.class);
    target.mTvChatDate = Utils.findRequiredViewAsType(view, R.id.tv_date, "field 'mTvChatDate'", TextView.class);
    target.mTvChatName = Utils.findRequiredViewAsType(view, R.id.tv_chat_name, "field 'mTvChatName'", TextView.class);
    target.mLLChatTime = Utils.findRequiredViewAsType(view, R.id.ll_chat_time, "field 'mLLChatTime'", LinearLayout.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(view, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mTopicList = Utils.findRequiredViewAsType(view, R.id.topic_list, "field 'mTopicList'", RecyclerView.class);
    target.mTopicLayout = Utils.findRequiredViewAsType(view, R.id.topicList_Layout, "field 'mTopicLayout'", RelativeLayout.class);
    target.mPBar = Utils.findRequiredViewAsType(view, R.id.pBar, "field 'mPBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // A second call throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSetTime = null;
    target.mBtnStartNow = null;
    target.mBtnEditTime = null;
    target.mBtnNotifyMe = null;
    target.mTvChatStatus = null;
    target.mTvChatTimes = null;
    target.mTvChatDate = null;
    target.mTvChatName = null;
    target.mLLChatTime = null;
    target.mSwipeRefresh = null;
    target.mTopicList = null;
    target.mTopicLayout = null;
    target.mPBar = null;

    // Listeners are removed from the views themselves, so clicks no longer reach the fragment
    // after unbinding.
    btnSetTimeView.setOnClickListener(null);
    btnSetTimeView = null;
    btnStartNowView.setOnClickListener(null);
    btnStartNowView = null;
    btnEditTimeView.setOnClickListener(null);
    btnEditTimeView = null;
    btnNotifyMeView.setOnClickListener(null);
    btnNotifyMeView = null;
  }
}
