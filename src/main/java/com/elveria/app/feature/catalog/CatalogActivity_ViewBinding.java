/*
 * Wires CatalogActivity's annotated fields and click handler to views in its layout, and undoes
 * that wiring in unbind. The list, empty text, add button and refresh layout are required, so a
 * missing one makes construction throw. The back and search buttons are looked up optionally and
 * only get a listener if present. Each click goes to CatalogActivity.onClick through a debouncing
 * listener that drops rapid repeat clicks.
 */
package com.elveria.app.feature.catalog;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CatalogActivity_ViewBinding implements Unbinder {
  private CatalogActivity target;

  private View btnAddView;

  private View btnSearchView;

  private View btnBackView;

  public CatalogActivity_ViewBinding(CatalogActivity target) {
    // Uses the window's decor view as the root, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public CatalogActivity_ViewBinding(final CatalogActivity target, View source) {
    this.target = target;

    View view;
    target.mRvCatalogList = Utils.findRequiredViewAsType(source, R.id.rv_catalog_list, "field 'mRvCatalogList'", RecyclerView.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'mBtnAdd'");
    target.mBtnAdd = view;
    // Kept apart from the target's field so unbind can still clear the listener after that field
    // is nulled.
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // Optional lookup: a null result leaves btnBackView null, and unbind checks for that before
    // clearing.
    view = source.findViewById(R.id.btn_back);
    if (view != null) {
      btnBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_search);
    if (view != null) {
      btnSearchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    CatalogActivity target = this.target;
    // A second unbind call fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvCatalogList = null;
    target.mTvEmpty = null;
    target.mBtnAdd = null;
    target.mSwipeRefreshLayout = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
    if (btnBackView != null) {
      btnBackView.setOnClickListener(null);
      btnBackView = null;
    }
    if (btnSearchView != null) {
      btnSearchView.setOnClickListener(null);
      btnSearchView = null;
    }
  }
}
