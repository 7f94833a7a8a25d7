/*
 * Finds the own-answers fragment's input box, send button, input container, list and swipe layout
 * in its inflated view and stores them in its fields, throwing if any is missing. unbind clears
 * all five fields and may run only once.
 */
package com.elveria.app.chat.public_chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicChatSubOwnFragment_ViewBinding implements Unbinder {
  private PublicChatSubOwnFragment target;

  public PublicChatSubOwnFragment_ViewBinding(PublicChatSubOwnFragment target, View source) {
    this.target = target;

    target.mEtSendMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'mEtSendMessage'", EditText.class);
    target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", TextView.class);
    // The input container is stored as a plain View with no type check, since the fragment only
    // sets its background.
    target.mMessage = Utils.findRequiredView(source, R.id.chat_input, "field 'mMessage'");
    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PublicChatSubOwnFragment target = this.target;
    // A second unbind throws here rather than clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSendMessage = null;
    target.mBtnSendMessage = null;
    target.mMessage = null;
    target.mRvChat = null;
    target.mSwipeRefresh = null;
  }
}
