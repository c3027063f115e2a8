/*
 * Abstract base for interstitial ad providers. It holds the ad id, load and display flags, one
 * field per listener type, and a reload timer. Subclasses implement preload, show and isPreloaded.
 * This class provides the accessors and sends analytics to AdsAnalyticsListener as a map with
 * Category, Action and Label keys. It also schedules one-shot reloads that post a message chosen
 * by the caller to mReloadHandler. isAdsShowing is static, so every instance and subclass shares
 * it.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseInterstitial {
    public static final String APP_SIGNATURE = "Crosspromotion Signature";
	public static final String APP_ID_KEY = "Crosspromotion AppID";
	public static final String REWARD_APP_ID = "Rewarded AppID";
	public static final String REWARD_SIGNATURE = "Rewarded Signature";
    public static final String REWARD_ZONEID_PHONE = "Phone_Rewarded_Zoneid";
    public static final String REWARD_ZONEID_TABLET = "Tablet_Rewarded_Zoneid";

    public static final String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";
    public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";

    public static final String REWARD_PHONE = "Phone Rewarded";
    public static final String REWARD_TABLET = "Pad Rewarded";


    protected Context context;
    protected boolean isLoaded;
    protected String adId;
    protected boolean isDebug;

    protected boolean bLoading = false;
    protected boolean bWaittingLoaded = false;
    protected boolean isAutoShow;


    /**
     * Static, so a single flag is shared by every interstitial instance in the process.
     */
    protected static boolean isAdsShowing;
    protected AdsAnalyticsListener adsAnalyticsListener;
    protected InterstitialAdsListener interstitialAdsListener;
    protected CrosspromoAdsListener crosspromoAdsListener;
    protected RewardedAdsListener rewardedAdsListener;
    protected NativeAdsListener nativeAdsListener;
    protected AdsListener adsListener;

    protected Handler mReloadHandler = null;
    /**
     * 60 * 1000 = 60000 ms. The reload interval is 10 * 1000 = 10000 ms, twice the banner's 5000.
     */
    protected int mRefreshInterval = 60 * 1000;
    protected int mReloadInterval = 10 * 1000;

    protected Timer mTimer = null;

    protected int mLoadingCount = 0;
    public abstract void initInterstitial();
    public abstract void preload();


    public abstract boolean isAutoShow();

    public abstract void setAutoShow(boolean isAutoShow);

    public abstract boolean show();

    public abstract boolean isPreloaded();
    public abstract void onDestroy();
    public abstract void interruptRequests();
    public abstract void recoveryRequests();

    @Deprecated
    protected BaseInterstitial(Context context) {
		// Calls getApplicationContext unconditionally, so a null context throws
		// NullPointerException. An Activity passed in is not kept.
		this.context = context.getApplicationContext();
		isAutoShow = false;
		isLoaded = false;
		isDebug = false;
	}
	/**
	 * Leaves context null and starts with loaded, auto-show and debug all false.
	 */
	protected BaseInterstitial() {
		isAutoShow = false;
		isLoaded = false;
		isDebug = false;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public boolean isLoad() {
		return isLoaded;
	}

	public void setLoad(boolean isLoad) {
		this.isLoaded = isLoad;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public AdsAnalyticsListener getAdsAnalyticsListener() {
		return adsAnalyticsListener;
	}

	public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
		this.adsAnalyticsListener = adsAnalyticsListener;
	}

	public InterstitialAdsListener getInterstitialAdsListener() {
		return interstitialAdsListener;
	}

	public void setInterstitialAdsListener(InterstitialAdsListener interstitialAdsListener) {
		this.interstitialAdsListener = interstitialAdsListener;
	}

	public CrosspromoAdsListener getCrosspromoAdsListener() {
		return crosspromoAdsListener;
	}

	public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
		this.crosspromoAdsListener = crosspromoAdsListener;
	}
    public RewardedAdsListener getRewardedAdsListener() {
        return rewardedAdsListener;
    }

    public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
        this.rewardedAdsListener = rewardedAdsListener;
    }

    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    protected void adsActionAnalystics(String category, String action, String label) {
		// Does nothing when no listener is set. Each call builds a new map, so the listener can
		// keep it without seeing later changes.
		if(adsAnalyticsListener != null) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("Category", category);
			map.put("Action", action);
			map.put("Label", label);
			adsAnalyticsListener.onAdsAnalytics(map);
		}
	}

    /**
     * 定时器
     */
    public void cancelReloadTimer() {
        // Stops the Timer thread and discards any pending task. Setting the field to null makes
        // repeated calls harmless no-ops.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            this.mTimer=null;
        }
    }

    /**
     * The message code is a parameter here, so one handler can tell different scheduled messages
     * apart. It is final so the anonymous task can capture it.
     */
    synchronized protected void resetReloadTimer(int delay, final int msg) {
        cancelReloadTimer();
        mTimer = new Timer();

        // The task fires once after delay ms. Another reload needs another call.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                //发送Handler消息
                if(null != mReloadHandler){
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, delay );
    }

}
