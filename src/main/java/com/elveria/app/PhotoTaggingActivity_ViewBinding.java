/*
 * Connects PhotoTaggingActivity to its layout. It fills the two view fields and routes clicks on
 * the instruction text, the back button and the done button to the activity's onClick; unbind
 * reverses all of it. The container and the image must exist, while the three clickable views are
 * optional, so a missing one simply gets no listener.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoTaggingActivity_ViewBinding implements Unbinder {
  private PhotoTaggingActivity target;

  private View viewInstruction;

  private View viewBack;

  private View viewDone;

  public PhotoTaggingActivity_ViewBinding(PhotoTaggingActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoTaggingActivity_ViewBinding(final PhotoTaggingActivity target, View source) {
    this.target = target;

    View view;
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'mContainerLayout'", RelativeLayout.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.imageTag, "field 'mImage'", ImageView.class);
    view = source.findViewById(R.id.tvInstruction);
    if (view != null) {
      viewInstruction = view;
      // Debouncing listeners ignore repeat clicks arriving in quick succession, so a fast double
      // tap on a button reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }
    view = source.findViewById(R.id.btn_back);
    if (view != null) {
      viewBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }
    view = source.findViewById(R.id.btn_done);
    if (view != null) {
      viewDone = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }
  }

  @Override
  public void unbind() {
    PhotoTaggingActivity target = this.target;
    // A second unbind fails fast, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerLayout = null;
    target.mImage = null;

    // Only views that were found hold listeners to remove.
    if (viewInstruction != null) {
      viewInstruction.setOnClickListener(null);
      viewInstruction = null;
    }
    if (viewBack != null) {
      viewBack.setOnClickListener(null);
      viewBack = null;
    }
    if (viewDone != null) {
      viewDone.setOnClickListener(null);
      viewDone = null;
    }
  }
}
