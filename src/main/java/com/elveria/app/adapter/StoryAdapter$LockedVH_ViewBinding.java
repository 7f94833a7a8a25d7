/*
 * Connects the locked-story holder to its row view. The constructor stores twelve required views
 * in the holder, and unbind releases them all. The adapter shows or hides these views per offer,
 * so every id must exist even when an offer is unused.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$LockedVH_ViewBinding implements Unbinder {
    private StoryAdapter.LockedVH target;

    /**
     * The lookups cover three offers: buy the story, buy a bundle, and subscribe. Each offer has a
     * button, a pane, an info pane and a price TextView. Because every lookup is required, a
     * layout lacking any of the twelve ids throws before the adapter can hide it. The three price
     * views are typed because the adapter writes text into them.
     */
    public StoryAdapter$LockedVH_ViewBinding(StoryAdapter.LockedVH lockedVH, View view) {
        this.target = lockedVH;
        lockedVH.mBtnSubscribe = Utils.findRequiredView(view, R.id.btn_subscribe, "field 'mBtnSubscribe'");
        lockedVH.mBtnBuy = Utils.findRequiredView(view, R.id.btn_buy, "field 'mBtnBuy'");
        lockedVH.mBtnBundle = Utils.findRequiredView(view, R.id.btn_bundle, "field 'mBtnBundle'");
        lockedVH.mLayoutBuyStory = Utils.findRequiredView(view, R.id.layout_buy_story, "field 'mLayoutBuyStory'");
        lockedVH.mLayoutBuyStoryInfo = Utils.findRequiredView(view, R.id.layout_buy_story_info, "field 'mLayoutBuyStoryInfo'");
        lockedVH.mLayoutBuyBundleInfo = Utils.findRequiredView(view, R.id.layout_buy_bundle_info, "field 'mLayoutBuyBundleInfo'");
        lockedVH.mLayoutBuyBundle = Utils.findRequiredView(view, R.id.layout_buy_bundle, "field 'mLayoutBuyBundle'");
        lockedVH.mLayoutSubscribeInfo = Utils.findRequiredView(view, R.id.layout_subscribe_info, "field 'mLayoutSubscribeInfo'");
        lockedVH.mLayoutSubscribe = Utils.findRequiredView(view, R.id.layout_subscribe, "field 'mLayoutSubscribe'");
        lockedVH.mTvPriceBuy = Utils.findRequiredViewAsType(view, R.id.tv_price_buy, "field 'mTvPriceBuy'", TextView.class);
        lockedVH.mTvPriceBundle = Utils.findRequiredViewAsType(view, R.id.tv_price_bundle, "field 'mTvPriceBundle'", TextView.class);
        lockedVH.mTvPriceSubscribe = Utils.findRequiredViewAsType(view, R.id.tv_price_subscribe, "field 'mTvPriceSubscribe'", TextView.class);
    }

    @Override
    public void unbind() {
        // The held target doubles as the bound flag: non-null means the holder's fields are still
        // populated. Null means an earlier unbind already cleared them, so this call throws.
        StoryAdapter.LockedVH lockedVH = this.target;
        if (lockedVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        lockedVH.mBtnSubscribe = null;
        lockedVH.mBtnBuy = null;
        lockedVH.mBtnBundle = null;
        lockedVH.mLayoutBuyStory = null;
        lockedVH.mLayoutBuyStoryInfo = null;
        lockedVH.mLayoutBuyBundleInfo = null;
        lockedVH.mLayoutBuyBundle = null;
        lockedVH.mLayoutSubscribeInfo = null;
        lockedVH.mLayoutSubscribe = null;
        lockedVH.mTvPriceBuy = null;
        lockedVH.mTvPriceBundle = null;
        lockedVH.mTvPriceSubscribe = null;
    }
}
