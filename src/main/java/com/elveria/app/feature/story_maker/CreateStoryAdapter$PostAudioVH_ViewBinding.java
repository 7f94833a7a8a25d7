/*
 * Finds the label text and menu button of an audio row and stores them on a
 * CreateStoryAdapter.PostAudioVH. unbind clears both fields and throws if called a second time.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$PostAudioVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostAudioVH target;

  public CreateStoryAdapter$PostAudioVH_ViewBinding(CreateStoryAdapter.PostAudioVH target,
      View source) {
    this.target = target;

    // The label must be a TextView, or the lookup throws.
    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostAudioVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLabel = null;
    target.mBtnMenu = null;
  }
}
