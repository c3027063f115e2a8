package com.common.android.iap;

/**
 * The billing listener of a plain Android app, handed to {@link SSCIAPHelper#setAndroidIapListener}.
 * Its members are not settled by the code (it is only passed along, and no purchase flow is part of this build),
 * so it declares none.
 */
public interface AndroidIAPListener {
}
