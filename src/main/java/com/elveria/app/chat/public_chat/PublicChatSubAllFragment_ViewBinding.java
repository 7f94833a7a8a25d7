/*
 * Finds the all-answers fragment's list and swipe layout in its inflated view and stores them in
 * its fields; unbind clears them and may run only once.
 */
package com.elveria.app.chat.public_chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicChatSubAllFragment_ViewBinding implements Unbinder {
  private PublicChatSubAllFragment target;

  public PublicChatSubAllFragment_ViewBinding(PublicChatSubAllFragment target, View source) {
    this.target = target;

    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PublicChatSubAllFragment target = this.target;
    // A second unbind throws here instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvChat = null;
    target.mSwipeRefresh = null;
  }
}
