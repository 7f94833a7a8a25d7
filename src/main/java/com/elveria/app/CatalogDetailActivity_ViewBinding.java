/*
 * Fills CatalogDetailActivity's seven view fields by id. When no root view is given, the views are
 * looked up under the window's decor view. Each lookup is required and typed, so a missing view or
 * a view of the wrong class fails during binding, with the field name in the message. unbind
 * clears every field along with the stored target, and it can succeed only once per binding.
 */
package com.elveria.app;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elveria.app.view.SimpleBarView;

public class CatalogDetailActivity_ViewBinding implements Unbinder {
    private CatalogDetailActivity target;

    public CatalogDetailActivity_ViewBinding(CatalogDetailActivity target) {
        // The decor view is the window's root, so ids anywhere in the content layout are found.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The target is kept only so that unbind can clear the same fields later.
     */
    public CatalogDetailActivity_ViewBinding(CatalogDetailActivity target, View view) {
        this.target = target;

        target.mProductDesc = Utils.findRequiredViewAsType(view, R.id.tv_ProductDescription, "field 'mProductDesc'", TextView.class);
        target.mProductName = Utils.findRequiredViewAsType(view, R.id.tv_ProductName, "field 'mProductName'", TextView.class);
        target.mProductPrice = Utils.findRequiredViewAsType(view, R.id.tv_ProductPrice, "field 'mProductPrice'", TextView.class);
        target.mProductImage_ViewPager = Utils.findRequiredViewAsType(view, R.id.vp_ProductImage, "field 'mProductImage_ViewPager'", ViewPager.class);
        target.mProductBuy = Utils.findRequiredViewAsType(view, R.id.btn_ProductBuy, "field 'mProductBuy'", LinearLayout.class);
        target.mPagerIndicator = Utils.findRequiredViewAsType(view, R.id.tabDots, "field 'mPagerIndicator'", TabLayout.class);
        target.mSbDetailCatalog = Utils.findRequiredViewAsType(view, R.id.sb_DetailCatalog, "field 'mSbDetailCatalog'", SimpleBarView.class);
    }

    @Override
    public void unbind() {
        CatalogDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a second unbind call hits the exception above.
        this.target = null;

        target.mProductDesc = null;
        target.mProductName = null;
        target.mProductPrice = null;
        target.mProductImage_ViewPager = null;
        target.mProductBuy = null;
        target.mPagerIndicator = null;
        target.mSbDetailCatalog = null;
    }
}
