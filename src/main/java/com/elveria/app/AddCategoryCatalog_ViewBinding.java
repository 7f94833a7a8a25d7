/*
 * Connects AddCategoryCatalog's list, text field and add button to the views in the given layout
 * and routes clicks on the add button to addCategory. unbind clears those fields and the listener,
 * and can run only once.
 */
package com.elveria.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddCategoryCatalog_ViewBinding implements Unbinder {
  private AddCategoryCatalog target;

  private View viewAddButton;

  public AddCategoryCatalog_ViewBinding(final AddCategoryCatalog target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.f_category_list, "field 'listView'", RecyclerView.class);
    target.mEt_AddCat = Utils.findRequiredViewAsType(source, R.id.et_AddCat, "field 'mEt_AddCat'", EditText.class);
    // One lookup serves both the button field and its click handler, so a missing view is reported
    // with both uses named.
    view = Utils.findRequiredView(source, R.id.btn_Add, "field 'mBtn_AddCat' and method 'addCategory'");
    target.mBtn_AddCat = Utils.castView(view, R.id.btn_Add, "field 'mBtn_AddCat'", Button.class);
    viewAddButton = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // which keeps a double tap from starting two add requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCategory();
      }
    });
  }

  @Override
  public void unbind() {
    AddCategoryCatalog target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mEt_AddCat = null;
    target.mBtn_AddCat = null;

    viewAddButton.setOnClickListener(null);
    viewAddButton = null;
  }
}
