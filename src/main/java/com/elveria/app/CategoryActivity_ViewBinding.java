/*
 * Binds CategoryActivity's expandable list, title and buttons into the activity's fields. It also
 * routes taps on the edit, add-category and back buttons to the activity's single onClick(View)
 * through ButterKnife's debouncing listener. The one-argument constructor searches the window's
 * decor view, so the layout must already be set. unbind() releases the fields and listeners and
 * may run only once.
 */
package com.elveria.app;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  private View viewBtnEdit;

  private View viewBtnAddCategory;

  private View viewBtnBack;

  public CategoryActivity_ViewBinding(CategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
    this.target = target;

    View view;
    target.mExpandListView = Utils.findRequiredViewAsType(source, R.id.elv_category_container, "field 'mExpandListView'", ExpandableListView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // One lookup serves both the field and the click listener, and the view is also kept so unbind
    // can detach that listener later.
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit' and method 'onClick'");
    target.mBtnEdit = Utils.castView(view, R.id.btn_edit, "field 'mBtnEdit'", TextView.class);
    viewBtnEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_category, "field 'mBtnAddCategory' and method 'onClick'");
    target.mBtnAddCategory = view;
    viewBtnAddCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back button has no field in the activity. Its view is stored only so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a second unbind finds null and throws instead of silently
    // re-running.
    CategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpandListView = null;
    target.mTvTitle = null;
    target.mBtnEdit = null;
    target.mBtnAddCategory = null;

    // Listeners are removed from the stored views rather than through the activity's fields, which
    // are already nulled above and never held the back button.
    viewBtnEdit.setOnClickListener(null);
    viewBtnEdit = null;
    viewBtnAddCategory.setOnClickListener(null);
    viewBtnAddCategory = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
