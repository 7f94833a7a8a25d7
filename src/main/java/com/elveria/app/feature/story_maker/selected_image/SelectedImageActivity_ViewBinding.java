/*
 * Connects SelectedImageActivity to its layout. The constructor looks up the image view and the
 * crop, filter and confirm buttons, and sends all three clicks to the activity's click method,
 * which tells them apart by view id. unbind undoes this and can run only once.
 */
package com.elveria.app.feature.story_maker.selected_image;

import android.view.View;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectedImageActivity_ViewBinding implements Unbinder {
  private SelectedImageActivity target;

  private View cropButton;
  private View filterButton;
  private View rightButton;

  public SelectedImageActivity_ViewBinding(SelectedImageActivity target) {
    // With no explicit root, views are searched from the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SelectedImageActivity_ViewBinding(final SelectedImageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout.
    target.mIvSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'mIvSelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_crop, "method 'click'");
    cropButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not start two
    // screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "method 'click'");
    filterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'click'");
    rightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectedImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    this.target = null;

    target.mIvSelected = null;

    cropButton.setOnClickListener(null);
    cropButton = null;
    filterButton.setOnClickListener(null);
    filterButton = null;
    rightButton.setOnClickListener(null);
    rightButton = null;
  }
}
