/*
 * Binds CommentActivity's five view fields by resource id: the constructors look each view up in a
 * source view, the window's decor view by default, and assign it to the activity.
 * Utils.findRequiredView fails when an id is missing from the layout. unbind clears those fields
 * and the target reference and may be called only once.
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

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    public CommentActivity_ViewBinding(CommentActivity activity) {
        // The decor view covers the whole window, so lookups succeed only after setContentView has
        // inflated the layout.
        this(activity, activity.getWindow().getDecorView());
    }

    public CommentActivity_ViewBinding(CommentActivity target, View source) {
        this.target = target;

        target.mEtSendMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'mEtSendMessage'", EditText.class);
        target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", TextView.class);
        // The input container is bound as a plain View, so no type cast is checked for it.
        target.mMessage = Utils.findRequiredView(source, R.id.chat_input, "field 'mMessage'");
        target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtSendMessage = null;
        target.mBtnSendMessage = null;
        target.mMessage = null;
        target.mRvChat = null;
        target.mSwipeRefresh = null;
    }
}
