/*
 * Binds the HTML text row holder's single WebView field from its row view and clears it on unbind;
 * a second unbind throws.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.webkit.WebView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StoryAdapter$FeedTextHTMLVH_ViewBinding implements Unbinder {
    private StoryAdapter.FeedTextHTMLVH target;

    public StoryAdapter$FeedTextHTMLVH_ViewBinding(StoryAdapter.FeedTextHTMLVH feedTextHTMLVH, View view) {
        this.target = feedTextHTMLVH;
        // The lookup throws if wv_text is missing or is not a WebView.
        feedTextHTMLVH.wv = Utils.findRequiredViewAsType(view, R.id.wv_text, "field 'wv'", WebView.class);
    }

    @Override
    public void unbind() {
        StoryAdapter.FeedTextHTMLVH feedTextHTMLVH = this.target;
        if (feedTextHTMLVH == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        feedTextHTMLVH.wv = null;
    }
}
