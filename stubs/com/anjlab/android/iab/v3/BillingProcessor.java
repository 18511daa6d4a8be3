// Stand-in for the anjlab in-app billing library, which cannot be had here: billing initialises,
// then answers unpaid; no subscription ever completes unless a test records one first.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Set only by recordPurchaseForTest; the app never sets it.
    private static String recordedProductId;

    private final IBillingHandler eventHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String subscribedProductId;
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.eventHandler = handler;
    }

    // For tests only: the next subscribe call for productId completes with a purchase.
    public static void recordPurchaseForTest(String productId) {
        recordedProductId = productId;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onBillingInitialized();
            }
        });
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    public boolean isSubscribed(String productId) {
        return productId.equals(subscribedProductId);
    }

    // Answers on the main looper, as the library does once the store replies.
    public boolean subscribe(Activity activity, final String productId) {
        if (!productId.equals(recordedProductId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            new IllegalStateException("Billing is not available"));
                }
            });
            return false;
        }
        recordedProductId = null;
        subscribedProductId = productId;
        final PurchaseData purchaseData = new PurchaseData();
        purchaseData.orderId = "test-order";
        purchaseData.purchaseTime = new Date();
        post(new Runnable() {
            @Override
            public void run() {
                eventHandler.onProductPurchased(productId, new PurchaseInfo("test-signature", purchaseData));
            }
        });
        return true;
    }

    public void release() {
        released = true;
    }

    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.run();
                }
            }
        });
    }
}
