/*
 * Wraps an in-app billing processor in a static singleton that is also the processor's callback
 * handler, and runs each purchase through PurchaserActivity. purchase stores the caller's callback
 * and launches the activity, which starts the billing flow and sends activity results back through
 * handleActivityResult. The processor then calls onProductPurchased or onBillingError, and a
 * bought product is checked with the backend before the callback hears the outcome. Manager and
 * activity talk only through the local broadcasts DISMISS_ACTIVITY, which closes the activity, and
 * REDO_PURCHASE, which retries once. init must run before the other static methods, and release
 * drops the singleton.
 */
package com.elveria.lib.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.inapp.android.billing.processor.BillingProcessor;
import com.inapp.android.billing.processor.TransactionDetails;
import com.elveria.lib.R;
import com.elveria.lib.misc.BillingStore;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonObject;

/**
 * The annotation silences the lint warning about a static instance holding a Context; init swaps
 * in the newest context on every call.
 */
@SuppressLint("StaticFieldLeak")
public class BillingManager implements BillingProcessor.BillingHandler {

    private static BillingManager instance;
    /**
     * Static and set again on each construction; showError reads it so devices without the billing
     * service get no repeated error toasts.
     */
    private static boolean billingAvailable;

    private Context context;
    private BillingProcessor billingProcessor;
    private BillingStore analytics;

    /**
     * Picks between the one-time and subscription paths in startPurchase and onProductPurchased;
     * purchase always sets it to false.
     */
    private boolean subscription;
    /**
     * Holds only the latest caller's callback, so a second purchase started before the first
     * finishes takes over its result.
     */
    private PurchaseCallback listener;

    /**
     * The processor is built and initialized only when the service exists and AppInfo is loaded;
     * otherwise billingProcessor stays null and isAvailable always returns false.
     */
    BillingManager(Context context) {
        this.context = context;
        BillingManager.billingAvailable = BillingProcessor.isIabServiceAvailable(context);
        this.analytics = BillingStore.getInstance(context);

        if (billingAvailable) {
            if (AppInfo.getInstance() != null) {
                this.billingProcessor = BillingProcessor.newBillingProcessor(context, AppInfo.getInstance().playstore_public_key, this);
                this.billingProcessor.initialize();
            }
        } else {
            CommonUtils.showToast(context, "In-app purchase service is not available on this device.");
        }
    }

    /* ======================================== *
     *              CONSTRUCTORS                *
     * ======================================== */

    public static void init(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }

