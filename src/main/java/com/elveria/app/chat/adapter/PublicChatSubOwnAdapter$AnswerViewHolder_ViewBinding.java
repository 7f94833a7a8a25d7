/*
 * Fills the view fields of PublicChatSubOwnAdapter.AnswerViewHolder with the views that have
 * matching ids in a row, and clears them again on unbind. The constructor does all lookups at
 * once, and unbind may run only once.
 */
package com.elveria.app.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicChatSubOwnAdapter$AnswerViewHolder_ViewBinding implements Unbinder {
  private PublicChatSubOwnAdapter.AnswerViewHolder target;

  public PublicChatSubOwnAdapter$AnswerViewHolder_ViewBinding(PublicChatSubOwnAdapter.AnswerViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source or the
    // view has a different type, so a mismatch with the layout shows up at bind time.
    target.mTvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'mTvQuestion'", TextView.class);
    target.mTvAnswer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'mTvAnswer'", TextView.class);
    target.mTvQuestionTime = Utils.findRequiredViewAsType(source, R.id.time_question, "field 'mTvQuestionTime'", TextView.class);
    target.mTvAnswerTime = Utils.findRequiredViewAsType(source, R.id.time_answer, "field 'mTvAnswerTime'", TextView.class);
    target.mTvFansName = Utils.findRequiredViewAsType(source, R.id.tv_fans_name, "field 'mTvFansName'", TextView.class);
    // Plain View fields need no type check, so the untyped lookup is used.
    target.mItemAnswer = Utils.findRequiredView(source, R.id.chat_item_answer, "field 'mItemAnswer'");
    target.mIvFrom = Utils.findRequiredViewAsType(source, R.id.iv_from, "field 'mIvFrom'", ImageView.class);
    target.pbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'pbar'", ProgressBar.class);
    target.mLayoutFrom = Utils.findRequiredView(source, R.id.layout_from, "field 'mLayoutFrom'");
  }

  @Override
  public void unbind() {
    PublicChatSubOwnAdapter.AnswerViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.mTvQuestion = null;
    target.mTvAnswer = null;
    target.mTvQuestionTime = null;
    target.mTvAnswerTime = null;
    target.mTvFansName = null;
    target.mItemAnswer = null;
    target.mIvFrom = null;
    target.pbar = null;
    target.mLayoutFrom = null;
  }
}
