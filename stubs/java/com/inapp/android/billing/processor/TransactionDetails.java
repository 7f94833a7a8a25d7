package com.inapp.android.billing.processor;

/** Stand-in for the in-app billing library's TransactionDetails: the details of one purchase. */
public class TransactionDetails {

    /**
     * The library's class also has its own productId, orderId and purchaseToken fields; here they
     * are reached only through purchaseInfo.
     */
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
