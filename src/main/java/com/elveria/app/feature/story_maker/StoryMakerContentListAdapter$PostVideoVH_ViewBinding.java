/*
 * Ties a video row holder to its layout. The constructor finds the label, the menu button and the
 * thumbnail image by id in the row view and stores them in the holder. Unbind drops the holder and
 * nulls all three fields.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryMakerContentListAdapter$PostVideoVH_ViewBinding implements Unbinder {
  private StoryMakerContentListAdapter.PostVideoVH target;

  public StoryMakerContentListAdapter$PostVideoVH_ViewBinding(StoryMakerContentListAdapter.PostVideoVH target,
      View source) {
    this.target = target;

    target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
    // The thumbnail id must name an ImageView, or the typed lookup throws while the row is being
    // created.
    target.mIvThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_video, "field 'mIvThumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    StoryMakerContentListAdapter.PostVideoVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLabel = null;
    target.mBtnMenu = null;
    target.mIvThumbnail = null;
  }
}
