/*
 * Connects SingleStoryActivity's message panel, message text, progress bar and retry button to the
 * activity, and releases them on unbind. Each view is looked up by id and must exist; a missing
 * one fails with the quoted field or method name. Retry clicks go through a debouncing listener to
 * the activity's OnClick. unbind may run once, and a second call throws.
 */
package com.elveria.app.feature.story;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SingleStoryActivity_ViewBinding implements Unbinder {
  private SingleStoryActivity target;

  private View retryView;

  public SingleStoryActivity_ViewBinding(SingleStoryActivity target) {
    // Looks views up from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SingleStoryActivity_ViewBinding(final SingleStoryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_message, "field 'mLayoutMessage'");
    target.mLayoutMessage = view;
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = view;
    view = Utils.findRequiredView(source, R.id.btn_retry, "method 'OnClick'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SingleStoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call hit the guard above.
    this.target = null;

    target.mLayoutMessage = null;
    target.mTvMessage = null;
    target.mProgressBar = null;

    retryView.setOnClickListener(null);
    retryView = null;
  }
}
