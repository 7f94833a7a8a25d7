/*
 * Wires a VideoViewerActivity's layout to its fields and click handler, and undoes that in unbind.
 * The constructor fills nine required view fields, including the floating menu. It then has the
 * root view and three buttons forward clicks to target.onClick, keeping those four views so unbind
 * can detach their listeners. unbind may run only once and fails if called again.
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class VideoViewerActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; its null state is what unbind checks to refuse a
   * second call.
   */
  private VideoViewerActivity target;

  private View rootView;

  private View closeButton;

  private View playButton;

  private View createTagButton;

  /**
   * Searches from the window's decor view, so this form only works once the activity's layout has
   * been set.
   */
  public VideoViewerActivity_ViewBinding(VideoViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoViewerActivity_ViewBinding(final VideoViewerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another class, so the layout must
    // contain all nine ids.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'mContainerLayout'", RelativeLayout.class);
    target.mLLTagIndicator = Utils.findRequiredViewAsType(source, R.id.ll_tag_indicator, "field 'mLLTagIndicator'", RelativeLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.tx_startTime, "field 'mTextStart'", TextView.class);
    target.mTextEnd = Utils.findRequiredViewAsType(source, R.id.tx_endTime, "field 'mTextEnd'", TextView.class);
    target.mFLoatMenu = Utils.findRequiredViewAsType(source, R.id.float_menu, "field 'mFLoatMenu'", FloatingMenuView.class);
    // The whole root view also forwards its clicks, so target.onClick receives root taps as well
    // as button taps and must tell them apart by the view it gets.
    view = Utils.findRequiredView(source, R.id.root, "method 'onClick'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play, "method 'onClick'");
    playButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create_tag, "method 'onClick'");
    createTagButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoViewerActivity target = this.target;
    // Guards against a second unbind, which would otherwise dereference listener views already
    // nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
    target.mContainerLayout = null;
    target.mLLTagIndicator = null;
    target.mainLayout = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextEnd = null;
    target.mFLoatMenu = null;

    // Detaching each listener stops the views from keeping the activity reachable through the
    // forwarding callbacks.
    rootView.setOnClickListener(null);
    rootView = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
    playButton.setOnClickListener(null);
    playButton = null;
    createTagButton.setOnClickListener(null);
    createTagButton = null;
  }
}
