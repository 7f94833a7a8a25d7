package com.inapp.android.billing.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing library's BillingProcessor (anjlab android-inapp-billing-v3,
 * relocated to this package). No store is reached, and it answers UNPAID: nothing is owned, and
 * every purchase or subscription flow ends as if the user cancelled it (onBillingError with
 * BILLING_RESPONSE_RESULT_USER_CANCELED). Only a test may record a purchase, through
 * recordTestPurchase; nothing in the app calls it.
 */
public class BillingProcessor {

    public interface BillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The store's response code for a flow the user backed out of. */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Product id -> purchase token, set only by tests. */
    private static final Map<String, String> testPurchases = new HashMap<>();

    private final BillingHandler eventHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    /**
     * FOR TESTS ONLY: makes the product owned (isPurchased, the transaction details) and makes the
     * next purchase()/subscribe() of it report onProductPurchased. consumePurchase undoes it.
     */
    public static void recordTestPurchase(String productId, String purchaseToken) {
        synchronized (testPurchases) {
            testPurchases.put(productId, purchaseToken);
        }
    }

    /**
     * The context and license key are ignored here; the library keeps the context to bind the
     * billing service and uses the key to verify purchase signatures.
     */
    private BillingProcessor(Context context, String licenseKey, BillingHandler handler) {
        this.eventHandler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, BillingHandler handler) {
        return new BillingProcessor(context, licenseKey, handler);
    }

    /** The stand-in is itself the billing service, so it is always there. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** Connects to the (stand-in) billing service; onBillingInitialized follows on the main thread. */
    public void initialize() {
        if (initialized) return;
        initialized = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initialized && eventHandler != null) {
                    eventHandler.onBillingInitialized();
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only the flag is cleared; the library also unbinds from the billing service here.
     */
    public void release() {
        initialized = false;
    }

    /** There is no remote purchase history here beyond what tests recorded. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return initialized;
    }

    /**
     * Fixed true here; the library asks the billing service whether one-time purchases and
     * subscription updates are supported.
     */
    public boolean isOneTimePurchaseSupported() {
        return true;
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    public boolean purchase(Activity activity, String productId) {
        return startPurchaseFlow(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return startPurchaseFlow(productId);
    }

    /** No store screen is started here, so no activity result ever belongs to this processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        if (!initialized) return false;
        synchronized (testPurchases) {
            return testPurchases.remove(productId) != null;
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (testPurchases) {
            return testPurchases.containsKey(productId);
        }
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return details(productId);
    }

    /**
     * Products and subscriptions share one map here, so a recorded purchase shows under both; the
     * library keeps them in separate caches.
     */
    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return details(productId);
    }

    private static TransactionDetails details(String productId) {
        String token;
        synchronized (testPurchases) {
            token = testPurchases.get(productId);
        }
        return token == null ? null : new TransactionDetails(new PurchaseInfo(new PurchaseData(productId, token)));
    }

    private boolean startPurchaseFlow(final String productId) {
        if (!initialized || TextUtils.isEmpty(productId)) return false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler == null) return;
                TransactionDetails details = details(productId);
                if (details != null) {
                    eventHandler.onProductPurchased(productId, details);
                } else {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return true;
    }
}
