package com.zentalia.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.permission.PermissionHelper;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏的 Activity 基类: 建立 GL 视图 (onCreateView) 并设为内容, 把 Runnable 交给 GL 线程,
 * 并像 com.common.android.utils.BaseActivity 一样把 Activity 的回调转给 SDK.
 */
public abstract class GZCocos2dxActivity extends Cocos2dxActivity {
    private static final String TAG = "GZCocos2dxActivity";

    private Cocos2dxGLSurfaceView mGLSurfaceView = null;

    /** The game's GL view, made once in onCreate and set as the content. */
    public abstract Cocos2dxGLSurfaceView onCreateView();

    public abstract boolean getDebugMode();

    public abstract boolean enableEvent();

    public abstract int getPlatformCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);

        AdsTools.registerContextForBanner(this);
        AdsTools.registerContextForRect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsTools.unRegisterContextForBanner(this);
        AdsTools.unRegisterContextForRect(this);
        // the SDK lives as long as its host: released here, so a later start in the same process can init it again
        MkSDK.destroy();
    }

    public Context getContext() {
        return this;
    }

    /** Hands r to the GL thread: run later, in order; safe from any thread. */
    public void runOnGLThread(Runnable r) {
        if (mGLSurfaceView == null) {
            TLog.w(TAG, "runOnGLThread before the GL view exists, dropped");
            return;
        }
        mGLSurfaceView.queueEvent(r);
    }

    /** A plain message dialog (UI thread); nothing goes back to the game. */
    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TLog.d(TAG, "-----onRequestPermissionsResult-------");
        PermissionHelper.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.getInstance().checkPermissionsGranted(requestCode, resultCode, data);
        NetworkUtil.getInstance().handleActivityResult(requestCode, resultCode, data);
        MkSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NetworkUtil.getInstance().handleWindowFocusChanged(hasFocus);
    }
}
