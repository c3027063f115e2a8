package com.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;

/**
 * Small static helpers of the SDK.
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * The app's debug switch: meta-data {@code DebugMode}. False without a context (production paths).
     */
    public static boolean isDebug(Context context) {
        if (context == null) {
            return false;
        }
        return MkSDK.getDebugMode(context);
    }

    /**
     * Whether Google Play services is installed on the device (the SDK's native environment needs it).
     */
    public static boolean checkPlayServices(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Only presence counts: neither the version nor whether the package is enabled is
            // checked.
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.w(TAG, "Google Play services is not installed on this device");
            return false;
        }
    }

    public static String getMetaData(Context context, String key) {
        return InternalInterfaceManager.getMetaData(context, key);
    }

    /**
     * Makes a value (e.g. Build.MODEL) safe for a URL query: every character other than a letter, a digit,
     * '.', '-' or '_' becomes '_'.
     */
    public static String replaceSpecialSign(String value) {
        if (value == null) {
            return "";
        }
        // Trimmed first, so edge spaces vanish instead of turning into '_'. " Galaxy S10+ "
        // becomes "Galaxy_S10_". Non-ASCII letters are replaced as well.
        return value.trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
