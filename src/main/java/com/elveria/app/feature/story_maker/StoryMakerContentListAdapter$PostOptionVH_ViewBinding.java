/*
 * Ties a polling option row holder to its layout. The constructor finds the option image, the key
 * text, the label text and the menu button by id in the row view and assigns them to the holder's
 * fields. Unbind releases the holder and nulls the same four fields, and can run only once.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryMakerContentListAdapter$PostOptionVH_ViewBinding implements Unbinder {
  private StoryMakerContentListAdapter.PostOptionVH target;

  public StoryMakerContentListAdapter$PostOptionVH_ViewBinding(StoryMakerContentListAdapter.PostOptionVH target,
      View source) {
    this.target = target;

    // The image lookup must find an ImageView and the next two must find TextViews, or binding
    // fails at once with an exception naming the field.
    target.mIvOptionImage = Utils.findRequiredViewAsType(source, R.id.iv_option_image, "field 'mIvOptionImage'", ImageView.class);
    target.mTxOptionKey = Utils.findRequiredViewAsType(source, R.id.tv_option_key, "field 'mTxOptionKey'", TextView.class);
    target.mTxOptionLabel = Utils.findRequiredViewAsType(source, R.id.tv_option_label, "field 'mTxOptionLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    StoryMakerContentListAdapter.PostOptionVH target = this.target;
    // Calling unbind again after the reference was cleared throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvOptionImage = null;
    target.mTxOptionKey = null;
    target.mTxOptionLabel = null;
    target.mBtnMenu = null;
  }
}
