package com.common.android.ads.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.InternalInterfaceManager;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the ads part: meta-data and test-ads keys, device kind and sizes, network state, the app store,
 * and the activities registered to carry the banner strip and rect ads (held weakly).
 */
public class AdsTools {
    private static final String TAG = "AdsTools";

    /**
     * Held weakly so registered activities can still be collected. Cleared entries are dropped by
     * unregister. Each list is its own lock.
     */
    private static final List<WeakReference<Context>> sBannerContexts = new ArrayList<>();
    private static final List<WeakReference<Context>> sRectContexts = new ArrayList<>();
    /**
     * Cached weakly, and looked up again when the view is gone or detached.
     */
    private static WeakReference<Cocos2dxGLSurfaceView> sGLView;

    public static String getMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return InternalInterfaceManager.getMetaData(context, key);
    }

    /**
     * Test ads are on when the meta-data "TestAds" is true.
     */
    public static boolean isTestAds(Context context) {
        String value = getMetaData(context, Constants.TEST_ADS);
        // Only "true" in any case, or "1", turns test ads on. A missing key counts as off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The test ad info of a "TestAds_*" key, read from the meta-data of the same name
     * (a comma list of VENDOR-id).
     */
    public static String getTestAdsInfo(Context context, String key) {
        return getMetaData(context, key);
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Both LARGE and XLARGE count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The banner size for a tablet, {width, height} in dp: the widest standard banner that fits the screen.
     */
    public static int[] getAdjustBannerSize4Tablet(Context context) {
        // Returns null for a null context. For example, a 600 dp wide screen gets 468x60, and
        // anything under 468 dp gets 320x50.
        if (context == null) {
            return null;
        }
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        if (widthDp >= 728) {
            return new int[]{728, 90};
        } else if (widthDp >= 468) {
            return new int[]{468, 60};
        }
        return new int[]{320, 50};
    }

    /**
     * Uses the system density, so no context is needed: 50 dp is 150 px at density 3.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The class names of the app's activities, as declared in the manifest.
     */
    public static List<String> getActivitiesPkg() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        return CustomActivityManager.getActivitiesClass(context, context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the store page given by an ad's "click" event: a market:// or http(s) link, or else a package name.
     */
    public static void openAppStore(Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            TLog.w(TAG, "openAppStore: nothing to open");
            return;
        }
        String link = data.trim();
        if (!link.startsWith("market://") && !link.startsWith("http://") && !link.startsWith("https://")) {
            link = "market://details?id=" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no store or browser can open the link, this only logs.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TLog.e(TAG, "openAppStore: no activity for " + link);
        }
    }

    public static void registerContextForBanner(Context context) {
        register(sBannerContexts, context);
    }

    public static void unRegisterContextForBanner(Context context) {
        unregister(sBannerContexts, context);
    }

    public static void registerContextForRect(Context context) {
        register(sRectContexts, context);
    }

    public static void unRegisterContextForRect(Context context) {
        unregister(sRectContexts, context);
    }

    public static boolean isContextRegisteredForBanner(Activity activity) {
        return contains(sBannerContexts, activity);
    }

    public static boolean isContextRegisteredForRect(Activity activity) {
        return contains(sRectContexts, activity);
    }

    /**
     * A context already in the list, compared by identity, is not added twice.
     */
    private static void register(List<WeakReference<Context>> list, Context context) {
        if (context == null) {
            return;
        }
        synchronized (list) {
            if (!contains(list, context)) {
                list.add(new WeakReference<>(context));
            }
        }
    }

    /**
     * Also drops entries whose context was collected. A null context removes only those.
     */
    private static void unregister(List<WeakReference<Context>> list, Context context) {
        synchronized (list) {
            Iterator<WeakReference<Context>> it = list.iterator();
            while (it.hasNext()) {
                Context c = it.next().get();
                if (c == null || c == context) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Compares by identity; a null context is never found.
     */
    private static boolean contains(List<WeakReference<Context>> list, Context context) {
        if (context == null) {
            return false;
        }
        synchronized (list) {
            for (WeakReference<Context> ref : list) {
                if (ref.get() == context) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs r on the game engine's GL thread (the Cocos2dxGLSurfaceView in the main activity), where the
     * *AdsJni natives must be called; without a GL view (no cocos2dx activity) r runs at once on this thread.
     */
    public static void runOnGLThread(Runnable r) {
        // A cached view that is gone or has no window token is searched for again in the main
        // activity's view tree.
        Cocos2dxGLSurfaceView glView = sGLView != null ? sGLView.get() : null;
        if (glView == null || glView.getWindowToken() == null) {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            glView = activity != null ? findGLView(activity.getWindow().getDecorView()) : null;
            sGLView = glView != null ? new WeakReference<>(glView) : null;
        }
        if (glView != null) {
            // queueEvent runs r later on the GL thread. The fallback runs r at once on the calling
            // thread.
            glView.queueEvent(r);
        } else {
            r.run();
        }
    }

    /**
     * Searches depth first and returns the first match.
     */
    private static Cocos2dxGLSurfaceView findGLView(View view) {
        if (view instanceof Cocos2dxGLSurfaceView) {
            return (Cocos2dxGLSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Cocos2dxGLSurfaceView found = findGLView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
