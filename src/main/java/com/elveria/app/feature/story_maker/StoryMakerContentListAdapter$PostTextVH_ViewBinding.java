/*
 * Ties a text row holder to its layout. It stores the rich editor and the menu button found by id
 * in the row view, and clears both fields on unbind.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.elveria.app.view.richeditor.XRichEditText;

public class StoryMakerContentListAdapter$PostTextVH_ViewBinding implements Unbinder {
  private StoryMakerContentListAdapter.PostTextVH target;

  public StoryMakerContentListAdapter$PostTextVH_ViewBinding(StoryMakerContentListAdapter.PostTextVH target,
      View source) {
    this.target = target;

    // The et_post view must be an XRichEditText, or the typed lookup throws as soon as the holder
    // is created.
    target.mEtPost = Utils.findRequiredViewAsType(source, R.id.et_post, "field 'mEtPost'", XRichEditText.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    StoryMakerContentListAdapter.PostTextVH target = this.target;
    // Repeated unbind calls throw, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPost = null;
    target.mBtnMenu = null;
  }
}
