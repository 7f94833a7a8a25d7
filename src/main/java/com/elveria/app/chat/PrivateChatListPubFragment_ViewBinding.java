/*
 * Copies the two views of PrivateChatListPubFragment from the inflated root into its fields,
 * failing through ButterKnife's Utils if an id is missing or has the wrong type.
 */
package com.elveria.app.chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivateChatListPubFragment_ViewBinding implements Unbinder {
    private PrivateChatListPubFragment target;

    public PrivateChatListPubFragment_ViewBinding(PrivateChatListPubFragment target, View source) {
        this.target = target;

        target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        PrivateChatListPubFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvChat = null;
        target.mSwipeRefresh = null;
    }
}
