// Stand-in for the in-app billing helper. The store's billing service is not here, so it answers
// unpaid: setup succeeds, the inventory holds no purchase and a purchase flow fails. Only a test's
// own call to setTestPurchase makes a SKU owned; no key, setting or start does.
package com.telvaza.calm.music.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static String testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean asyncInProgress = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the SKU that the store reports as bought, or null for none.
     */
    public static void setTestPurchase(String sku) {
        testPurchase = sku;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up.");
        asyncInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                Inventory inventory = new Inventory();
                if (testPurchase != null) inventory.addPurchase(new Purchase(testPurchase));
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sku.equals(testPurchase)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service."), null);
                }
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        setupDone = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
