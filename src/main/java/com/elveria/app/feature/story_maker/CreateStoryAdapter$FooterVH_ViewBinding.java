/*
 * Looks up the story footer's five add buttons in an inflated row, stores them on a
 * CreateStoryAdapter.FooterVH, and nulls them again in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$FooterVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.FooterVH target;

  public CreateStoryAdapter$FooterVH_ViewBinding(CreateStoryAdapter.FooterVH target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the row. The layout must
    // therefore hold all five buttons, even though the adapter hides some of them.
    target.mBtnAddText = Utils.findRequiredView(source, R.id.btn_add_text, "field 'mBtnAddText'");
    target.mBtnAddImage = Utils.findRequiredView(source, R.id.btn_add_image, "field 'mBtnAddImage'");
    target.mBtnAddOption = Utils.findRequiredView(source, R.id.btn_add_option, "field 'mBtnAddOption'");
    target.mBtnAddAudio = Utils.findRequiredView(source, R.id.btn_add_audio, "field 'mBtnAddAudio'");
    target.mBtnAddVideo = Utils.findRequiredView(source, R.id.btn_add_video, "field 'mBtnAddVideo'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.FooterVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call throws.
    this.target = null;

    target.mBtnAddText = null;
    target.mBtnAddImage = null;
    target.mBtnAddOption = null;
    target.mBtnAddAudio = null;
    target.mBtnAddVideo = null;
  }
}
