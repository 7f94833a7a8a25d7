/*
 * Ties an audio row holder to its layout. The constructor finds the label and the menu button by
 * id in the row view and stores them in the holder's fields, and unbind sets those fields back to
 * null.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryMakerContentListAdapter$PostAudioVH_ViewBinding implements Unbinder {
  private StoryMakerContentListAdapter.PostAudioVH target;

  public StoryMakerContentListAdapter$PostAudioVH_ViewBinding(StoryMakerContentListAdapter.PostAudioVH target,
      View source) {
    this.target = target;

    // The label lookup throws if tv_label is missing from the layout or is not a TextView.
    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    StoryMakerContentListAdapter.PostAudioVH target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLabel = null;
    target.mBtnMenu = null;
  }
}
