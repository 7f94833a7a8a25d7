/*
 * Looks up a product row's title, price and image views under the given item view and stores them
 * on the holder. Each view is required, so a missing or wrongly typed view makes Utils throw.
 * unbind nulls the three fields and throws if it runs twice.
 */
package com.elveria.app.feature.catalog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProductAdapter$ProductHolder_ViewBinding implements Unbinder {
    private ProductAdapter.ProductHolder target;

    public ProductAdapter$ProductHolder_ViewBinding(ProductAdapter.ProductHolder target,
            View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        ProductAdapter.ProductHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvPrice = null;
        target.mIvImage = null;
    }
}
