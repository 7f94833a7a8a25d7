/*
 * Binds the header row's cover image, add-cover icon and label, add-cover frame and title field
 * onto a CreateStoryAdapter.HeaderVH, and releases them again in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$HeaderVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.HeaderVH target;

  public CreateStoryAdapter$HeaderVH_ViewBinding(CreateStoryAdapter.HeaderVH target, View source) {
    this.target = target;

    // Each view is looked up by id and cast to the field's widget type. A missing id, or a view of
    // another type, makes the lookup throw and name the field.
    target.mIVHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'mIVHeader'", ImageView.class);
    target.mIVAddCover = Utils.findRequiredViewAsType(source, R.id.img_add_cover, "field 'mIVAddCover'", ImageView.class);
    target.mTvAddCover = Utils.findRequiredViewAsType(source, R.id.tv_add_cover, "field 'mTvAddCover'", TextView.class);
    target.mBtnAddCover = Utils.findRequiredViewAsType(source, R.id.btn_add_cover, "field 'mBtnAddCover'", FrameLayout.class);
    target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mEtTitle'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.HeaderVH target = this.target;
    // unbind may run only once: after the first call target is null, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVHeader = null;
    target.mIVAddCover = null;
    target.mTvAddCover = null;
    target.mBtnAddCover = null;
    target.mEtTitle = null;
  }
}
