/*
 * Binds three views from the fragment layout into its recyclerView, progressBar and linearLayout
 * fields, and nulls those fields again on unbind.
 */
package com.elveria.app.feature.story_maker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoFramePickerFragment_ViewBinding implements Unbinder {
  private VideoFramePickerFragment target;

  public VideoFramePickerFragment_ViewBinding(VideoFramePickerFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has a
    // different type, naming the field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_videoframes, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoFramePickerFragment target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.linearLayout = null;
  }
}
