/*
 * Looks up PublicChatPubActivity's recycler, swipe layout and topic text in a root view, by
 * default the window's decor view, and stores them in its fields. Each lookup fails with the
 * field's name if the view is missing or has the wrong type. unbind nulls those fields again.
 */
package com.elveria.app.chat.public_chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicChatPubActivity_ViewBinding implements Unbinder {
  private PublicChatPubActivity target;

  public PublicChatPubActivity_ViewBinding(PublicChatPubActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PublicChatPubActivity_ViewBinding(PublicChatPubActivity target, View source) {
    this.target = target;

    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mTvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'mTvTopic'", TextView.class);
  }

  @Override
  public void unbind() {
    PublicChatPubActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvChat = null;
    target.mSwipeRefresh = null;
    target.mTvTopic = null;
  }
}
