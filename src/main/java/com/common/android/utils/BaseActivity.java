/*
 * Base activity that ties each instance's lifetime to the ad banner and rect registries and
 * forwards framework callbacks to shared singletons. Analytics events from app and ad code go to
 * AnalyticsCenter. Permission results go to PermissionHelper; activity results go to
 * PermissionHelper, NetworkUtil and MkSDK in that order; focus changes go to NetworkUtil.
 */
package com.common.android.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.listener.AnalyticsListener;
import com.common.android.permission.PermissionHelper;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements AnalyticsListener, AdsAnalyticsListener{
    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister calls in onDestroy; a subclass overriding either method must
        // call super to keep them balanced.
        AdsTools.registerContextForBanner(this);
        AdsTools.registerContextForRect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdsTools.unRegisterContextForBanner(this);
        AdsTools.unRegisterContextForRect(this);
    }

    /**
     * send event
     */
    @Override
    public void onAnalytics(final String category, final String action) {
        AnalyticsCenter.getInstace().sendEvent(category, action);
    }

    @Override
    public void onAnalytics(final String category, final String action, final String label, final long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    @Override
    public void onAdsAnalytics(HashMap<String, Object> params) {
        // Null or empty maps send nothing. Otherwise Category, Action and Label must all be
        // present and non-null, or toString throws. The value is fixed at -1L.
        if (null != params && !params.isEmpty()) {
            String category = params.get("Category").toString();
            String action = params.get("Action").toString();
            String label = params.get("Label").toString();
            AnalyticsCenter.getInstace().sendEvent(category, action, label, -1L);
        }
    }

    /**
     * permission request callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TLog.d(TAG, "-----onRequestPermissionsResult-------");
        // Runs after the framework's own handling and passes on the raw permission and result
        // arrays.
        PermissionHelper.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    //对plugin的代理方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to all three handlers without any filtering by requestCode here.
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
