/*
 * Wires a VideoTaggingActivity's layout to its fields and click handler, and undoes that in
 * unbind. The constructor looks up ten required views by id and assigns them to the activity's
 * fields. It then gives four views listeners that all forward to target.onClick, keeping those
 * views so unbind can detach them. unbind may run only once: it clears the activity's fields,
 * drops each listener and forgets the views.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.jaedongchicken.ytplayer.YoutubePlayerView;

public class VideoTaggingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null here marks the bindings as already cleared.
   */
  private VideoTaggingActivity target;

  /**
   * These four are kept only so unbind can remove the click listeners they were given.
   */
  private View instructionView;

  private View backButton;

  private View doneButton;

  private View playButton;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set.
   */
  public VideoTaggingActivity_ViewBinding(VideoTaggingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoTaggingActivity_ViewBinding(final VideoTaggingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // string names the field in that error.
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'mContainerLayout'", RelativeLayout.class);
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.youtubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_PlayerView, "field 'youtubePlayerView'", YoutubePlayerView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.mLLTagIndicator = Utils.findRequiredViewAsType(source, R.id.ll_tag_indicator, "field 'mLLTagIndicator'", RelativeLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.tx_startTime, "field 'mTextStart'", TextView.class);
    target.mTextEnd = Utils.findRequiredViewAsType(source, R.id.tx_endTime, "field 'mTextEnd'", TextView.class);
    // Each of the four views forwards to the same target.onClick, which tells them apart by the
    // view passed in; the debouncing listener drops a second click arriving before the first has
    // been handled.
    view = Utils.findRequiredView(source, R.id.tvInstruction, "method 'onClick'");
    instructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    doneButton = view;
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
  }

  @Override
  public void unbind() {
    VideoTaggingActivity target = this.target;
    // A second call to unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerLayout = null;
    target.simpleExoPlayerView = null;
    target.videoView = null;
    target.youtubePlayerView = null;
    target.mainLayout = null;
    target.mLLTagIndicator = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextEnd = null;

    // Removing the listeners drops the anonymous classes' references to the activity held by these
    // views.
    instructionView.setOnClickListener(null);
    instructionView = null;
    backButton.setOnClickListener(null);
    backButton = null;
    doneButton.setOnClickListener(null);
    doneButton = null;
    playButton.setOnClickListener(null);
    playButton = null;
  }
}
