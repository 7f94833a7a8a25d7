/*
 * Connects a video row holder to its row view. It binds the same six views as the audio row plus
 * the thumbnail image, all required. The constructor stores them in the holder and unbind sets
 * them back to null.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$FeedVideoVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedVideoVH target;

    /**
     * Lookups run in field order, and the first missing id throws with that field's name in the
     * message. The thumbnail must be an ImageView because the adapter loads images into it.
     */
    public StoryAdapter$FeedVideoVH_ViewBinding(StoryAdapter.FeedVideoVH feedVideoVH, View view) {
        this.target = feedVideoVH;
        feedVideoVH.mTvLabel = Utils.findRequiredViewAsType(view, R.id.tv_label, "field 'mTvLabel'", TextView.class);
        feedVideoVH.mBtnPlay = Utils.findRequiredViewAsType(view, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
        feedVideoVH.upMargin = Utils.findRequiredView(view, R.id.upperMargin, "field 'upMargin'");
        feedVideoVH.lowMargin = Utils.findRequiredView(view, R.id.lowerMargin, "field 'lowMargin'");
        feedVideoVH.mView = Utils.findRequiredView(view, R.id.view, "field 'mView'");
        feedVideoVH.mDownload = Utils.findRequiredView(view, R.id.btn_download, "field 'mDownload'");
        feedVideoVH.mIvThumbnail = Utils.findRequiredViewAsType(view, R.id.iv_thumbnail, "field 'mIvThumbnail'", ImageView.class);
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedVideoVH feedVideoVH = this.target;
        if (feedVideoVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After target is nulled, any later unbind throws instead of silently clearing an already
        // released holder.
        this.target = null;
        feedVideoVH.mTvLabel = null;
        feedVideoVH.mBtnPlay = null;
        feedVideoVH.upMargin = null;
        feedVideoVH.lowMargin = null;
        feedVideoVH.mView = null;
        feedVideoVH.mDownload = null;
        feedVideoVH.mIvThumbnail = null;
    }
}
