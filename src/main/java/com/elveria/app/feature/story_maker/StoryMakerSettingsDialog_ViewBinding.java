/*
 * Connects StoryMakerSettingsDialog's annotated fields and its click(View) handler to the views of
 * an inflated layout. The constructor looks up each view by id, casts it to the field's type, and
 * gives the six clickable ids a debouncing listener that calls target.click. It also keeps its own
 * references to those clickable views, so unbind can detach their listeners after clearing the
 * dialog's fields. The dialog creates it through ButterKnife.bind in onCreateView and calls unbind
 * in onDestroyView.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class StoryMakerSettingsDialog_ViewBinding implements Unbinder {
  private StoryMakerSettingsDialog target;

  private View viewUnlocked;

  private View viewLocked;

  private View viewClose;

  private View viewPost;

  private View viewAddCategory;

  private View viewFacebook;

  /**
   * Each required lookup throws if the id is missing from source or its view has another type. The
   * string argument names the field or method in that error.
   */
  public StoryMakerSettingsDialog_ViewBinding(StoryMakerSettingsDialog target, View source) {
    this.target = target;

    View view;
    target.mCbFacebook = Utils.findRequiredViewAsType(source, R.id.cb_facebook, "field 'mCbFacebook'", CheckBox.class);
    // iv_unlocked and iv_locked are both fields and click targets, so the same view goes into the
    // dialog field and into viewUnlocked or viewLocked.
    view = Utils.findRequiredView(source, R.id.iv_unlocked, "field 'mIvUnLocked' and method 'click'");
    target.mIvUnLocked = Utils.castView(view, R.id.iv_unlocked, "field 'mIvUnLocked'", ImageView.class);
    viewUnlocked = view;
    // DebouncingOnClickListener ignores any click that arrives before the main thread has run the
    // re-enable posted by the last accepted click, so a quick double tap reaches click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_locked, "field 'mIvLocked' and method 'click'");
    target.mIvLocked = Utils.castView(view, R.id.iv_locked, "field 'mIvLocked'", ImageView.class);
    viewLocked = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvCategories = Utils.findRequiredViewAsType(source, R.id.tv_category_title, "field 'mTvCategories'", TextView.class);
    target.mEtPushMessage = Utils.findRequiredViewAsType(source, R.id.et_push_message, "field 'mEtPushMessage'", EditText.class);
    target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
    target.mSBPush = Utils.findRequiredViewAsType(source, R.id.sb_push, "field 'mSBPush'", SwitchButton.class);
    target.mSBComment = Utils.findRequiredViewAsType(source, R.id.sb_comment, "field 'mSBComment'", SwitchButton.class);
    target.mSBWhisper = Utils.findRequiredViewAsType(source, R.id.sb_whisper, "field 'mSBWhisper'", SwitchButton.class);
    target.mSBMultiplePolls = Utils.findRequiredViewAsType(source, R.id.sb_polling_type, "field 'mSBMultiplePolls'", SwitchButton.class);
    target.mSBSponsored = Utils.findRequiredViewAsType(source, R.id.sb_sponsored, "field 'mSBSponsored'", SwitchButton.class);
    // The rows are bound as plain View because the dialog only changes their visibility.
    target.mLLCategories = Utils.findRequiredView(source, R.id.ll_categories, "field 'mLLCategories'");
    target.mLLPrice = Utils.findRequiredView(source, R.id.ll_price, "field 'mLLPrice'");
    target.mLLMultipleChoice = Utils.findRequiredView(source, R.id.ll_multiple_choices, "field 'mLLMultipleChoice'");
    target.mLLEnableWhisper = Utils.findRequiredView(source, R.id.ll_enable_whisper, "field 'mLLEnableWhisper'");
    // These four ids are click targets only and have no field in the dialog.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'click'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_post, "method 'click'");
    viewPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_category, "method 'click'");
    viewAddCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'click'");
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  public void unbind() {
    StoryMakerSettingsDialog target = this.target;
    // target is cleared first, so a second call to unbind fails here at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the dialog's view fields are null, so its code must not use them after
    // onDestroyView.
    target.mCbFacebook = null;
    target.mIvUnLocked = null;
    target.mIvLocked = null;
    target.mTvCategories = null;
    target.mEtPushMessage = null;
    target.mEtPrice = null;
    target.mSBPush = null;
    target.mSBComment = null;
    target.mSBWhisper = null;
    target.mSBMultiplePolls = null;
    target.mSBSponsored = null;
    target.mLLCategories = null;
    target.mLLPrice = null;
    target.mLLMultipleChoice = null;
    target.mLLEnableWhisper = null;

    // Removing the listeners drops their references to the old target.
    viewUnlocked.setOnClickListener(null);
    viewUnlocked = null;
    viewLocked.setOnClickListener(null);
    viewLocked = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewPost.setOnClickListener(null);
    viewPost = null;
    viewAddCategory.setOnClickListener(null);
    viewAddCategory = null;
    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
  }
}
