package com.common.android.moregame;

import android.content.Context;

/**
 * cocos2dx 导流: makes the more-games page ready (MkSDK, once the network is ready) and registers it
 * with the game.
 */
public class MoreGamesJni {

    private static MoreGamesJni instance;

    private MoreGamesJni() {
    }

    /** Each SDK start (after MkSDK.destroy too) tells the game again; the registration is idempotent. */
    public static MoreGamesJni setup(Context context, int storeCode) {
        MoreGames.getInstance(context, storeCode);
        if (instance == null) {
            instance = new MoreGamesJni();
        }
        nativeInit(storeCode);
        return instance;
    }

    private static native void nativeInit(int storeCode);
}
