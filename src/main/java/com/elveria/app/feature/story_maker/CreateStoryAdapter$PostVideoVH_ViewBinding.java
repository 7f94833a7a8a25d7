/*
 * Binds the video picker row's add button, thumbnail, add label, add icon and tag button onto a
 * CreateStoryAdapter.PostVideoVH, and clears all five in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$PostVideoVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostVideoVH target;

  public CreateStoryAdapter$PostVideoVH_ViewBinding(CreateStoryAdapter.PostVideoVH target,
      View source) {
    this.target = target;

    // mBtnAddVideo and mBtnTag are plain Views, so only their presence is checked. The other three
    // must also match their widget types, or the lookup throws.
    target.mBtnAddVideo = Utils.findRequiredView(source, R.id.btn_add_video, "field 'mBtnAddVideo'");
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_video, "field 'mIvThumbnail'", ImageView.class);
    target.mTvAddVideo = Utils.findRequiredViewAsType(source, R.id.tv_add_video, "field 'mTvAddVideo'", TextView.class);
    target.mIvAddVideo = Utils.findRequiredViewAsType(source, R.id.icon_add_video, "field 'mIvAddVideo'", ImageView.class);
    target.mBtnTag = Utils.findRequiredView(source, R.id.btn_iv_tag, "field 'mBtnTag'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostVideoVH target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnAddVideo = null;
    target.mIvThumbnail = null;
    target.mTvAddVideo = null;
    target.mIvAddVideo = null;
    target.mBtnTag = null;
  }
}