        // Runs on every call, so the singleton shows toasts and launches activities with the most
        // recent context, even though the processor was built with the first one.
        instance.context = context;
    }


    /* ======================================== *
     *                 HELPERS                  *
     * ======================================== */

    public static boolean isAvailable() {
        // Has a side effect: if the processor exists but is not yet initialized, this starts
        // initialization and still returns false, so availability shows up only on a later call.
        boolean avail = false;
        if (instance != null && billingAvailable && instance.billingProcessor != null) {
            if (instance.billingProcessor.isInitialized()) {
                avail = true;
            } else {
                instance.billingProcessor.initialize();
            }
        }

        return avail;
    }


    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without asking the processor when billing is unavailable, which lets
        // PurchaserActivity fall back to the default result handling.
        return isAvailable() && instance.billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }


    public static void release() {
        if (instance != null) {
            if (instance.billingProcessor != null)
                instance.billingProcessor.release();

            // With instance set to null, every static call reports unavailable until init builds a
            // new manager and processor.
            instance.billingProcessor = null;
            instance = null;
        }
    }

    /* ======================================== *
     *                ACCESSORS                 *
     * ======================================== */

    public static void purchase(String productId, PurchaseCallback listener) {
        if (isAvailable()) {
            instance.listener = listener;
            instance.subscription = false;
            // PurchaserActivity reads instance.subscription and instance.billingProcessor, so both
            // must be set before it is launched.
            PurchaserActivity.launch(productId);
        } else {
            showError("Cannot purchase, service not active.");
        }
    }

    public static void consume(String productId) {
        if (isAvailable()) {
            instance.billingProcessor.consumePurchase(productId);
        } else {
            showError("Cannot consume, service not active.");
        }
    }

    public static boolean isPurchased(String productId) {
        if (!isAvailable()) showError("Cannot check purchase, service not active.");
        // isAvailable runs a second time here, and the first call may have started initialization,
        // so the toast and the returned value come from separate checks.
        return isAvailable() && instance.billingProcessor.isPurchased(productId);
    }

    private static void showError(String message) {
        // Errors are shown only when an instance exists and the service is present, so a device
        // without billing sees only the constructor's toast.
        if (instance != null && billingAvailable) {
            CommonUtils.showToast(instance.context, message + " Please restart app.");
        }
    }

    public interface PurchaseCallback {
        void onPurchaseFinished(boolean result);
    }

    /* ======================================== *
     *       IN-APP BILLING INTERFACE CALLS     *
     * ======================================== */

    @Override
    public void onProductPurchased(final String productId, TransactionDetails response) {

        // With no listener the purchase is neither saved nor verified; the activity is just
        // dismissed.
        if (isAvailable() && listener != null) {
            // If we don't have the response information, retrieve it
            if (response == null) {
                if (!subscription) {
                    // When the processor passes no details, they are looked up by product id from
                    // its own records, on the path chosen by subscription.
                    response = billingProcessor.getPurchaseTransactionDetails(productId);
                } else {
                    response = billingProcessor.getSubscriptionTransactionDetails(productId);
                }
            }

            // If we have any response information (then it's valid)
            if (response != null) {
                // The token is saved before backend verification, so it is stored whether
                // verification later succeeds or fails.
                if (analytics != null)
                    analytics.saveToken(productId, response.purchaseInfo.purchaseData.purchaseToken);

                // The listener hears the result only after the backend answers, and both answers
                // close the purchase activity.
                BillionsApi.getInstance().verifyGooglePurchase(AppInfo.getId(), productId, response.purchaseInfo.purchaseData.purchaseToken, new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> value) {
                        // listener is the manager's field read when the backend answers, so a
                        // callback set by a newer purchase gets this result.
                        listener.onPurchaseFinished(true);
                        sendDismissBroadcast();
                    }

                    @Override
                    public void onError(String[] errors, Throwable e) {
                        listener.onPurchaseFinished(false);
                        sendDismissBroadcast();
                    }
                });
            } else {
                sendDismissBroadcast();
            }

        } else {
            sendDismissBroadcast();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Purchase history restored
        sendDismissBroadcast();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Problem occurred...
        if (isAvailable() && listener != null) {
            // Only the shown codes get special handling: 7 counts as success, 102 keeps the
            // activity open for one retry, 101 shows an account toast without calling the
            // listener, and every other code, including the 110 from retryPurchase, reports
            // failure.
            switch (errorCode) {
                case 7:
                    listener.onPurchaseFinished(true);
                    sendDismissBroadcast();
                    break;
                case 102:
                    // No dismiss here, so the activity stays open for retryPurchase to start the
                    // flow again.
                    sendRedoBroadcast();
                    break;
                case 101:
                    CommonUtils.showToast(context, "Cannot purchase. Please check your Google Account setup");
                    sendDismissBroadcast();
                    break;
                default:
                    listener.onPurchaseFinished(false);
                    sendDismissBroadcast();
                    break;
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        if (isAvailable()) {
            // isAvailable is true here once the processor reports initialized, so owned purchases
            // are loaded into the processor before isPurchased is asked.
            billingProcessor.loadOwnedPurchasesFromGoogle();

            // If either feature is unsupported, the user is warned and any open purchase activity
            // is closed.
            if (!billingProcessor.isOneTimePurchaseSupported() || !billingProcessor.isSubscriptionUpdateSupported()) {
                CommonUtils.showToast(context, "In-app purchasing might not perform well on this device.");
                sendDismissBroadcast();
            }
        }
    }

    private void sendDismissBroadcast() {
        // The action string must match the filter in PurchaserActivity.onCreate;
        // LocalBroadcastManager delivers it only inside this app's process.
        Intent intent = new Intent("DISMISS_ACTIVITY");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent("REDO_PURCHASE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /* ======================================== *
     *             Purchase Activity            *
     * ======================================== */

    public static class PurchaserActivity extends Activity {

        /**
         * Static, so the product id survives between the first attempt and a retry, and a new
         * activity instance overwrites it.
         */
        static String productId;
        BroadcastReceiver resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "DISMISS_ACTIVITY")) {
                    finish();
                }

                if (TextUtils.equals(action, "REDO_PURCHASE")) {
                    retryPurchase();
                }
            }
        };

        /**
         * Per activity instance, which allows exactly one retry for each launch.
         */
        private boolean retried = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_purchaser);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DISMISS_ACTIVITY");
            intentFilter.addAction("REDO_PURCHASE");
            // Registered before startPurchase so broadcasts sent during the billing flow are
            // caught; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);

            // The key must match the extra set in launch; an empty or missing id closes the
            // activity at once.
            String pId = getIntent().getStringExtra("product_id");
            if (!TextUtils.isEmpty(pId)) {
                productId = pId;
                startPurchase();
            } else {
                CommonUtils.showToast(this, "Product ID is not valid");
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The billing processor sees every result first; only results it does not handle go to
            // the default Activity handling.
            if (!handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        protected void onDestroy() {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
            super.onDestroy();
        }

        private void startPurchase() {
            // Dereferences the singleton directly, so release must not run while this activity is
            // open.
            if (!instance.subscription) {
                instance.billingProcessor.purchase(this, productId);
            } else {
                instance.billingProcessor.subscribe(this, productId);
            }
        }

        private void retryPurchase() {
            if (!retried) {
                retried = true;
                startPurchase();
            } else {
                // A second retry request reports code 110, which onBillingError sends to its
                // default branch: the listener gets false and the activity is dismissed.
                instance.onBillingError(110, null);
            }
        }

        public static void launch(String pId) {
            Intent intent = new Intent(instance.context, PurchaserActivity.class);
            intent.putExtra("product_id", pId);

            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the first failure retries with that flag added.
            try {
                instance.context.startActivity(intent);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.context.startActivity(intent);
            }
        }
    }
}
