/*
 * Binds the plain text row holder's rich text field from its row view and clears it on unbind; a
 * second unbind throws.
 */
package com.elveria.app.adapter;

import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.elveria.app.view.richeditor.XRichEditText;

public class StoryAdapter$FeedTextVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedTextVH target;

    public StoryAdapter$FeedTextVH_ViewBinding(StoryAdapter.FeedTextVH feedTextVH, View view) {
        this.target = feedTextVH;
        // The view under tv_text must be an XRichEditText, or the typed lookup throws.
        feedTextVH.tvText = Utils.findRequiredViewAsType(view, R.id.tv_text, "field 'tvText'", XRichEditText.class);
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedTextVH feedTextVH = this.target;
        if (feedTextVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        feedTextVH.tvText = null;
    }
}
