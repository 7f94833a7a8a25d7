/*
 * Connects the dialog's annotated view fields to the views of an inflated layout, and later clears
 * them. The constructor looks up each id in the given root and casts it to the field's type, so a
 * layout missing any of these ids fails at bind time rather than later. unbind drops the reference
 * to the dialog and nulls every field. It may be called only once per binding; a second call
 * throws.
 */
package com.elveria.app.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class PostStoryDialog_ViewBinding implements Unbinder {
  private PostStoryDialog target;

  /**
   * Lookups use the required variants, which throw if an id is absent from source.
   */
  public PostStoryDialog_ViewBinding(PostStoryDialog target, View source) {
    this.target = target;

    target.mIvUnLocked = Utils.findRequiredViewAsType(source, R.id.iv_unlocked, "field 'mIvUnLocked'", ImageView.class);
    target.mIvLocked = Utils.findRequiredViewAsType(source, R.id.iv_locked, "field 'mIvLocked'", ImageView.class);
    target.mTvCategories = Utils.findRequiredViewAsType(source, R.id.tv_category_title, "field 'mTvCategories'", TextView.class);
    target.mEtPushMessage = Utils.findRequiredViewAsType(source, R.id.et_push_message, "field 'mEtPushMessage'", EditText.class);
    target.mSBPush = Utils.findRequiredViewAsType(source, R.id.sb_push, "field 'mSBPush'", SwitchButton.class);
    target.mSBComment = Utils.findRequiredViewAsType(source, R.id.sb_comment, "field 'mSBComment'", SwitchButton.class);
    target.mSBWhisper = Utils.findRequiredViewAsType(source, R.id.sb_whisper, "field 'mSBWhisper'", SwitchButton.class);
    target.mSBMultiplePolls = Utils.findRequiredViewAsType(source, R.id.sb_polling_type, "field 'mSBMultiplePolls'", SwitchButton.class);
    target.mSBSponsored = Utils.findRequiredViewAsType(source, R.id.sb_sponsored, "field 'mSBSponsored'", SwitchButton.class);
    target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
    // Bound as plain View with no cast; the dialog only changes the visibility of these two rows.
    target.mLLPrice = Utils.findRequiredView(source, R.id.ll_price, "field 'mLLPrice'");
    target.mLLCategories = Utils.findRequiredView(source, R.id.ll_categories, "field 'mLLCategories'");
    target.mCbFacebook = Utils.findRequiredViewAsType(source, R.id.cb_facebook, "field 'mCbFacebook'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PostStoryDialog target = this.target;
    // The target is cleared first, so a repeated unbind reaches this check and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvUnLocked = null;
    target.mIvLocked = null;
    target.mTvCategories = null;
    target.mEtPushMessage = null;
    target.mSBPush = null;
    target.mSBComment = null;
    target.mSBWhisper = null;
    target.mSBMultiplePolls = null;
    target.mSBSponsored = null;
    target.mEtPrice = null;
    target.mLLPrice = null;
    target.mLLCategories = null;
    target.mCbFacebook = null;
  }
}
