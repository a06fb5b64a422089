package com.veltera.mangatoonreader.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Client of Google Play's in-app billing service. That service isn't on this host, so setup
 * reports billing unavailable and every purchase, query and consume ends in that failure, unpaid.
 * Each call answers its listener before returning.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] RESPONSE_DESCS = {
            "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"
    };

    /**
     * @param base64PublicKey the app's key, which verifies purchases; none arrive here.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Text of a billing response code, e.g. 3 gives "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        if (code < 0 || code >= RESPONSE_DESCS.length) {
            return code + ":Unknown";
        }
        return code + ":" + RESPONSE_DESCS[code];
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    /**
     * @return whether the result belonged to a purchase flow; none is ever waiting here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers with an empty inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(unavailable(), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, unavailable());
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an asynchronous operation is asked for while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
