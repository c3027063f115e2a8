package com.common.android.permission;

/**
 * Result of a runtime permission request made through {@link PermissionHelper}.
 */
public interface PermissionListener {

    void onPermissionGranted(String... permissions);

    void onPermissionDenied();
}
