/*
 * Drives PermissionHelper's request for the accounts permission in the running game and records
 * what reaches its PermissionListener. A request with text first shows a rationale dialog. Only
 * after its positive button does the activity ask the system. answer() plays the system's part: it
 * reads the request Robolectric recorded, grants it in the app's shadow when asked to, and passes
 * the result to the activity's onRequestPermissionsResult. The listener appends every outcome to
 * one list, so each test checks all callbacks and their order at once.
 */
package com.common.android.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.common.android.R;
import com.common.android.system.GameStarted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permission requests through PermissionHelper, the results through the host activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest extends GameStarted {
    /**
     * The single permission every test asks for. answer() fails if the recorded request differs
     * from it.
     */
    private static final String[] ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};

    /**
     * JUnit builds a new instance for each test, so this list starts empty each time.
     */
    private final List<String> results = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override public void onPermissionGranted(String... permissions) { results.add("granted " + Arrays.toString(permissions)); }
        @Override public void onPermissionDenied() { results.add("denied"); }
    };

    private void request(String title, String msg) {
        // Goes through the shared helper singleton with the game's activity. The title and message
        // decide whether a rationale dialog appears first.
        PermissionHelper.getInstance().requestPermissionWithText(activity, title, msg, listener, ACCOUNTS);
    }

    /** The system's answer, as Android delivers it to the activity. */
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Confirms the helper asked for exactly this permission array before a result is delivered
        // for it.
        assertEquals(Arrays.asList(ACCOUNTS), Arrays.asList(asked.requestedPermissions));
        if (grant) {
            // Granting in the shadow before delivering the result keeps the permission state in
            // line with the result code, in case the helper checks it again.
            shadowOf(app).grantPermissions(ACCOUNTS);
        }
        // Delivered through the activity, so the helper receives the result by the same route as
        // on a device.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void customTextFirstThenGranted() {
        request(activity.getString(R.string.permission_custom_title), activity.getString(R.string.permission_custom_msg));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_custom_msg), shadowOf(rationale).getMessage());
        // While the rationale is up, no system request has been made yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The request is posted, so the looper must run before answer() can find it.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(true);
        assertEquals("[granted [android.permission.GET_ACCOUNTS]]", results.toString());
    }

    @Test
    public void noTextAsksAtOnceAndDeniedReachesTheListener() {
        // Null title and message skip the rationale and ask the system at once.
        request(null, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer(false);
        assertEquals("[denied]", results.toString());
    }

    @Test
    public void deniedForGoodOffersSettingsAndReadsTheReturn() {
        request("Title", "Why");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(false); // and "don't ask again": no rationale to show any more
        // A denial that leaves no rationale to show does not call the listener. It shows a second
        // dialog offering the settings page.
        assertEquals("[]", results.toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings page is opened for a result, so the helper hears back when the user
        // returns.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(app).grantPermissions(ACCOUNTS);
        // The user granted the permission in settings and came back with RESULT_CANCELED, yet the
        // listener reports granted. The helper reads the permission state on return rather than
        // the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[granted [android.permission.GET_ACCOUNTS]]", results.toString());
    }

    @Test
    public void alreadyGrantedAnswersAtOnceAndGoogleAccountsAreRead() {
        // An existing grant makes the request answer synchronously, with no dialog and no system
        // request.
        shadowOf(app).grantPermissions(ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@gmail.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("other", "com.example"));
        request("Title", "Why");
        assertEquals("[granted [android.permission.GET_ACCOUNTS]]", results.toString());
        // getAccounts keeps only the com.google account and drops the other type.
        assertEquals("[Account {name=player@gmail.com, type=com.google}]",
                Arrays.toString(PermissionHelper.getInstance().getAccounts()));
    }
}
