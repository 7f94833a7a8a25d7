/*
 * Binds LiveStreamWebViewerActivity's view fields and click handling. The constructor finds each
 * view by id under a root view, assigns the target's fields and routes clicks to target.onClick
 * through debouncing listeners; unbind clears the fields and listeners. The progress bar is
 * required, while the close button and blocker view are bound only when found.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaedongchicken.ytplayer.YoutubePlayerView;

public class LiveStreamWebViewerActivity_ViewBinding implements Unbinder {
  private LiveStreamWebViewerActivity target;

  private View progressView;
  private View closeButtonView;
  private View blockerView;

  public LiveStreamWebViewerActivity_ViewBinding(LiveStreamWebViewerActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  public LiveStreamWebViewerActivity_ViewBinding(final LiveStreamWebViewerActivity target, View source) {
    this.target = target;

    View view;
    target.youtubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_PlayerView, "field 'youtubePlayerView'", YoutubePlayerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.hasEndedLayout = Utils.findRequiredViewAsType(source, R.id.hasEndedLayout, "field 'hasEndedLayout'", RelativeLayout.class);
    // A required lookup fails when the id is missing, so progressView is never null by the time
    // unbind runs.
    view = Utils.findRequiredView(source, R.id.pb, "field 'mProgress'");
    target.mProgress = Utils.castView(view, R.id.pb, "field 'mProgress'", ProgressBar.class);
    progressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The close button and blocker view are optional: a listener is set only when the view is
    // found, and unbind checks each for null.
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
    view = source.findViewById(R.id.view_blocker);
    if (view != null) {
      blockerView = view;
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
    LiveStreamWebViewerActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.youtubePlayerView = null;
    target.mainLayout = null;
    target.hasEndedLayout = null;
    target.mProgress = null;

    progressView.setOnClickListener(null);
    progressView = null;
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
    if (blockerView != null) {
      blockerView.setOnClickListener(null);
      blockerView = null;
    }
  }
}
