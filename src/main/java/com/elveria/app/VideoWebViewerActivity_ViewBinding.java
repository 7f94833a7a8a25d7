/*
 * Wires a VideoWebViewerActivity's layout to its fields and click handler, and undoes that in
 * unbind. Nine views are required and assigned to fields. The container layout is both a field and
 * a click source. Five buttons are optional: each gets a listener forwarding to target.onClick
 * only if the layout contains its id, so layouts that lack some of them still bind. unbind clears
 * the fields, always detaches the container's listener, and detaches a button's listener only when
 * that button was found.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.jaedongchicken.ytplayer.YoutubePlayerView;

public class VideoWebViewerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; unbind refuses to run when this is already null.
   */
  private VideoWebViewerActivity target;

  /**
   * The optional button fields stay null when their ids are absent; unbind reads that null as
   * "never bound".
   */
  private View containerView;

  private View closeButton;

  private View commentButton;

  private View playButton;

  private View shareButton;

  private View createTagButton;

  /**
   * Binds from the window's decor view, so it must be called after the activity's content view is
   * set.
   */
  public VideoWebViewerActivity_ViewBinding(VideoWebViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoWebViewerActivity_ViewBinding(final VideoWebViewerActivity target, View source) {
    this.target = target;

    View view;
    target.youtubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_PlayerView, "field 'youtubePlayerView'", YoutubePlayerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    // The container is first found as a plain view to keep it for its listener, then cast to
    // RelativeLayout; the cast throws if the view has another class.
    view = Utils.findRequiredView(source, R.id.containerLayout, "field 'mContainerLayout'");
    target.mContainerLayout = Utils.castView(view, R.id.containerLayout, "field 'mContainerLayout'", RelativeLayout.class);
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLLTagIndicator = Utils.findRequiredViewAsType(source, R.id.ll_tag_indicator, "field 'mLLTagIndicator'", RelativeLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.tx_startTime, "field 'mTextStart'", TextView.class);
    target.mTextEnd = Utils.findRequiredViewAsType(source, R.id.tx_endTime, "field 'mTextEnd'", TextView.class);
    target.mFLoatMenu = Utils.findRequiredViewAsType(source, R.id.float_menu, "field 'mFLoatMenu'", FloatingMenuView.class);
    // findViewById returns null for an absent id, so each button is wired only when present and no
    // error is raised for a missing one.
    view = source.findViewById(R.id.btn_close);
    if (view != null) {
      closeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_comment);
    if (view != null) {
      commentButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_play);
    if (view != null) {
      playButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_share);
    if (view != null) {
      shareButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_create_tag);
    if (view != null) {
      createTagButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    VideoWebViewerActivity target = this.target;
    // A repeated unbind throws rather than touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.youtubePlayerView = null;
    target.mainLayout = null;
    target.mContainerLayout = null;
    target.mLLTagIndicator = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextEnd = null;
    target.mFLoatMenu = null;

    // The container is required, so its listener is removed without a null check; the optional
    // buttons below are checked first.
    containerView.setOnClickListener(null);
    containerView = null;
    if (closeButton != null) {
      closeButton.setOnClickListener(null);
      closeButton = null;
    }
    if (commentButton != null) {
      commentButton.setOnClickListener(null);
      commentButton = null;
    }
    if (playButton != null) {
      playButton.setOnClickListener(null);
      playButton = null;
    }
    if (shareButton != null) {
      shareButton.setOnClickListener(null);
      shareButton = null;
    }
    if (createTagButton != null) {
      createTagButton.setOnClickListener(null);
      createTagButton = null;
    }
  }
}
