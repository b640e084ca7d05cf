// Stand-in for the Play billing helper (a billing service that is not rebuilt): every purchase flow ends unpaid.
package com.garrono.application.inappbilling;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts no billing screen: a purchase flow answers its listener at once with a failed result and
 * grants nothing. Only a test's own call to {@link #payNextPurchase()} makes the next flow answer
 * paid.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private boolean mPayNext;

    /** For tests only: the next purchase flow answers paid. */
    public void payNextPurchase() {
        mPayNext = true;
    }

    /**
     * The listener is called inside this call, with no setup check and no billing screen, unlike
     * the Play billing helper, which answers later from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (mPayNext) {
            mPayNext = false;
            listener.onIabPurchaseFinished(new IabResult(true, "Paid"), new Purchase(sku, extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(false, "Billing unavailable: not paid"), null);
        }
    }

    /** No billing screen is ever started, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
