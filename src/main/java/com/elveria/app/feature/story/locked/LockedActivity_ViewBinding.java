/*
 * Connects LockedActivity's annotated fields and click handler to its views. The constructor looks
 * up each required view by id, which throws when one is absent, and sends clicks on the subscribe,
 * buy and bundle buttons through debouncing listeners to OnClick. btn_close is optional and is
 * wired only when found. unbind clears the activity's fields, removes the listeners and may be
 * called only once.
 */
package com.elveria.app.feature.story.locked;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LockedActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LockedActivity target;

  /**
   * Each clickable view is kept here so unbind can remove its listener after the activity's fields
   * are cleared.
   */
  private View btnSubscribeView;

  private View btnBuyView;

  private View btnBundleView;

  private View btnCloseView;

  public LockedActivity_ViewBinding(LockedActivity target) {
    // Searches from the window's decor view, so views added with addContentView, such as the close
    // button, are found as well as the layout's own views.
    this(target, target.getWindow().getDecorView());
  }

  public LockedActivity_ViewBinding(final LockedActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'mBtnSubscribe'");
    target.mBtnSubscribe = view;
    btnSubscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'mBtnBuy'");
    target.mBtnBuy = view;
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bundle, "field 'mBtnBundle'");
    target.mBtnBundle = view;
    btnBundleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mMainLayout = Utils.findRequiredView(source, R.id.mainLayout, "field 'mMainLayout'");
    target.mLayoutBuyStory = Utils.findRequiredView(source, R.id.layout_buy_story, "field 'mLayoutBuyStory'");
    target.mLayoutBuyStoryInfo = Utils.findRequiredView(source, R.id.layout_buy_story_info, "field 'mLayoutBuyStoryInfo'");
    target.mLayoutBuyBundleInfo = Utils.findRequiredView(source, R.id.layout_buy_bundle_info, "field 'mLayoutBuyBundleInfo'");
    target.mLayoutBuyBundle = Utils.findRequiredView(source, R.id.layout_buy_bundle, "field 'mLayoutBuyBundle'");
    target.mLayoutSubscribeInfo = Utils.findRequiredView(source, R.id.layout_subscribe_info, "field 'mLayoutSubscribeInfo'");
    target.mLayoutSubscribe = Utils.findRequiredView(source, R.id.layout_subscribe, "field 'mLayoutSubscribe'");
    target.mTvPriceBuy = Utils.findRequiredViewAsType(source, R.id.tv_price_buy, "field 'mTvPriceBuy'", TextView.class);
    target.mTvPriceBundle = Utils.findRequiredViewAsType(source, R.id.tv_price_bundle, "field 'mTvPriceBundle'", TextView.class);
    target.mTvPriceSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_price_subscribe, "field 'mTvPriceSubscribe'", TextView.class);
    // The close button has no field and may be absent, so a plain findViewById is used and a null
    // result leaves it unwired.
    view = source.findViewById(R.id.btn_close);
    if (view != null) {
      btnCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    LockedActivity target = this.target;
    // A second call throws IllegalStateException instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSubscribe = null;
    target.mBtnBuy = null;
    target.mBtnBundle = null;
    target.mMainLayout = null;
    target.mLayoutBuyStory = null;
    target.mLayoutBuyStoryInfo = null;
    target.mLayoutBuyBundleInfo = null;
    target.mLayoutBuyBundle = null;
    target.mLayoutSubscribeInfo = null;
    target.mLayoutSubscribe = null;
    target.mTvPriceBuy = null;
    target.mTvPriceBundle = null;
    target.mTvPriceSubscribe = null;

    btnSubscribeView.setOnClickListener(null);
    btnSubscribeView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
    btnBundleView.setOnClickListener(null);
    btnBundleView = null;
    // Only the close button can be unset here, because the other three buttons were required at
    // binding time.
    if (btnCloseView != null) {
      btnCloseView.setOnClickListener(null);
      btnCloseView = null;
    }
  }
}
