// Stand-in for the anjlab in-app billing library, which cannot be had here: billing initialises,
// then answers unpaid; no subscription ever completes unless a test records one first.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String signature;
    public final PurchaseData purchaseData;

    PurchaseInfo(String signature, PurchaseData purchaseData) {
        this.signature = signature;
        this.purchaseData = purchaseData;
    }
}
