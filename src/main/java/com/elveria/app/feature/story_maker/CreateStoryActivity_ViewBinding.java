/*
 * Connects a CreateStoryActivity to its views. The activity's RecyclerView and SimpleBarView
 * fields are looked up from the given root view. Each of the right, preview and left buttons that
 * exists in the layout is wired to the activity's actionClick. The fields holding those buttons
 * let unbind detach their listeners and clear every reference, after which the binding cannot be
 * used again.
 */
package com.elveria.app.feature.story_maker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.elveria.app.view.SimpleBarView;

public class CreateStoryActivity_ViewBinding implements Unbinder {
  private CreateStoryActivity target;

  private View viewBtnRight;

  private View viewBtnPreview;

  private View viewBtnLeft;

  public CreateStoryActivity_ViewBinding(CreateStoryActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public CreateStoryActivity_ViewBinding(final CreateStoryActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception naming the field when the id is missing or the view
    // has another type, so these two views must exist in every layout this activity is bound with.
    target.mRvAddStories = Utils.findRequiredViewAsType(source, R.id.rv_add_stories, "field 'mRvAddStories'", RecyclerView.class);
    target.mTvFeedBar = Utils.findRequiredViewAsType(source, R.id.simple_bar, "field 'mTvFeedBar'", SimpleBarView.class);
    // optional buttons: bound only when present in the layout
    view = source.findViewById(R.id.btn_right);
    if (view != null) {
      viewBtnRight = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_preview);
    if (view != null) {
      viewBtnPreview = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_left);
    if (view != null) {
      viewBtnLeft = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    CreateStoryActivity target = this.target;
    // A second unbind call fails here, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRvAddStories = null;
    target.mTvFeedBar = null;

    if(viewBtnRight!= null) {
      viewBtnRight.setOnClickListener(null);
      viewBtnRight = null;
    }

    if(viewBtnPreview!= null) {
      viewBtnPreview.setOnClickListener(null);
      viewBtnPreview = null;
    }

    if(viewBtnLeft!= null) {
      viewBtnLeft.setOnClickListener(null);
      viewBtnLeft = null;
    }

  }
}
