/*
 * Connects a StoryBrowserFragment to its layout by assigning the empty-state group and the reorder
 * button to its fields, and routes reorder clicks to actionClick through a debouncing listener.
 * unbind() clears both fields and the click listener, and a second call throws
 * IllegalStateException because the first call nulls the fragment reference.
 */
package com.elveria.app.fragment;

import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import butterknife.Unbinder;

public class StoryBrowserFragment_ViewBinding implements Unbinder {
  private StoryBrowserFragment fragment;
  private View reorderButtonView;
  
  public StoryBrowserFragment_ViewBinding(final StoryBrowserFragment fragment, View view) {
    this.fragment = fragment;
    fragment.mLLStoryEmpty = (ViewGroup)butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_story_empty, "field 'mLLStoryEmpty'", ViewGroup.class);
    View btnReorder = butterknife.internal.Utils.findRequiredView(view, R.id.btn_reorder, "field 'mBtnReorder'");
    fragment.mBtnReorder = btnReorder;
    // Kept apart from the fragment field so unbind can still remove the click listener after
    // clearing that field.
    reorderButtonView = btnReorder;
    btnReorder.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        fragment.actionClick(p1);
      }
    });
  }

  @Override
  public void unbind() {
    StoryBrowserFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.fragment = null;
    
    fragment.mLLStoryEmpty = null;
    fragment.mBtnReorder = null;

    reorderButtonView.setOnClickListener(null);
    reorderButtonView = null;

  }
}
