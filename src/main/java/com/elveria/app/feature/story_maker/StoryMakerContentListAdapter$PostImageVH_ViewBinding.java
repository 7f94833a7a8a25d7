/*
 * Ties an image row holder to its layout. The constructor looks up the picture, the tag button,
 * the tag text and the menu button by id in the row view and writes them into the holder. Unbind
 * drops its reference to the holder, then clears those four fields.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryMakerContentListAdapter$PostImageVH_ViewBinding implements Unbinder {
  private StoryMakerContentListAdapter.PostImageVH target;

  public StoryMakerContentListAdapter$PostImageVH_ViewBinding(StoryMakerContentListAdapter.PostImageVH target,
      View source) {
    this.target = target;

    // Each required lookup throws if its id is missing from the layout, and the typed ones also
    // throw if the view is of another class.
    target.mIvPost = Utils.findRequiredViewAsType(source, R.id.iv_post, "field 'mIvPost'", ImageView.class);
    target.mBtnTag = Utils.findRequiredView(source, R.id.btn_iv_tag, "field 'mBtnTag'");
    target.mTextTag = Utils.findRequiredViewAsType(source, R.id.btn_iv_tag_text, "field 'mTextTag'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    StoryMakerContentListAdapter.PostImageVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is nulled before the fields are cleared, so any later unbind call throws.
    this.target = null;

    target.mIvPost = null;
    target.mBtnTag = null;
    target.mTextTag = null;
    target.mBtnMenu = null;
  }
}
