/*
 * Screen for a locked story that offers up to three ways to unlock it: buy the story, buy a bundle
 * containing it, or subscribe. onCreate reads the Feed from the intent, and updatePrices shows
 * only the options whose data is present. Buy and subscribe clicks go through LockedPresenter's
 * expiry check, whose onVerified reply either broadcasts an unlock or starts the billing flow in
 * onOptionSelected; the bundle click skips the check. Results reach other screens as local
 * broadcasts on ACTION_STORIES_COLLECTION carrying an action code.
 */
package com.elveria.app.feature.story.locked;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BundlesActivity;
import com.elveria.app.LoginActivity;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.FreeTrialApi;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;

import java.util.ArrayList;

public class LockedActivity extends AppCompatActivity implements LockedContract.LockedView {

    @BindView(R.id.btn_subscribe) View mBtnSubscribe;
    @BindView(R.id.btn_buy) View mBtnBuy;
    @BindView(R.id.btn_bundle) View mBtnBundle;

    @BindView(R.id.mainLayout) View mMainLayout;

    @BindView(R.id.layout_buy_story) View mLayoutBuyStory;
    @BindView(R.id.layout_buy_story_info) View mLayoutBuyStoryInfo;
    @BindView(R.id.layout_buy_bundle_info) View mLayoutBuyBundleInfo;
    @BindView(R.id.layout_buy_bundle) View mLayoutBuyBundle;
    @BindView(R.id.layout_subscribe_info) View mLayoutSubscribeInfo;
    @BindView(R.id.layout_subscribe) View mLayoutSubscribe;

    @BindView(R.id.tv_price_buy) TextView mTvPriceBuy;
    @BindView(R.id.tv_price_bundle) TextView mTvPriceBundle;
    @BindView(R.id.tv_price_subscribe) TextView mTvPriceSubscribe;

    LockedPresenter presenter;
    /**
     * Read from the "feed" extra that start puts in; when it is null, every purchase section stays
     * hidden.
     */
    Feed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        presenter = new LockedPresenter(this);
        setContentView(R.layout.fragment_story_locked);
        // The close button is added before ButterKnife.bind, so the binding's optional btn_close
        // lookup finds it and routes its clicks to OnClick.
        addCloseButton();

        ButterKnife.bind(this);

