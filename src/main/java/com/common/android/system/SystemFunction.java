/*
 * Gathers the device services the game calls: store and browser links, mail, dialogs, toasts, a
 * loading view, device values and asset listing. It keeps the rated flag in SharedPreferences and
 * the network-ready flag in memory. A single instance is built by setup from the application
 * context and lives until destroy. Calls may come from the game's thread, so anything that touches
 * the UI goes through runOnUiThread. Dialogs are built on the activity that getActivity finds (the
 * top activity, else the main one), because a dialog needs an activity window.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.newsblast.NewsBlast;
import com.common.android.utils.CustomActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统功能: the system services behind InternalInterfaceManager (rate us, store page, browser, mail,
 * dialogs, toasts, device values, media scan, assets, network dialog and settings, loading view,
 * the "network ready" state and its message to the cocos2dx game).
 * Created only by {@link #setup(Context, int)}; {@link #getInstance()} is null before that.
 */
public class SystemFunction {
    private static final String TAG = "SystemFunction";

    /**
     * The preferences file and key keep the rated flag across restarts.
     */
    private static final String PREF_NAME = "SystemFunction";
    private static final String KEY_RATED = "isRated";

    private static SystemFunction instance;

    /**
     * The application context is held because the static singleton outlives activities. It serves
     * intents, toasts and resources, but not dialogs.
     */
    private final Context context;
    private final int storeCode;
    /**
     * Tied to the main looper: runOnUiThread posts here when called from any other thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // rateUs() shows the rate-us dialog; false goes straight to the store page (the default is the dialog)
    private boolean needRateUsDlg = true;
    /**
     * Only stored and read back. notifyNetworkIsReady does not change it; setNetworkIsReady must
     * be called for that.
     */
    private boolean networkIsReady = false;

    /**
     * Both dialog fields are read and written only inside runOnUiThread runnables, so they are
     * touched on the main thread alone.
     */
    private AlertDialog rateUsDialog;
    private ProgressDialog loadingView;

