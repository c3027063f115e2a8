/*
 * Tracks the app's activities in a process-wide singleton. setApplication registers lifecycle
 * callbacks; after that, every resume updates topActivity and every pause records
 * lastActivityName. resumeFromInAppActivity compares that name with the manifest's activity list
 * to tell whether a resume came from another activity of the app. getApplicationContext falls back
 * from the application to the main activity and then the top activity, and destroy detaches the
 * callbacks and drops the instance.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.ads.tools.TLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomActivityManager {
    private static final String TAG = "CustomActivityManager";

    /**
     * Created by getInstance and cleared by destroy; the next getInstance then returns a fresh
     * instance with no application registered.
     */
    private static CustomActivityManager customActivityManager;

    /**
     * Weak references avoid keeping finished activities alive; get() returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> mainActivity;
    private Application mApplication;
    private WeakReference<Activity> topActivity;

    /**
     * Manifest activity names, loaded on the first resumeFromInAppActivity call and then cached;
     * destroy clears the list.
     */
    private List<String> inAppActivities = new ArrayList<>();
    private String lastActivityName;
    // 由 activity 生命周期更新 top / paused activity
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        // The activity being left pauses before the next one resumes, so when a resume arrives,
        // lastActivityName names the previous activity.
        public void onActivityResumed(Activity a) { setTopActivity(a); }
        public void onActivityPaused(Activity a) { setPausedActivity(a); }
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    };

    private CustomActivityManager() {
    }

    public static CustomActivityManager getInstance() {
        if (customActivityManager == null) {
            synchronized (CustomActivityManager.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (customActivityManager == null) {
                    customActivityManager = new CustomActivityManager();
                }
            }
        }

        return customActivityManager;
    }

    public Activity getTopActivity() {
        if (topActivity != null)
            return topActivity.get();
        else
            return null;
    }

    public void setTopActivity(Activity activity) {

        // A null activity would throw here.
        TLog.d(TAG,"current activity  name =====> " + activity.getLocalClassName());
        topActivity = new WeakReference<>(activity);
    }

    public void setPausedActivity(Activity activity) {
        lastActivityName = activity.getClass().getName();
        TLog.d(TAG, "current activity was changed,pre-activity name = " + lastActivityName);
    }


    public void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }


    public Activity getMainActivity() {
        if (mainActivity != null)
            return mainActivity.get();
        else
            return null;

    }

    /**
     * @param activity activity to compare
     * @return <code>true</code> if it is the registered main activity
     */
    public boolean isMainActivity(Activity activity) {

        // Compares by identity; returns false when no main activity was set.
        return mainActivity != null && mainActivity.get() == activity;
    }

    /**
     * Whether the last paused activity is another activity of this app.
     */
    public boolean resumeFromInAppActivity(Activity activity) {

         // An empty result leaves the list empty, so the manifest is queried again on the next
         // call.
         if(inAppActivities.isEmpty()){
            inAppActivities = getActivitiesClass(activity, activity.getPackageName());
         }

        List<String> comp = new ArrayList<>();

        if (!inAppActivities.isEmpty() && activity != null) {

            for (String ac : inAppActivities) {
                comp.add(ac);
            }

            // Removing the resuming activity's own name means a pause and resume of the same
            // activity gives false. For example, with list [A, B], resuming A after B paused gives
            // true; after A paused, it gives false.
            List<String> acts = new ArrayList<>();
            acts.add(activity.getClass().getName());
            comp.removeAll(acts);

            return !TextUtils.isEmpty(lastActivityName) ? comp.contains(lastActivityName) : false;
        }

        return false;
    }

    public String getLastActivityName(){
        return lastActivityName;
    }

    /**
     * Reads the declared activities with GET_ACTIVITIES and keeps names whose class loads and
     * extends Activity. Names that fail to load are logged and skipped, and an unknown package
     * yields an empty list.
     */
    public static final List<String> getActivitiesClass(Context context, String packageName) {
        List<String> components = new ArrayList<>();

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (pi.activities != null) {
                TLog.d(TAG, "Found " + pi.activities.length + " activity in the AndrodiManifest.xml");
                for (ActivityInfo ai : pi.activities) {
                    try {
                        Class<?> cls = Class.forName(ai.name);
                        if (android.app.Activity.class.isAssignableFrom(cls)) {
                            components.add(ai.name);
                            TLog.d(TAG, ai.name + "...OK");
                        }
                    } catch (ClassNotFoundException e) {
                        TLog.d(TAG, "Class Not Found:" + ai.name);
                    }
                }
                TLog.d(TAG,"Filter out, left " + components.size() + " activity," + Arrays.toString(components.toArray()));

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return components;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        // Unregistering from the previous application first stops callbacks arriving twice when
        // setApplication is called again; passing null simply detaches.
        if (mApplication != null) mApplication.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        this.mApplication = application;
        if (application != null) application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public Context getApplicationContext(){
        if(getApplication() != null){
            return getApplication().getApplicationContext();
        }else{
            if(getMainActivity() != null){
                return getMainActivity().getApplicationContext();
            }else{
                if(getTopActivity() != null){
                    return getTopActivity().getApplicationContext();
                }else{
                    return null;
                }
            }
        }
    }

    public static void destroy(){
        if(customActivityManager != null){
            // Clearing the cache and unregistering the callbacks lets a later instance start
            // without stale state.
            customActivityManager.inAppActivities.clear();
            if (customActivityManager.mApplication != null)
                customActivityManager.mApplication.unregisterActivityLifecycleCallbacks(customActivityManager.lifecycleCallbacks);
        }
        customActivityManager = null;
    }
}
