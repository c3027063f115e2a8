package com.common.android.iap;

/**
 * The billing listener of a plain Android app, handed to {@link SSCIAPHelper#setAndroidIapListener}.
 * It is only passed along, and no purchase flow is part of this build, so it declares no members.
 */
public interface AndroidIAPListener {
}