    private SystemFunction(Context context, int storeCode) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storeCode = storeCode;
    }

    /**
     * The first call wins: later calls return the existing instance, and their context and
     * storeCode are ignored.
     */
    public static SystemFunction setup(Context context, int storeCode) {
        if (instance == null) {
            instance = new SystemFunction(context, storeCode);
        }
        return instance;
    }

    public static SystemFunction getInstance() {
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            // Off the main thread these two only post their work. The posted runnables hold the
            // old object, so the dialogs still close after instance is set to null below.
            instance.dismissRateUs();
            instance.closeLoadingView();
        }
        instance = null;
    }

    /** cocos2dx: registers this object with the game, which calls the members above by JNI. */
    public void initNativeEnv() {
        nativeInit();
    }

    /** cocos2dx: tells the game that the network is ready (MkSDK, after the network check and remote config). */
    public void notifyNetworkIsReady() {
        nativeNotifyNetworkIsReady();
    }

    private native void nativeInit();

    private native void nativeNotifyNetworkIsReady();

    // ---------------------------------------------------------------- news

    public void newsBlast() {
        if (NewsBlast.getInstance() != null) {
            NewsBlast.getInstance().show();
        }
    }

    // ---------------------------------------------------------------- rate us

    public void setNeedRateUsDlg(boolean bNeedRateUsDlg) {
        this.needRateUsDlg = bNeedRateUsDlg;
    }

    public void rateUs() {
        // With the dialog turned off, the app is marked rated as soon as the store page is
        // requested, with no confirmation from the user.
        if (!needRateUsDlg) {
            setRated();
            go2MarketDetail(context.getPackageName());
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            TLog.w(TAG, "rateUs: no activity to show the dialog");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second rateUs while the dialog is showing does nothing, so dialogs do not
                // stack.
                if (rateUsDialog != null && rateUsDialog.isShowing()) {
                    return;
                }
                rateUsDialog = new AlertDialog.Builder(activity)
                        .setTitle("Rate Us")
                        .setMessage("If you enjoy this game, please take a moment to rate it. Thanks for your support!")
                        .setCancelable(true)
                        .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only "Rate Now" sets the flag; "Later" or cancelling leaves
                                // isRate false, so rateUs can be offered again.
                                setRated();
                                go2MarketDetail(context.getPackageName());
                            }
                        })
                        .setNegativeButton("Later", null)
                        .create();
                rateUsDialog.show();
            }
        });
    }

    public void dismissRateUs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rateUsDialog != null && rateUsDialog.isShowing()) {
                    rateUsDialog.dismiss();
                }
                // The field is always cleared, so the next rateUs builds a new dialog on the
                // activity current at that time.
                rateUsDialog = null;
            }
        });
    }

    public boolean isRate() {
        // Defaults to false when the flag was never written.
        return getPrefs().getBoolean(KEY_RATED, false);
    }

    private void setRated() {
        // apply writes to disk in the background, but the in-memory value that isRate reads is
        // updated at once.
        getPrefs().edit().putBoolean(KEY_RATED, true).apply();
    }

    /**
     * The app's page in the store; the web page when no store app takes it (as Helper.openAppMarket).
     * Only Google Play (store code 32) has its links in this tree; other codes use them too.
     */
    public void go2MarketDetail(String pkgName) {
        TLog.d(TAG, "go2MarketDetail " + pkgName + ", store " + storeCode);
        // The market: scheme opens an installed store app. NEW_TASK is required because the intent
        // is started from the application context.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            openUrl("http://play.google.com/store/apps/details?id=" + pkgName);
        }
    }

    // ---------------------------------------------------------------- browser, mail

    public void openUrl(String url) {
        TLog.d(TAG, "openUrl " + url);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The failure is shown to the user; no dialog appears when there is no activity.
            popAlertDialog("Failed to open URL: " + url);
        }
    }

    public void sendMailByIntent(String mailAddr, String subject) {
        // ACTION_SENDTO with a mailto: Uri limits the choice to mail apps; the address is also put
        // in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailAddr));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddr});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startChooser(intent, "Send mail");
    }

    /** Mail with a picture from the app's assets: the asset is copied out so that the mail app can read it. */
    public void sendEmailAndAssetPic(String emailAddr, String emailSubject, String fileName) {
        // The copy is named by the asset's last path segment: asset "images/pic.png" becomes
        // "pic.png" in the external cache dir, or in the internal cache when the external one is
        // null.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, new File(fileName).getName());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(fileName);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8 * 1024];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            TLog.e(TAG, "sendEmailAndAssetPic: cannot copy asset " + fileName + ": " + e);
            // A failed copy does not stop the mail: with a null picture it is sent as a plain
            // message.
            out = null;
        } finally {
            close(is);
            close(os);
        }
        sendMailWithPic(emailAddr, emailSubject, out);
    }

    public void sendEmailAndFilePic(String emailAddr, String emailSubject, String filePathName) {
        File file = filePathName == null ? null : new File(filePathName);
        // A null path, or a path that is not a regular file, also gives a mail without a picture.
        if (file != null && !file.isFile()) {
            TLog.e(TAG, "sendEmailAndFilePic: no file " + filePathName);
            file = null;
        }
        sendMailWithPic(emailAddr, emailSubject, file);
    }

    private void sendMailWithPic(String addr, String subject, File pic) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(pic != null ? "image/*" : "message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (pic != null) {
            // a content Uri of the app's FileProvider, as Share shares its files
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pic));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startChooser(intent, "Send mail");
    }

    private void startChooser(Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK is required because the chooser is started from the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            TLog.e(TAG, "no app for " + intent + ": " + e);
        }
    }

    // ---------------------------------------------------------------- dialogs, toast, loading

    public void popAlertDialog(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            TLog.w(TAG, "popAlertDialog: no activity for " + msg);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on each call and kept in no field; OK only closes it.
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    public void makeToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so a toast needs no activity and works even when
                // getActivity would return null.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoadingView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open loading view is kept as it is, so NetworkUtil's check, which shows and
                // then closes it, never opens two.
                if (loadingView != null && loadingView.isShowing()) {
                    return;
                }
                loadingView = new ProgressDialog(activity);
                loadingView.setMessage("Loading...");
                // It cannot be cancelled by the user; only closeLoadingView or destroy removes it.
                loadingView.setCancelable(false);
                loadingView.show();
            }
        });
    }

    public void closeLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                loadingView = null;
            }
        });
    }

    // ---------------------------------------------------------------- network

    public boolean checkNetworkAvailable() {
        return AdsTools.isNetworkAvailable(context);
    }

    public void showNetworkAlertDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Network unavailable")
                        .setMessage("Please check your network connection and try again.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goNetworkSettingDirectly();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
            }
        });
    }

    public void goNetworkSettingDirectly() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TLog.e(TAG, "goNetworkSettingDirectly: " + e);
        }
    }

    public void setNetworkIsReady(boolean isReady) {
        // A plain flag for the game to read through isNetworkIsReady; nothing else happens on a
        // change.
        this.networkIsReady = isReady;
    }

    public boolean isNetworkIsReady() {
        return networkIsReady;
    }

    // ---------------------------------------------------------------- device

    public String getSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Returns null unless external storage is mounted read-write.
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean isTablet() {
        return AdsTools.isTablet(context);
    }

    public float densityScale() {
        // The display's scale against 160 dpi: a 480 dpi screen gives 3.0.
        return context.getResources().getDisplayMetrics().density;
    }

    /** The entries directly under an assets folder; -1 when it cannot be read. */
    public int listAssetFiles(String path) {
        try {
            // A null path lists the assets root (""); only entries directly under the folder are
            // counted, not their contents. A folder with three files returns 3.
            String[] files = context.getAssets().list(path == null ? "" : path);
            return files == null ? 0 : files.length;
        } catch (IOException e) {
            TLog.e(TAG, "listAssetFiles " + path + ": " + e);
            return -1;
        }
    }

    /** Media scan of a saved file, so that it shows in the gallery. */
    public void refreshDCIM(String fileName) {
        if (fileName == null) {
            return;
        }
        // With no MIME types given, the scanner infers the type from the file extension; no
        // completion callback is set.
        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);
    }

    /**
     * The game ends its session: its activity is closed. The analytics session
     * has no end member, so this ends the app's session.
     */
    public void endSession() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish runs on the UI thread; the app exits only if no other activity remains on
                // the stack.
                activity.finish();
            }
        });
    }

    public boolean isResumedFromInAppActivity() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        return activity != null && CustomActivityManager.getInstance().resumeFromInAppActivity(activity);
    }

    // ---------------------------------------------------------------- helpers

    private Activity getActivity() {
        // May still return null when CustomActivityManager knows no activity; each caller checks
        // that and returns.
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            activity = CustomActivityManager.getInstance().getMainActivity();
        }
        return activity;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void runOnUiThread(Runnable r) {
        // On the main thread the work runs at once, so the caller sees its effect on return; from
        // other threads it runs later, in the order posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close failures are ignored: the copy has already finished or failed by then.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
