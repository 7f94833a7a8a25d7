package com.inapp.android.billing.processor;

/**
 * Stand-in for the in-app billing library's PurchaseData (anjlab android-inapp-billing-v3,
 * relocated to this package): the purchased product and its purchase token.
 */
public class PurchaseData {

    /**
     * Only two of the library's fields are here; orderId, purchaseTime and the rest are not.
     */
    public String productId;
    public String purchaseToken;

    PurchaseData(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
