/*
 * Binds a text row's rich editor and menu button onto a CreateStoryAdapter.PostTextVH, and nulls
 * them in unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elveria.app.view.richeditor.XRichEditText;

public class CreateStoryAdapter$PostTextVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostTextVH target;

  public CreateStoryAdapter$PostTextVH_ViewBinding(CreateStoryAdapter.PostTextVH target,
      View source) {
    this.target = target;

    // The et_post view must be an XRichEditText, or the lookup throws naming mEtPost.
    target.mEtPost = Utils.findRequiredViewAsType(source, R.id.et_post, "field 'mEtPost'", XRichEditText.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostTextVH target = this.target;
    // Throws on a second unbind, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPost = null;
    target.mBtnMenu = null;
  }
}
