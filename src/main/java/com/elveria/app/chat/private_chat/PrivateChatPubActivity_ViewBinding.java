/*
 * Connects the activity's annotated view fields to views found by id in a source view, by default
 * the window's decor view; every binding is required. unbind sets the fields back to null and
 * drops the target, so the views can be released, and calling it a second time throws
 * IllegalStateException.
 */
package com.elveria.app.chat.private_chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivateChatPubActivity_ViewBinding implements Unbinder {
  private PrivateChatPubActivity target;

  public PrivateChatPubActivity_ViewBinding(PrivateChatPubActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivateChatPubActivity_ViewBinding(PrivateChatPubActivity target, View source) {
    this.target = target;

    target.mEtSendMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'mEtSendMessage'", EditText.class);
    target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", TextView.class);
    target.mMessage = Utils.findRequiredView(source, R.id.chat_input, "field 'mMessage'");
    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PrivateChatPubActivity target = this.target;
    // The target is cleared only here, so this check is what makes a second unbind fail instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSendMessage = null;
    target.mBtnSendMessage = null;
    target.mMessage = null;
    target.mRvChat = null;
    target.mSwipeRefresh = null;
  }
}
