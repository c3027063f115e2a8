package com.common.android.analyticscenter.utils;

/**
 * The kind of app the SDK runs in: 1 Android, 2 cocos2dx, 4 Unity3D
 * (the values of the {@code switch}es in MkSDK and InternalInterfaceManager).
 */
public class AppPlateform {

    /**
     * Powers of two, but the is* checks test equality, so a combined value matches none of them.
     */
    public static final int ANDROID = 1;
    public static final int COCOS2DX = 2;
    public static final int UNITY3D = 4;

    // Android until the platform is set, as MkSDK's own default.
    private static int plateform = ANDROID;

    public static int getPlateform() {
        return plateform;
    }

    public static void setPlateform(int plateform) {
        AppPlateform.plateform = plateform;
    }

    public static boolean isAndroid() {
        return plateform == ANDROID;
    }

    public static boolean isCocos2dx() {
        return plateform == COCOS2DX;
    }

    public static boolean isUnity3D() {
        return plateform == UNITY3D;
    }
}