        // Gives the main layout a 16dp margin on every side. The cast requires the parent of
        // mMainLayout to be a LinearLayout, and the params object is changed in place.
        int pad = (int) CommonUtils.dpToPx(16, this);

        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) mMainLayout.getLayoutParams();
        mainParams.setMargins(pad, pad, pad, pad);

        feed = getIntent().getParcelableExtra("feed");

        // Needs both the bound views and feed, so it runs last.
        updatePrices();
    }

    private void addCloseButton() {
        // A 50dp square close icon with 16dp margins and 18dp inner padding, pinned to the end
        // edge and laid over the content through addContentView.
        ImageView close = new ImageView(this);

        int padding = (int) CommonUtils.dpToPx(16, this);
        int imgPadding = (int) CommonUtils.dpToPx(18, this);
        int buttonSize = (int) CommonUtils.dpToPx(50, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(padding, padding, padding, padding);
        params.gravity = Gravity.END;
        close.setLayoutParams(params);
        close.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        close.setId(R.id.btn_close);
        close.setImageResource(R.drawable.ic_close);
        close.setBackgroundResource(R.drawable.ripple_effect_dark);

        addContentView(close, params);
    }

    private void updatePrices() {
        // All six sections start hidden, and each is shown only when its data is present.
        mLayoutBuyStory.setVisibility(View.GONE);
        mLayoutBuyStoryInfo.setVisibility(View.GONE);
        mLayoutBuyBundle.setVisibility(View.GONE);
        mLayoutBuyBundleInfo.setVisibility(View.GONE);
        mLayoutSubscribe.setVisibility(View.GONE);
        mLayoutSubscribeInfo.setVisibility(View.GONE);

        // Inside the try, a NullPointerException skips every later step, so those sections stay
        // hidden.
        if (feed != null) {
            try {
                // Example: a price of "4.99" becomes 5 after Math.round and is formatted with the
                // feed's own currency.
                if (!TextUtils.isEmpty(feed.price)) {
                    mLayoutBuyStory.setVisibility(View.VISIBLE);
                    mLayoutBuyStoryInfo.setVisibility(View.VISIBLE);
                    // A decimal price is rounded to a whole amount.
                    String price = CommonUtils.formatCurrency(Math.round(Double.valueOf(feed.price)), feed.currency);
                    mTvPriceBuy.setText(price);
                }

                // Visibility of the subscribe section depends only on the app-wide flag. Its price
                // text comes from the app's monthly_price and currency and is rounded the same
                // way.
                if (AppInfo.isSubscribeAvailable()) {
                    mLayoutSubscribe.setVisibility(View.VISIBLE);
                    mLayoutSubscribeInfo.setVisibility(View.VISIBLE);
                }

                String subscriptionPrice = AppInfo.getInstance().monthly_price;
                String subscriptionCurrency = AppInfo.getInstance().currency;
                if (!TextUtils.isEmpty(subscriptionPrice)) {
                    subscriptionPrice = CommonUtils.formatCurrency(Math.round(Double.valueOf(subscriptionPrice)), subscriptionCurrency);
                    mTvPriceSubscribe.setText(subscriptionPrice);
                }

                // Bundles are looked up by feed id. A list of three ids shows "3 package(s)", and
                // a missing or empty list keeps the bundle section hidden.
                if (ErrorHandler.getFeedBundles() != null) {
                    ArrayList<String> allBundles = ErrorHandler.getFeedBundles().get(feed.id);
                    if (allBundles != null && !allBundles.isEmpty()) {
                        mLayoutBuyBundle.setVisibility(View.VISIBLE);
                        mLayoutBuyBundleInfo.setVisibility(View.VISIBLE);
                        mTvPriceBundle.setText(allBundles.size() + " package(s)");
                    }
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    @OnClick @Optional
    public void OnClick(View view) {
        // Buy and subscribe run the presenter's expiry check with the warning prompt off; bundle
        // opens its flow directly; close finishes the screen.
        switch (view.getId()) {
            case R.id.btn_buy:
                presenter.purchase(1, false);
                break;

            case R.id.btn_bundle:
                onOptionSelected(2);
                break;

            case R.id.btn_subscribe:
                presenter.purchase(3, false);
                break;

            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    public void setState(boolean loading, boolean showCircle) {
        if (loading) {
            LoadingDialog.open(this, showCircle);
        } else {
            LoadingDialog.dismissCurrent();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onVerified(boolean success, final int option, boolean showWarningDialog) {
        // A successful check means the story is already unlocked, so only the unlock broadcast
        // (action 2) is sent. Otherwise the chosen option's purchase flow starts, after a
        // subscribe prompt when showWarningDialog is set, and then only if YES is picked.
        if (!success) {
            if (showWarningDialog) {
                FreeTrialApi.showSubscribePrompt(this, new YesNoDialog.YesNoListener() {
                    @Override
                    public void onClick(YesNoDialog.ButtonResult result) {
                        if (result == YesNoDialog.ButtonResult.YES) {
                            onOptionSelected(option);
                        }
                    }
                });
            } else {
                onOptionSelected(option);
            }
        } else {
            broadcastUnlock();
        }
    }

    @Override
    public void onError(String[] ids, Throwable error) {
        // Publisher builds show no error at all. A login-required error opens LoginActivity with
        // request code 1256, the same code the bundle option uses.
        if (!FeatureFlags.isPublisher) {
            if (ErrorHandler.getErrorCode(ids, error).equals(ErrorHandler.LOGIN_REQUIRED)) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1256);
            } else {
                ErrorHandler.showError(this, ids, error);
            }
        }
    }

    // 1 = buy the story, 2 = bundles, 3 = subscription
    private void onOptionSelected(int option) {
        // Codes match those passed from OnClick and onVerified; any other value does nothing.
        switch (option) {
            case 1:
                // Buys the feed's own Google SKU. On success the SKU is consumed and the
                // subscribed broadcast (action 3) is sent; a toast reports either outcome.
                BillingManager.purchase(feed.google_sku, new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(final boolean succeed) {
                        if (succeed) {
                            BillingManager.consume(feed.google_sku);
                            broadcastSubscribed();
                        }
                        CommonUtils.showToast(getContext(), "Purchasing " + (succeed ? "succeed" : "failed"));
                    }
                });
                break;

            case 2:
                // Bundles need a logged-in user, read from the "logged_id" preference; without
                // one, the user is sent to log in.
                String userId = SharedPrefs.getInstance().getString("logged_id", null);
                if (userId == null) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1256);
                } else {
                    Intent intent = new Intent(getContext(), BundlesActivity.class);
                    // This feed's bundle ids go in as BUNDLES_CUSTOM_ITEMS; without a bundle map,
                    // the screen opens with no extra.
                    if (ErrorHandler.getFeedBundles() != null) {
                        intent.putStringArrayListExtra("BUNDLES_CUSTOM_ITEMS",
                                ErrorHandler.getFeedBundles().get(feed.id));
                    }
                    startActivity(intent);
                }
                break;

            case 3:
                subscribe();
                break;
        }
    }

    private void subscribe() {
        // An empty SKU means no subscription is offered, so only a dialog is shown. If the billing
        // manager already reports the SKU as purchased, a toast is shown instead of a second
        // purchase.
        String id = AppInfo.getSubscriptionSKU();
        if (!TextUtils.isEmpty(id)) {
            boolean subscribed = BillingManager.isPurchased(id);
            if (subscribed) {
                CommonUtils.showToast(getContext(), "Subscription is already done.");
            } else {
                BillingManager.purchase(id, new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(final boolean succeed) {
                        if (succeed) {
                            broadcastSubscribed();
                        }
                        CommonUtils.showToast(getContext(), "Subscription " + (succeed ? "succeed" : "failed"));
                    }
                });
            }
        } else {
            YesNoDialog.showWithoutIcon(this, "Cannot Subscribe",
                    "Subscription is not available for now. Please check again later.", null);
        }
    }

    private void broadcastUnlock() {
        // Receivers tell the two broadcasts apart by the "action" extra: 2 here for an unlock
        // after a successful check, 3 in broadcastSubscribed after a purchase.
        Intent intent = new Intent("ACTION_STORIES_COLLECTION");
        intent.putExtra("action", 2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSubscribed() {
        Intent intent = new Intent("ACTION_STORIES_COLLECTION");
        intent.putExtra("action", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Starts LockedActivity for the given feed */
    public static void start(Context context, Feed feed) {
        // The "feed" key must match the one onCreate reads.
        Intent intent = new Intent(context, LockedActivity.class);
        intent.putExtra("feed", feed);
        context.startActivity(intent);
    }
}
