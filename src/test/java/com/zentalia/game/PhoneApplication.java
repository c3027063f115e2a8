package com.zentalia.game;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

/**
 * The application as a phone starts it: Android applies StrictMode's VM defaults for the app's target SDK
 * (the hidden StrictMode.initVmDefaults, from the app's own ApplicationInfo) before the app runs; Robolectric
 * leaves them off. robolectric.properties makes this the application of every test and of the start.
 */
public class PhoneApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            StrictMode.class.getMethod("initVmDefaults", ApplicationInfo.class).invoke(null, getApplicationInfo());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
