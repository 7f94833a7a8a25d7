/*
 * Connects a poll option row holder to its row view by id, filling the image, key, label and
 * checked-overlay fields, and clears them again in unbind.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$FeedOptionVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedOptionVH target;

    /**
     * The overlay is fetched as a ViewGroup because the holder's selection animation calls
     * getChildAt(0) on it. A layout that puts a plain view under ll_checked would throw here.
     */
    public StoryAdapter$FeedOptionVH_ViewBinding(StoryAdapter.FeedOptionVH feedOptionVH, View view) {
        this.target = feedOptionVH;
        feedOptionVH.mIvOptionImage = Utils.findRequiredViewAsType(view, R.id.iv_option_image, "field 'mIvOptionImage'", ImageView.class);
        feedOptionVH.mTxOptionKey = Utils.findRequiredViewAsType(view, R.id.tv_option_key, "field 'mTxOptionKey'", TextView.class);
        feedOptionVH.mTxOptionLabel = Utils.findRequiredViewAsType(view, R.id.tv_option_label, "field 'mTxOptionLabel'", TextView.class);
        feedOptionVH.layoutSelected = Utils.findRequiredViewAsType(view, R.id.ll_checked, "field 'layoutSelected'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedOptionVH feedOptionVH = this.target;
        if (feedOptionVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so a second unbind hits the check above.
        this.target = null;
        feedOptionVH.mIvOptionImage = null;
        feedOptionVH.mTxOptionKey = null;
        feedOptionVH.mTxOptionLabel = null;
        feedOptionVH.layoutSelected = null;
    }
}
