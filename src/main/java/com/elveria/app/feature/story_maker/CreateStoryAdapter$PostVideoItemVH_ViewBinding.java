/*
 * Binds a video item row's title label, menu button and thumbnail onto a
 * CreateStoryAdapter.PostVideoItemVH, and clears them in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$PostVideoItemVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostVideoItemVH target;

  public CreateStoryAdapter$PostVideoItemVH_ViewBinding(CreateStoryAdapter.PostVideoItemVH target,
      View source) {
    this.target = target;

    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
    // iv_thumbnail_video is the same id the video picker row binds, each from its own layout.
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_video, "field 'mIvThumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostVideoItemVH target = this.target;
    // A repeated unbind throws rather than silently doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLabel = null;
    target.mBtnMenu = null;
    target.mIvThumbnail = null;
  }
}
