/*
 * Binds an image row's picture, tag button, tag label and menu button onto a
 * CreateStoryAdapter.PostImageVH, then nulls them in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$PostImageVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostImageVH target;

  public CreateStoryAdapter$PostImageVH_ViewBinding(CreateStoryAdapter.PostImageVH target,
      View source) {
    this.target = target;

    target.mIvPost = Utils.findRequiredViewAsType(source, R.id.iv_post, "field 'mIvPost'", ImageView.class);
    // The tag area and its label use separate ids: the clickable area may be any View, while the
    // label inside it must be a TextView.
    target.mBtnTag = Utils.findRequiredView(source, R.id.btn_iv_tag, "field 'mBtnTag'");
    target.mTextTag = Utils.findRequiredViewAsType(source, R.id.btn_iv_tag_text, "field 'mTextTag'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostImageVH target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPost = null;
    target.mBtnTag = null;
    target.mTextTag = null;
    target.mBtnMenu = null;
  }
}
