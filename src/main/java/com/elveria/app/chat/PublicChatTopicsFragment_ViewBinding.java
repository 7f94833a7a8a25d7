/*
 * Copies the five views of PublicChatTopicsFragment from the inflated root into its fields and
 * clears them again on unbind. Utils throws if an id is missing or its view has the wrong type.
 */
package com.elveria.app.chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicChatTopicsFragment_ViewBinding implements Unbinder {
    private PublicChatTopicsFragment target;

    public PublicChatTopicsFragment_ViewBinding(PublicChatTopicsFragment target, View source) {
        this.target = target;

        target.mRvTopics = Utils.findRequiredViewAsType(source, R.id.rv_topics, "field 'mRvTopics'", RecyclerView.class);
        // The empty-state view is bound without a type check because its field is a plain View.
        target.mLLEmptyTopic = Utils.findRequiredView(source, R.id.ll_topic_empty, "field 'mLLEmptyTopic'");
        target.mBtnAddSession = Utils.findRequiredViewAsType(source, R.id.btn_add_session, "field 'mBtnAddSession'", ImageView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mChatStatusLabel = Utils.findRequiredViewAsType(source, R.id.chat_status_label, "field 'mChatStatusLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        PublicChatTopicsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvTopics = null;
        target.mLLEmptyTopic = null;
        target.mBtnAddSession = null;
        target.mSwipeRefresh = null;
        target.mChatStatusLabel = null;
    }
}
