/*
 * Binds the fragment's story list and swipe-refresh layout by id, and the bind fails if either is
 * missing or of the wrong type. unbind nulls both fields.
 */
package com.elveria.app.feature.story;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StoriesGridFragment_ViewBinding implements Unbinder {
  private StoriesGridFragment target;

  public StoriesGridFragment_ViewBinding(StoriesGridFragment target, View source) {
    this.target = target;

    target.mRvStories = Utils.findRequiredViewAsType(source, R.id.rv_stories, "field 'mRvStories'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    StoriesGridFragment target = this.target;
    // Unbind works once, and a repeat call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvStories = null;
    target.mSwipeRefreshLayout = null;
  }
}
