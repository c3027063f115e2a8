package com.zentalia.game;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application as a phone starts it: Android applies StrictMode's VM defaults for the app's target SDK
 * (the hidden StrictMode.initVmDefaults, from the app's own ApplicationInfo) before the app runs; Robolectric
 * leaves them off. A phone's process also starts with no FileProvider roots cached; Robolectric gives each test
 * new folders in the same process, so the roots that an earlier test cached are dropped.
 * robolectric.properties makes this the application of every test and of the start.
 */
public class PhoneApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Both members are hidden, hence reflection; when either is absent the application
            // fails with IllegalStateException instead of running without these phone conditions.
            StrictMode.class.getMethod("initVmDefaults", ApplicationInfo.class).invoke(null, getApplicationInfo());
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
