/*
 * Connects LiveStreamBroadcasterActivity's view fields to views under a root and sends clicks from
 * up to seven buttons to its single onClick; unbind clears both. Views looked up with
 * findRequiredView or findRequiredViewAsType must exist, and the lookup throws otherwise.
 * btn_close, btn_portrait and btn_landscape are optional and found with plain findViewById. The
 * one-argument constructor binds against the window's decor view, so the content view must already
 * be set.
 */
package com.elveria.app.feature.live_stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.CircularProgressBar;
import com.elveria.app.view.LiveStreamingChatView;

public class LiveStreamBroadcasterActivity_ViewBinding implements Unbinder {
  private LiveStreamBroadcasterActivity target;

  /**
   * Each clickable view is kept so unbind can detach its listener; the three optional ones stay
   * null when their ids are absent.
   */
  private View startButtonView;

  private View flashButtonView;

  private View changeCameraView;

  private View backButtonView;

  private View closeButtonView;

  private View portraitButtonView;

  private View landscapeButtonView;

  public LiveStreamBroadcasterActivity_ViewBinding(LiveStreamBroadcasterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LiveStreamBroadcasterActivity_ViewBinding(final LiveStreamBroadcasterActivity target,
      View source) {
    this.target = target;

    View view;
    target.liveIndicator = Utils.findRequiredView(source, R.id.iconLive, "field 'liveIndicator'");
    // The start button is both a field and a click source, so it is found once, cast to TextView,
    // kept for unbinding and given a listener.
    view = Utils.findRequiredView(source, R.id.start_button, "field 'btnStartLive'");
    target.btnStartLive = Utils.castView(view, R.id.start_button, "field 'btnStartLive'", TextView.class);
    startButtonView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.timerText = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_camera_flash, "field 'toggleFlashMode'");
    target.toggleFlashMode = Utils.castView(view, R.id.btn_camera_flash, "field 'toggleFlashMode'", ImageView.class);
    flashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mBtnCameraChange is stored as a plain View with no cast, so any view type with this id is
    // accepted.
    view = Utils.findRequiredView(source, R.id.btn_camera_change, "field 'mBtnCameraChange'");
    target.mBtnCameraChange = view;
    changeCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The id must resolve to a CircularProgressBar, or binding throws with the field name in the
    // message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", CircularProgressBar.class);
    target.viewLiveStreamChat = Utils.findRequiredViewAsType(source, R.id.chat_view, "field 'viewLiveStreamChat'", LiveStreamingChatView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack'");
    target.mBtnBack = view;
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These containers and texts get no click handling; a missing id or a wrong type fails binding
    // for the whole activity.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", ViewGroup.class);
    target.layoutAttention = Utils.findRequiredViewAsType(source, R.id.layoutAttention, "field 'layoutAttention'", ViewGroup.class);
    target.layoutOrientation = Utils.findRequiredViewAsType(source, R.id.layout_orientation, "field 'layoutOrientation'", ViewGroup.class);
    target.layoutCommand = Utils.findRequiredViewAsType(source, R.id.layout_command, "field 'layoutCommand'", LinearLayout.class);
    target.tvAttention = Utils.findRequiredViewAsType(source, R.id.tv_attention, "field 'tvAttention'", TextView.class);
    target.tvAttentionSecondary = Utils.findRequiredViewAsType(source, R.id.tv_attention_secondary, "field 'tvAttentionSecondary'", TextView.class);
    target.tvAttentionCommand = Utils.findRequiredViewAsType(source, R.id.tv_attention_command, "field 'tvAttentionCommand'", TextView.class);
    target.mViewOverlay = Utils.findRequiredViewAsType(source, R.id.view_blocker, "field 'mViewOverlay'", ImageView.class);
    // When the layout has no btn_close, no listener is attached and closeButtonView stays null.
    view = source.findViewById(R.id.btn_close);
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // Same optional pattern as btn_close; portrait and landscape are each checked on their own.
    view = source.findViewById(R.id.btn_portrait);
    if (view != null) {
      portraitButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_landscape);
    if (view != null) {
      landscapeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    LiveStreamBroadcasterActivity target = this.target;
    // unbind may run only once; a second call finds target already null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops this object's references to the views once bindings are released.
    target.liveIndicator = null;
    target.btnStartLive = null;
    target.timerText = null;
    target.toggleFlashMode = null;
    target.mBtnCameraChange = null;
    target.mProgressBar = null;
    target.viewLiveStreamChat = null;
    target.mBtnBack = null;
    target.mainLayout = null;
    target.layoutAttention = null;
    target.layoutOrientation = null;
    target.layoutCommand = null;
    target.tvAttention = null;
    target.tvAttentionSecondary = null;
    target.tvAttentionCommand = null;
    target.mViewOverlay = null;

    // The four required buttons are detached without null checks because binding them either
    // succeeded or threw; only the optional three are checked.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
    flashButtonView.setOnClickListener(null);
    flashButtonView = null;
    changeCameraView.setOnClickListener(null);
    changeCameraView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
    if (portraitButtonView != null) {
      portraitButtonView.setOnClickListener(null);
      portraitButtonView = null;
    }
    if (landscapeButtonView != null) {
      landscapeButtonView.setOnClickListener(null);
      landscapeButtonView = null;
    }
  }
}
