/*
 * Binds a CatalogSearchResultActivity's title, product grid, progress bar and empty-state view. It
 * routes title, back and search clicks through debouncing listeners to the activity's onClick. The
 * four fields are required, so Utils throws when one is missing. The back and search buttons are
 * optional and are wired only when found. unbind nulls the fields, detaches every listener it
 * attached, and throws if called a second time.
 */
package com.elveria.app.feature.catalog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CatalogSearchResultActivity_ViewBinding implements Unbinder {
    private CatalogSearchResultActivity target;

    private View viewBack;

    private View viewSearch;

    private View viewTitle;

    public CatalogSearchResultActivity_ViewBinding(CatalogSearchResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CatalogSearchResultActivity_ViewBinding(final CatalogSearchResultActivity target,
            View source) {
        this.target = target;

        View view;
        // The title is both a bound field and a click target, so the same view is cast to TextView
        // and also kept for unbind.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = Utils.castView(view, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        viewTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRvProductList = Utils.findRequiredViewAsType(source, R.id.rv_product_list, "field 'mRvProductList'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        target.mTvEmpty = Utils.findRequiredView(source, R.id.tv_empty, "field 'mTvEmpty'");
        // When the layout lacks a back or search button, the matching field stays null and unbind
        // skips it.
        view = source.findViewById(R.id.btn_back);
        if (view != null) {
            viewBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.btn_search);
        if (view != null) {
            viewSearch = view;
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
        CatalogSearchResultActivity target = this.target;
        // Throws instead of repeating the clean-up when the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mRvProductList = null;
        target.mProgressBar = null;
        target.mTvEmpty = null;

        // viewTitle needs no null check because the constructor cannot finish without the title
        // view.
        viewTitle.setOnClickListener(null);
        viewTitle = null;
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewSearch != null) {
            viewSearch.setOnClickListener(null);
            viewSearch = null;
        }
    }
}
