package com.inapp.android.billing.processor;

/** Stand-in for the in-app billing library's PurchaseInfo: the data of one purchase. */
public class PurchaseInfo {

    /**
     * The library's responseData and signature fields are not here.
     */
    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
