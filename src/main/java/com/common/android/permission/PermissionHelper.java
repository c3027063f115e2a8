/*
 * Runs one runtime-permission request at a time, keeping it in the helper's pending fields until
 * finish clears them and calls the listener's granted or denied method. requestPermissionWithText
 * answers at once when the input is missing or every permission is already held. Otherwise it
 * stores the request and, on the UI thread, shows either the rationale dialog or the system
 * request. notifyPermissionsChange then finishes the request, or first offers the app's settings
 * page; the return from that page reaches checkPermissionsGranted, which re-checks the permissions
 * and finishes. getAccounts stands apart and reads the device's Google accounts.
 */
package com.common.android.permission;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.CustomActivityManager;

import java.lang.ref.WeakReference;

/**
 * 运行时权限: asks for runtime permissions, with a rationale dialog when the caller gives its own text.
 * The host activity forwards onRequestPermissionsResult to {@link #notifyPermissionsChange} and
 * onActivityResult to {@link #checkPermissionsGranted}, as BaseActivity does.
 * When a permission was denied for good ("don't ask again") and the caller gave its text, the user is
 * offered the app's settings page; the result is read on the return from it.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * notifyPermissionsChange receives no request code. So any result forwarded while a request is
     * pending is taken as that request's answer, whatever code it came with.
     */
    public static final int REQ_CODE_PERMISSION = 164;
    public static final int REQ_CODE_PERMISSION_SETTINGS = 165;

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static PermissionHelper instance;

    private Context context;
    private UnityMessageListener unityMessageListener;

    // the request in progress: one at a time
    private PermissionListener pendingListener;
    private String[] pendingPermissions;
    private String pendingTitle;
    private String pendingMsg;
    private WeakReference<Activity> pendingActivity;

    private PermissionHelper() {
    }

    /**
     * The helper is created on first use. After destroy, the next call builds a fresh helper with
     * no pending request.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /** The context for {@link #getAccounts()}; null uses the application's (CustomActivityManager). */
    public void setContext(Context context) {
        // Only the application context is kept, never the activity passed in.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** Kept for Unity hosts; the results go to the request's own listener. */
    public void setUnityMessageListener(UnityMessageListener listener) {
        this.unityMessageListener = listener;
    }

    /** True when every permission is already granted, so there is nothing to ask. */
    public boolean isPermissionRationaleChecked(Activity activity, String... permissions) {
        // A null activity or array gives false. An empty array gives true, since the loop never
        // runs. For example, with two permissions where the second is not granted, the result is
        // false at the second.
        if (activity == null || permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions. With a title or message, a rationale dialog comes first (its cancel
     * counts as denied); with neither, the system's request shows at once.
     */
    public void requestPermissionWithText(final Activity activity, String title, String msg,
                                          PermissionListener listener, final String... permissions) {
        // Missing input ends the request as denied at once, and nothing is stored.
        if (activity == null || permissions == null || permissions.length == 0) {
            if (listener != null) {
                listener.onPermissionDenied();
            }
            return;
        }
        // When everything is already granted, the listener hears right away, with no dialog, and
        // the pending fields are left untouched.
        if (isPermissionRationaleChecked(activity, permissions)) {
            if (listener != null) {
                listener.onPermissionGranted(permissions);
            }
            return;
        }
        // These assignments overwrite any request still pending, whose listener then never gets a
        // callback.
        pendingListener = listener;
        pendingPermissions = permissions;
        pendingTitle = title;
        pendingMsg = msg;
        // A weak reference keeps the pending request from holding the activity alive. If the
        // activity is collected, deniedForGood gives false and checkPermissionsGranted finishes as
        // denied.
        pendingActivity = new WeakReference<>(activity);
        // ask may build a dialog, so it runs on the activity's UI thread, whichever thread called
        // this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ask(activity, permissions);
            }
        });
    }

    private void ask(final Activity activity, final String[] permissions) {
        if (hasCustomText()) {
            new AlertDialog.Builder(activity)
                    .setTitle(pendingTitle)
                    .setMessage(pendingMsg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, REQ_CODE_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the rationale ends the request as denied without ever
                            // showing the system request.
                            finish(false);
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQ_CODE_PERMISSION);
        }
    }

    /** From the host's onRequestPermissionsResult. */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // With nothing pending, for example after finish has run, a forwarded result is ignored.
        if (pendingListener == null && pendingPermissions == null) {
            return;
        }
        // Granted needs non-null arrays of equal, non-zero length with every result granted.
        // Results [GRANTED, DENIED] give false, and so do empty arrays, as from an interrupted
        // request.
        boolean granted = permissions != null && grantResults != null && permissions.length > 0
                && grantResults.length == permissions.length;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        TLog.d(TAG, "permissions result, granted = " + granted);
        // The settings dialog is offered only when the request was denied, custom text was given,
        // and some permission is now denied with no rationale to show. Returning without finish
        // keeps the pending state for the return from settings.
        if (!granted && permissions != null && permissions.length > 0 && hasCustomText() && deniedForGood()) {
            offerSettings();
            return;
        }
        finish(granted);
    }

    /** From the host's onActivityResult: the return from the app's settings page. */
    public void checkPermissionsGranted(int requestCode, int resultCode, Intent data) {
        // Only the return from the settings page matters, and only while a request is pending;
        // other activity results pass through untouched.
        if (requestCode != REQ_CODE_PERMISSION_SETTINGS || pendingPermissions == null) {
            return;
        }
        Activity activity = pendingActivity == null ? null : pendingActivity.get();
        // resultCode and data are not used. The outcome is read again from the permissions
        // themselves, and it is granted only if the activity still exists and holds every pending
        // permission.
        finish(activity != null && isPermissionRationaleChecked(activity, pendingPermissions));
    }

    /** The Google accounts on the device; null when they cannot be read. */
    public Account[] getAccounts() {
        Context ctx = context != null ? context : CustomActivityManager.getInstance().getApplicationContext();
        if (ctx == null) {
            return null;
        }
        try {
            // Reading accounts can throw SecurityException, which gives null here. Callers must
            // therefore handle null as well as an empty array.
            return AccountManager.get(ctx).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        } catch (SecurityException e) {
            TLog.w(TAG, "no permission to read the accounts: " + e);
            return null;
        }
    }

    private boolean hasCustomText() {
        return !TextUtils.isEmpty(pendingTitle) || !TextUtils.isEmpty(pendingMsg);
    }

    private boolean deniedForGood() {
        Activity activity = pendingActivity == null ? null : pendingActivity.get();
        if (activity == null) {
            return false;
        }
        // A permission that is not granted and for which shouldShowRequestPermissionRationale is
        // false counts as denied for good. One such permission is enough.
        for (String p : pendingPermissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    private void offerSettings() {
        // The activity is live here, because deniedForGood gave true only after reading it from
        // this reference.
        final Activity activity = pendingActivity.get();
        new AlertDialog.Builder(activity)
                .setTitle(pendingTitle)
                .setMessage(pendingMsg)
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        try {
                            // startActivityForResult with 165 routes the return to
                            // checkPermissionsGranted through the host's onActivityResult. If no
                            // settings page can be opened, the request ends as denied.
                            activity.startActivityForResult(intent, REQ_CODE_PERMISSION_SETTINGS);
                        } catch (Exception e) {
                            TLog.e(TAG, "no settings page: " + e);
                            finish(false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(false);
                    }
                })
                .create()
                .show();
    }

    private void finish(boolean granted) {
        // The fields are copied and cleared before the callback, so a listener that starts a new
        // request from inside its callback does not have that request wiped.
        PermissionListener listener = pendingListener;
        String[] permissions = pendingPermissions;
        pendingListener = null;
        pendingPermissions = null;
        pendingTitle = null;
        pendingMsg = null;
        pendingActivity = null;
        // With no listener, the request is still cleared and simply ends silently.
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onPermissionGranted(permissions);
        } else {
            listener.onPermissionDenied();
        }
    }
}
