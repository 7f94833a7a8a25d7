/*
 * Binds SubscribePriceDialog's views with ButterKnife: the constructor looks up the required price
 * field and the done button, then sends clicks on done and close to the dialog's onClick.
 * DebouncingOnClickListener drops rapid repeat clicks. unbind clears the fields and both listeners
 * and may be called only once.
 */
package com.elveria.app.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubscribePriceDialog_ViewBinding implements Unbinder {
  private SubscribePriceDialog target;

  private View btnDoneView;

  private View btnCloseView;

  public SubscribePriceDialog_ViewBinding(SubscribePriceDialog target) {
    // Searches from the window's decor view, so the dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SubscribePriceDialog_ViewBinding(final SubscribePriceDialog target, View source) {
    this.target = target;

    View view;
    target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onClick'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", TextView.class);
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SubscribePriceDialog target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPrice = null;
    target.mBtnDone = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
