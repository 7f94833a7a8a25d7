/*
 * Connects an audio row holder to its inflated row view. The constructor copies six required child
 * views into the holder's fields, and unbind sets those fields back to null. Each instance serves
 * exactly one holder and can be unbound only once.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$FeedAudioVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedAudioVH target;

    /**
     * Every lookup throws if its id is absent from the row view, and the typed lookups also throw
     * if the view is not a TextView or ImageView. The audio row layout must therefore carry all
     * six ids.
     */
    public StoryAdapter$FeedAudioVH_ViewBinding(StoryAdapter.FeedAudioVH feedAudioVH, View view) {
        this.target = feedAudioVH;
        feedAudioVH.mTvLabel = Utils.findRequiredViewAsType(view, R.id.tv_label, "field 'mTvLabel'", TextView.class);
        feedAudioVH.mBtnPlay = Utils.findRequiredViewAsType(view, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
        feedAudioVH.upMargin = Utils.findRequiredView(view, R.id.upperMargin, "field 'upMargin'");
        feedAudioVH.lowMargin = Utils.findRequiredView(view, R.id.lowerMargin, "field 'lowMargin'");
        feedAudioVH.mView = Utils.findRequiredView(view, R.id.view, "field 'mView'");
        feedAudioVH.mDownload = Utils.findRequiredView(view, R.id.btn_download, "field 'mDownload'");
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedAudioVH feedAudioVH = this.target;
        if (feedAudioVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target marks this binding as spent, so a repeated unbind fails at the check
        // above.
        this.target = null;
        feedAudioVH.mTvLabel = null;
        feedAudioVH.mBtnPlay = null;
        feedAudioVH.upMargin = null;
        feedAudioVH.lowMargin = null;
        feedAudioVH.mView = null;
        feedAudioVH.mDownload = null;
    }
}
