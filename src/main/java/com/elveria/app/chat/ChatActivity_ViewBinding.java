/*
 * ButterKnife view binding for ChatActivity. It finds each annotated view under the given root,
 * assigns it to the activity's field and wires the back button to ChatActivity.onClick; unbind
 * reverses all of this and may run only once.
 */
package com.elveria.app.chat;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View backButtonView;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View view) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the view is missing or has the
    // wrong type.
    target.mCommonBar = Utils.findRequiredViewAsType(view, R.id.common_bar, "field 'mCommonBar'", ViewGroup.class);
    target.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tab_chat, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(view, R.id.chat_view_pager, "field 'mViewPager'", ViewPager.class);

    View backButton = Utils.findRequiredView(view, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(backButton, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    backButtonView = backButton;
    // DebouncingOnClickListener ignores clicks that follow each other too quickly, so a fast
    // double tap calls finish only once.
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    target.mTvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field \'mTvTitle\'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonBar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBtnBack = null;
    target.mTvTitle = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
