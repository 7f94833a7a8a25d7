/*
 * Connects a story cover holder to the views of its inflated layout. The constructor looks up each
 * required view by id in the source view and stores it in the holder's fields, cast to the needed
 * type where a concrete type is required. unbind clears those fields again. The constructor must
 * run before the holder reads any of these fields, and unbind may be called only once.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StoryBrowserAdapter$StoryBrowserItem_ViewBinding implements Unbinder {
    private StoryBrowserAdapter.StoryBrowserItem target;

    public StoryBrowserAdapter$StoryBrowserItem_ViewBinding(StoryBrowserAdapter.StoryBrowserItem target, View source) {
        this.target = target;

        // Each lookup fails at once when the id is absent from the layout, and the quoted field
        // name is what the resulting error message shows.
        target.mCoverLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'mCoverLayout'", ViewGroup.class);
        target.mIvContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'mIvContent'", ImageView.class);
        target.mBtnReadMore = Utils.findRequiredViewAsType(source, R.id.btn_read_more, "field 'mBtnReadMore'", ImageView.class);
        target.mIvExclusive = Utils.findRequiredViewAsType(source, R.id.iv_exclusive, "field 'mIvExclusive'", ImageView.class);
        target.mTvCoverLabel = Utils.findRequiredViewAsType(source, R.id.tv_cover_label, "field 'mTvCoverLabel'", TextView.class);
        target.mTvExclusive = Utils.findRequiredViewAsType(source, R.id.tv_exclusive, "field 'mTvExclusive'", TextView.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
        // These three fields are declared only as View, so they are fetched without a cast.
        target.mExclusiveBG = Utils.findRequiredView(source, R.id.ll_exclusive, "field 'mExclusiveBG'");
        target.mLlGradation = Utils.findRequiredView(source, R.id.layout_gradation, "field 'mLlGradation'");
        target.mExclusiveDiv = Utils.findRequiredView(source, R.id.v_exclusive_divider, "field 'mExclusiveDiv'");
    }

    @Override
    public void unbind() {
        StoryBrowserAdapter.StoryBrowserItem target = this.target;
        // A second unbind finds target already null and throws, so the fields are released once
        // and only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoverLayout = null;
        target.mIvContent = null;
        target.mBtnReadMore = null;
        target.mIvExclusive = null;
        target.mTvCoverLabel = null;
        target.mTvExclusive = null;
        target.mTvCategory = null;
        target.mExclusiveBG = null;
        target.mLlGradation = null;
        target.mExclusiveDiv = null;
    }
}
