/*
 * Fills the seven view fields of a topic row holder by looking up each id inside source, and fails
 * if a view is missing or of the wrong class. unbind clears all seven fields again. The holder
 * constructor relies on this running first, since it changes visibility and sets click listeners
 * on these fields right after binding.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuestionAnswerAdapter$TopicViewHolder_ViewBinding implements Unbinder {
  private QuestionAnswerAdapter.TopicViewHolder target;

  public QuestionAnswerAdapter$TopicViewHolder_ViewBinding(QuestionAnswerAdapter.TopicViewHolder target,
      View source) {
    this.target = target;

    target.iv_topic_title = Utils.findRequiredViewAsType(source, R.id.mTopicTitle, "field 'iv_topic_title'", TextView.class);
    target.iv_date = Utils.findRequiredViewAsType(source, R.id.mDate, "field 'iv_date'", TextView.class);
    target.iv_questions_count = Utils.findRequiredViewAsType(source, R.id.mQuestionsCount, "field 'iv_questions_count'", TextView.class);
    target.iv_answereds_count = Utils.findRequiredViewAsType(source, R.id.mAnsweredCount, "field 'iv_answereds_count'", TextView.class);
    target.iv_notif_Q = Utils.findRequiredViewAsType(source, R.id.mNewNotifQ, "field 'iv_notif_Q'", TextView.class);
    target.iv_notif_A = Utils.findRequiredViewAsType(source, R.id.mNewNotifA, "field 'iv_notif_A'", TextView.class);
    target.iv_menuBtn = Utils.findRequiredViewAsType(source, R.id.mMenuBtn, "field 'iv_menuBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    QuestionAnswerAdapter.TopicViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_topic_title = null;
    target.iv_date = null;
    target.iv_questions_count = null;
    target.iv_answereds_count = null;
    target.iv_notif_Q = null;
    target.iv_notif_A = null;
    target.iv_menuBtn = null;
  }
}
