/*
 * Binds WhisperActivity's annotated view fields to views found by id and clears them again. The
 * one-argument constructor searches the window's decor view; the two-argument one searches the
 * given root and fails with a message naming the field when a view is missing or of the wrong
 * type. unbind nulls every bound field and throws if called a second time. progressBar is not
 * bound here; setupChatBar assigns it.
 */
package com.elveria.app.comment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WhisperActivity_ViewBinding implements Unbinder {
    private WhisperActivity activity;

    public WhisperActivity_ViewBinding(WhisperActivity target) { this(target, target.getWindow().getDecorView()); }

    public WhisperActivity_ViewBinding(WhisperActivity target, View source) {
        this.activity = target;
        target.mEtSendMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'mEtSendMessage'", EditText.class);
        target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", TextView.class);
        // chat_input is kept as a plain View since setupInput only toggles its visibility.
        target.mMessage = Utils.findRequiredView(source, R.id.chat_input, "field 'mMessage'");
        target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        WhisperActivity target = this.activity;
        // A second unbind finds the activity already cleared and throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            target.mEtSendMessage = null;
            target.mBtnSendMessage = null;
            target.mMessage = null;
            target.mRvChat = null;
            target.mSwipeRefresh = null;
        }
    }
}
