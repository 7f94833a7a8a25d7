/*
 * Binds an option row's image, key text, label text and menu button onto a
 * CreateStoryAdapter.PostOptionVH, and releases them in unbind. The holder's three package-private
 * fields can be set because this class shares its package.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateStoryAdapter$PostOptionVH_ViewBinding implements Unbinder {
  private CreateStoryAdapter.PostOptionVH target;

  public CreateStoryAdapter$PostOptionVH_ViewBinding(CreateStoryAdapter.PostOptionVH target,
      View source) {
    this.target = target;

    // Typed lookups throw, naming the field, if the id is absent or the view is not the expected
    // widget.
    target.mIvOptionImage = Utils.findRequiredViewAsType(source, R.id.iv_option_image, "field 'mIvOptionImage'", ImageView.class);
    target.mTxOptionKey = Utils.findRequiredViewAsType(source, R.id.tv_option_key, "field 'mTxOptionKey'", TextView.class);
    target.mTxOptionLabel = Utils.findRequiredViewAsType(source, R.id.tv_option_label, "field 'mTxOptionLabel'", TextView.class);
    target.mBtnMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mBtnMenu'");
  }

  @Override
  public void unbind() {
    CreateStoryAdapter.PostOptionVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind call hits the exception above.
    this.target = null;

    target.mIvOptionImage = null;
    target.mTxOptionKey = null;
    target.mTxOptionLabel = null;
    target.mBtnMenu = null;
  }
}
