package com.common.android.iap;

/**
 * Hears the end of the billing set-up, once.
 */
public interface OnIabSetupFinishedListener {

    void onIabSetupFinished(IabResult result);
}
