package com.common.android.permission;

/**
 * cocos2dx 权限桥: registers the permission helper with the game (MkSDK.setupNativeEnvironment, on each
 * SDK start; the registration is idempotent).
 */
public class PermissionJNI {

    public static void setup() {
        PermissionHelper.getInstance();
        nativeInit();
    }

    private static native void nativeInit();
}
