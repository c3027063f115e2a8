/*
 * Opens the more-games web page in InnerWebViewActivity. The first getInstance call with a
 * non-null context creates the single instance, which holds the app context and the store code.
 * getMoreGamesUrl builds the address from the Bundle_Id meta-data, the locale's language, the
 * device id, the model, the OS version and the app version. show starts the page from the top
 * activity when there is one, or else as a new task from the app context. Its listener learns only
 * whether the activity could be started, not whether the page loaded.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.UDID;
import com.common.android.utils.Utils;
import com.common.android.view.InnerWebViewActivity;

/**
 * 导流 (more games): the studio's cross-promotion page, shown in {@link InnerWebViewActivity}.
 * The page's address is built as Helper.getMoreGamesURL builds it, plus the store code.
 */
public class MoreGames {
    private static final String TAG = "MoreGames";

    /**
     * Once it is set, getInstance calls with another context or store code return this instance
     * unchanged.
     */
    private static MoreGames instance;

    private final Context context;
    private final int storeCode;
    private UnityMessageListener unityMessageListener;

    /** Told whether the page could be opened. */
    public interface OnShowListener {
        void onShow(boolean shown);
    }

    private MoreGames(Context context, int storeCode) {
        // Keeps the application context, so the static instance holds no activity. It falls back
        // to the given context only if that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storeCode = storeCode;
    }

    public static MoreGames getInstance(Context context, int storeCode) {
        // With a null context and no instance yet, the result is null.
        if (instance == null && context != null) {
            instance = new MoreGames(context, storeCode);
        }
        return instance;
    }

    /**
     * Creates the instance on first use, with the store code of the meta-data {@code PlatformCode}:
     * on cocos2dx it is otherwise made only once the network is ready (MoreGamesJni.setup).
     */
    public static MoreGames getInstance(Context context) {
        if (instance == null && context != null) {
            // On the first call, the store code is read from the PlatformCode meta-data.
            instance = new MoreGames(context, MkSDK.getPlatformCode(context));
        }
        return instance;
    }

    public static MoreGames getInstance() {
        // Null until a context-taking getInstance has run, and again after destroy.
        return instance;
    }

    public void destroy() {
        unityMessageListener = null;
        // Clears the static, so the next getInstance builds a fresh instance, maybe with another
        // store code. References already handed out still work.
        instance = null;
    }

    public void setUnityMessageListener(UnityMessageListener listener) {
        this.unityMessageListener = listener;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * Opens the more-games page. MGAT_BOUNCE zooms the page in from the middle of the top activity.
     */
    public void show(int animation, OnShowListener listener) {
        String url = getMoreGamesUrl();
        boolean shown = false;
        // A null address means show reports false and starts nothing.
        if (url != null) {
            Intent intent = new Intent();
            intent.putExtra(InnerWebViewActivity.KEY_URL, url);
            // Starting from the top activity puts the page in that activity's task and lets it
            // animate.
            Activity activity = CustomActivityManager.getInstance().getTopActivity();
            try {
                if (activity != null) {
                    intent.setClass(activity, InnerWebViewActivity.class);
                    // Stays null for every other animation value, which means the default
                    // transition.
                    Bundle options = null;
                    View decor = activity.getWindow().getDecorView();
                    // Callers pass an int, so it is matched against the enum's ordinal. The zoom
                    // starts from a 0×0 rectangle at the centre: a 1080×1920 decor view gives
                    // (540, 960).
                    if (animation == MoreGameAnimation.MGAT_BOUNCE.ordinal()) {
                        options = ActivityOptions.makeScaleUpAnimation(decor, decor.getWidth() / 2,
                                decor.getHeight() / 2, 0, 0).toBundle();
                    }
                    activity.startActivity(intent, options);
                } else {
                    intent.setClass(context, InnerWebViewActivity.class);
                    // The application context is not an activity, so it needs NEW_TASK; without it
                    // startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // Set only after startActivity returns. An exception, such as an activity that is
                // not declared, leaves it false.
                shown = true;
            } catch (Exception e) {
                TLog.e(TAG, "cannot open more games: " + e);
            }
        }
        if (listener != null) {
            listener.onShow(shown);
        }
    }

    /**
     * https://services.&lt;b&gt;.&lt;a&gt;/more/&lt;c&gt;/&lt;lang&gt;/&lt;udid&gt;/?model=..&amp;sysVer=..&amp;bundleVer=..&amp;bundleID=..&amp;platform=..
     * from the meta-data Bundle_Id = a.b.c; null when Bundle_Id is missing or not of that form.
     */
    public String getMoreGamesUrl() {
        String bundleId = InternalInterfaceManager.getMetaData(context, "Bundle_Id");
        if (bundleId == null) {
            return null;
        }
        String baseURL;
        String gameId;
        try {
            baseURL = String.format("https://services.%s.%s",
                    bundleId.substring(bundleId.indexOf(".") + 1, bundleId.lastIndexOf(".")),
                    bundleId.substring(0, bundleId.indexOf(".")));
            gameId = bundleId.substring(bundleId.lastIndexOf(".") + 1);
        } catch (Exception e) {
            TLog.e(TAG, "Bundle_Id " + bundleId + ": " + e);
            return null;
        }
        // Only the language code (such as "en") is used, without the country.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String udid = UDID.getUDID(context);
        String model = Utils.replaceSpecialSign(Build.MODEL);
        String sysVer = Build.VERSION.RELEASE;
        String bundleVer;
        try {
            // The app's own version name. Failing to look up its own package ends with no address.
            bundleVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(TAG, "no package info: " + e);
            return null;
        }
        // The store code goes in as a decimal number through %d. The other parts are inserted as
        // they are.
        String url = String.format("%s/more/%s/%s/%s/?model=%s&sysVer=%s&bundleVer=%s&bundleID=%s&platform=%d",
                baseURL, gameId, language, udid, model, sysVer, bundleVer, bundleId, storeCode);
        TLog.d(TAG, url);
        return url;
    }
}
