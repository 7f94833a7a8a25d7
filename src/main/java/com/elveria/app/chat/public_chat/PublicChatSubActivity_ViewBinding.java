/*
 * Connects the chat activity's layout to its fields and sends clicks on the own-chat, all-chat and
 * close buttons to the activity's actionClick through debounced listeners. The constructor looks
 * up every view and throws if a required one is missing. The close button is the only optional
 * view. The button views are kept in fields so that unbind can detach their listeners. unbind
 * clears everything and may run only once.
 */
package com.elveria.app.chat.public_chat;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublicChatSubActivity_ViewBinding implements Unbinder {
  private PublicChatSubActivity target;

  private View ownChatButton;

  private View allChatButton;

  private View closeButton;

  public PublicChatSubActivity_ViewBinding(PublicChatSubActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public PublicChatSubActivity_ViewBinding(final PublicChatSubActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_chat, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_own_chat, "field 'mBtnOwnChat'");
    target.mBtnOwnChat = Utils.castView(view, R.id.btn_own_chat, "field 'mBtnOwnChat'", TextView.class);
    // Kept so unbind can remove this listener later; the same pattern follows for the all-chat
    // button.
    ownChatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_all_chat, "field 'mBtnAllChat'");
    target.mBtnAllChat = Utils.castView(view, R.id.btn_all_chat, "field 'mBtnAllChat'", TextView.class);
    allChatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionClick(clickedView);
      }
    });
    target.mTvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'mTvTopic'", TextView.class);
    // The close button is optional in the layout
    view = source.findViewById(R.id.btn_close);
    // When the layout has no close button, closeButton stays null, and unbind skips it for that
    // reason.
    if (view != null) {
      closeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.actionClick(clickedView);
        }
      });
    }
  }

  @Override
  public void unbind() {
    PublicChatSubActivity target = this.target;
    // A second unbind call fails here rather than calling methods on the nulled button fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mBtnOwnChat = null;
    target.mBtnAllChat = null;
    target.mTvTopic = null;

    ownChatButton.setOnClickListener(null);
    ownChatButton = null;
    allChatButton.setOnClickListener(null);
    allChatButton = null;
    if (closeButton != null) {
      closeButton.setOnClickListener(null);
      closeButton = null;
    }
  }
}
