// Stand-in for the anjlab in-app billing library, which cannot be had here: billing initialises,
// then answers unpaid; no subscription ever completes unless a test records one first.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public String orderId;
    public Date purchaseTime;
}
