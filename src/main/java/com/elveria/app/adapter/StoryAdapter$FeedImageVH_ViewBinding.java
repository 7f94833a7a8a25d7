/*
 * Connects an image row holder to its row view. The constructor finds the container, image, tag
 * button, tag label and share button by id and stores them in the holder. unbind sets them back to
 * null and throws if called a second time.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$FeedImageVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedImageVH target;

    /**
     * All lookups are required, and the container lookup is typed. A missing id, or a container
     * that is not a RelativeLayout, therefore throws before the holder can be used. The adapter
     * later treats the container's first child as the image and every later child as a tag view.
     */
    public StoryAdapter$FeedImageVH_ViewBinding(StoryAdapter.FeedImageVH feedImageVH, View view) {
        this.target = feedImageVH;
        feedImageVH.mContainerStoryItem = Utils.findRequiredViewAsType(view, R.id.container_story_item, "field 'mContainerStoryItem'", RelativeLayout.class);
        feedImageVH.mIvStoryItem = Utils.findRequiredViewAsType(view, R.id.iv_story_item, "field 'mIvStoryItem'", ImageView.class);
        feedImageVH.mBtnTag = Utils.findRequiredView(view, R.id.btn_iv_tag, "field 'mBtnTag'");
        feedImageVH.mTextViewTag = Utils.findRequiredViewAsType(view, R.id.btn_iv_tag_text, "field 'mTextViewTag'", TextView.class);
        feedImageVH.mBtnShare = Utils.findRequiredView(view, R.id.btn_share, "field 'mBtnShare'");
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedImageVH feedImageVH = this.target;
        if (feedImageVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        feedImageVH.mContainerStoryItem = null;
        feedImageVH.mIvStoryItem = null;
        feedImageVH.mBtnTag = null;
        feedImageVH.mTextViewTag = null;
        feedImageVH.mBtnShare = null;
    }
}
