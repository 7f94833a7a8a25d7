/*
 * Connects StoriesFragment's empty-story text and reload view from a given root view, and routes
 * clicks on the text through a debouncing listener to actionClick. Both views must exist and have
 * the expected types, or binding fails with the quoted field name. unbind nulls both fields and
 * the click listener, and a second call throws.
 */
package com.elveria.app.feature.story;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.XReloadView;

public class StoriesFragment_ViewBinding implements Unbinder {
  private StoriesFragment target;

  private View emptyStoryView;

  public StoriesFragment_ViewBinding(final StoriesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_empty_story, "field 'mTvEmptyStory'");
    target.mTvEmptyStory = Utils.castView(view, R.id.tv_empty_story, "field 'mTvEmptyStory'", TextView.class);
    // The text view is kept here so that unbind can remove its click listener.
    emptyStoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionClick(v);
      }
    });
    target.mSwipeReload = Utils.findRequiredViewAsType(source, R.id.ll_progress_bar, "field 'mSwipeReload'", XReloadView.class);
  }

  @Override
  public void unbind() {
    StoriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call hit the guard above.
    this.target = null;

    target.mTvEmptyStory = null;
    target.mSwipeReload = null;

    emptyStoryView.setOnClickListener(null);
    emptyStoryView = null;
  }
}
