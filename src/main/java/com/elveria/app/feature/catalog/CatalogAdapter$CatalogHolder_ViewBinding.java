/*
 * Binds one catalog row holder's title, empty text, more button and product list to views inside
 * the row's item view. It routes more-button clicks through a debouncing listener to the holder's
 * onClick. All four views are required, so a row layout lacking any of them makes binding throw.
 * unbind nulls the fields, removes the listener and throws if called twice.
 */
package com.elveria.app.feature.catalog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CatalogAdapter$CatalogHolder_ViewBinding implements Unbinder {
  private CatalogAdapter.CatalogHolder target;

  private View btnMoreView;

  public CatalogAdapter$CatalogHolder_ViewBinding(final CatalogAdapter.CatalogHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'mBtnMore' and method 'onClick'");
    target.mBtnMore = view;
    // Held so unbind can detach the listener after the holder's field has been nulled.
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRvProductList = Utils.findRequiredViewAsType(source, R.id.rv_product_list, "field 'mRvProductList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CatalogAdapter.CatalogHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvEmpty = null;
    target.mBtnMore = null;
    target.mRvProductList = null;

    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
  }
}
