/*
 * Finds the load-more row's progress bar by id inside source and stores it in the holder. The
 * lookup fails with the quoted field name if the view is missing or not a ProgressBar. unbind
 * clears the field and throws if called a second time.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuestionAnswerAdapter$TopicLoadMore_ViewBinding implements Unbinder {
  private QuestionAnswerAdapter.TopicLoadMore target;

  public QuestionAnswerAdapter$TopicLoadMore_ViewBinding(QuestionAnswerAdapter.TopicLoadMore target,
      View source) {
    this.target = target;

    target.pBar = Utils.findRequiredViewAsType(source, R.id.pB, "field 'pBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    QuestionAnswerAdapter.TopicLoadMore target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pBar = null;
  }
}
