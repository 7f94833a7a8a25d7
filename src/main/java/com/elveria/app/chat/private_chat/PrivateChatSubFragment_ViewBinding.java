/*
 * Connects the fragment's view fields to views in its layout by id, with each lookup requiring the
 * view to exist and, for typed fields, to have the given class. unbind clears the target reference
 * and sets every field back to null, and a second unbind call throws IllegalStateException.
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

public class PrivateChatSubFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private PrivateChatSubFragment target;

  public PrivateChatSubFragment_ViewBinding(PrivateChatSubFragment target, View source) {
    this.target = target;

    target.mEtSendMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'mEtSendMessage'", EditText.class);
    target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", TextView.class);
    target.mMessage = Utils.findRequiredView(source, R.id.chat_input, "field 'mMessage'");
    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mLayoutSubscribe = Utils.findRequiredView(source, R.id.layout_subscribe, "field 'mLayoutSubscribe'");
    target.mTvAttention = Utils.findRequiredViewAsType(source, R.id.tv_attention, "field 'mTvAttention'", TextView.class);
    target.mBtnAttention = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'mBtnAttention'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivateChatSubFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call fails fast.
    this.target = null;

    target.mEtSendMessage = null;
    target.mBtnSendMessage = null;
    target.mMessage = null;
    target.mRvChat = null;
    target.mSwipeRefresh = null;
    target.mLayoutSubscribe = null;
    target.mTvAttention = null;
    target.mBtnAttention = null;
  }
}
