/*
 * Wraps one Google Mobile Ads banner view (PublisherAdView or AdView, built lazily on the main
 * thread) in a RelativeLayout and tracks its request state: loadingCounter for requests in flight,
 * isLoad and mValidCounter for a loaded ad and its load time, and bActive for pause. preload() is
 * the only way a request is sent; it is reached from resume, recoveryRequests, pickFromQueue and
 * the delayed reload runnable, and it refuses whenever canCancelNewRequest finds a reason. Results
 * come back through BannerAdListener, which updates the state, informs the inner listener, the
 * AdsListener and the manager, and on failure hands the banner to AdsManager's queue.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

/**
 * One banner unit of one vendor (DFP: 1, AdMob: 5; other vendors load nothing), shown by MkMultipleBanners
 * in its AdViewParent strip. A failed load goes to AdsManager's request queues; a loaded one is shown by the
 * manager's turns. A loaded ad is valid 30 minutes.
 */
public class SingleBanner extends RelativeLayout {

    private static final String TAG = "SingleBanner";
    /**
     * In seconds, matching mValidCounter: an ad loaded at 1000 s is expired from 2800 s on.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60; // s
    /**
     * Milliseconds between removeFromParentAndReload and the next preload, unless the Builder sets
     * a positive value.
     */
    private static final int DEFAULT_RELOAD_INTERVAL = 15 * 1000; // ms

    private Context mContext;
    private MkMultipleBanners manager;
    private MkInnerBannerListener mkInnerBannerListener;
    private AdsListener adsListener;
    private int mAdVendor = -1;
    private String mAdUnitId;
    /**
     * Only its size is used, passed to AdsManager.cacheToQueue; no container counts as 0.
     */
    private List<SingleBanner> mContainer;
    private AdViewParent mAdViewParent;
    private int mReloadInterval = DEFAULT_RELOAD_INTERVAL;
    /**
     * Used only in logs as Ad_(index + 1), so index 0 logs as Ad_1.
     */
    private int index = -1;

    private boolean isLoad = false;
    private boolean bActive = true;
    /**
     * Raised in preload before the load is posted, lowered (never below 0) on load, failure or a
     * throwing loadAd; any positive value makes canCancelNewRequest refuse.
     */
    private int loadingCounter = 0;
    /**
     * Epoch seconds of the last successful load; -1 means no loaded ad.
     */
    private long mValidCounter = -1;

    /**
     * Main-looper handler for the delayed reload; interruptRequests and destory set it to null,
     * initReloadHandler makes a new one.
     */
    private Handler mReloadHandler;
    private final Runnable mReloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through preload, so a reload that fires while paused, loading or interrupted is
            // refused there.
            preload();
        }
    };

    private PublisherAdView publisherAdView;
    private AdView admobAdView;
    /**
     * One listener instance serves whichever of the two ad views gets built.
     */
    private final BannerAdListener googleAdListener = new BannerAdListener();

    protected SingleBanner(@NonNull Context context) {
        // Both this view and the ad views built later use the application context, so no activity
        // context is kept.
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    public static class Builder {
        private SingleBanner P;

        public Builder(Context context) {
            P = new SingleBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            P.manager = manager;
            return this;
        }

        public Builder setMkInnerBannerListener(MkInnerBannerListener listener) {
            P.mkInnerBannerListener = listener;
            return this;
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            P.mAdVendor = adVendor;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            P.mAdUnitId = adUnitId;
            return this;
        }

        public Builder setContainer(List<SingleBanner> container) {
            P.mContainer = container;
            return this;
        }

        public Builder setAdViewParent(AdViewParent adViewParent) {
            P.mAdViewParent = adViewParent;
            return this;
        }

        /**
         * @param reloadInterval ms before a banner taken off the strip by the turns reloads; &lt;= 0 keeps 15 s
         */
        public Builder setReloadInterval(int reloadInterval) {
            if (reloadInterval > 0) {
                P.mReloadInterval = reloadInterval;
            }
            return this;
        }

        public Builder setIndex(int index) {
            P.index = index;
            return this;
        }

        /**
         * Returns the same object the setters filled; setters called after build still change it.
         */
        public SingleBanner build() {
            TLog.d(TAG, "this ＝ " + P);
            return P;
        }
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isActive() {
        return bActive;
    }

    public boolean isAdExpired() {
        // True only for a loaded ad with a recorded time at least 1800 s old; an unloaded banner
        // is never expired.
        return isLoad && mValidCounter > 0 && (System.currentTimeMillis() / 1000 - mValidCounter) >= AD_VALID_INTERVAL;
    }

    /**
     * Leaves loadingCounter and the ad view untouched; it only forgets the loaded ad, so the next
     * preload is not refused as already loaded.
     */
    public void resetLoadedStatus() {
        isLoad = false;
        mValidCounter = -1;
    }

    public void pause() {
        // With bActive false, canCancelNewRequest refuses every preload until resume.
        bActive = false;
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " <-pause->");
        if (publisherAdView != null) {
            publisherAdView.pause();
        }
        if (admobAdView != null) {
            admobAdView.pause();
        }
    }

    public void resume() {
        // Set before the preload below, which would otherwise be refused as paused.
        bActive = true;
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " <-resume->");
        if (publisherAdView != null) {
            publisherAdView.resume();
        }
        if (admobAdView != null) {
            admobAdView.resume();
        }

        // Reloads when nothing is loaded or the ad is over 30 minutes old; an expired ad's state
        // is cleared first so the banner no longer counts as loaded.
        if (!isLoad() || isAdExpired()) {
            if (isAdExpired()) {
                resetLoadedStatus();
                TLog.e(TAG, "Ad_" + (getIndex() + 1) + " is expired,reload again...Ad Unit id = " + getAdUnitId());
            }
            preload();
        }
    }

    public void recoveryRequests() {
        // Recreates the handler dropped by interruptRequests; the preload is still refused while
        // AdsManager reports ads as interrupted.
        initReloadHandler();
        preload();
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " already be recovery. Ad Unit id =" + getAdUnitId());
    }

    /**
     * Drops the pending reload; recoveryRequests() starts requesting again.
     */
    public void interruptRequests() {
        if (mReloadHandler != null) {
            // Removes every pending callback, including a reload queued by
            // removeFromParentAndReload.
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " already be interrupted. Ad Unit id =" + getAdUnitId());
    }

    /**
     * Taken from AdsManager's request queue: sends a new request.
     *
     * @return true when a request was sent
     */
    public synchronized boolean pickFromQueue() {
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is picked from request queue,will try to send new request.Ad Unit id =" + getAdUnitId());
        return preload();
    }

    /**
     * Returns true to refuse a request. The checks run in order: destroyed (null context), loaded
     * and fresh, request in flight, paused, globally interrupted.
     */
    private boolean canCancelNewRequest() {
        if (mContext == null) {
            return true;
        }
        if (isLoad() && !isAdExpired()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " already loaded,will cancel new request.Ad Unit id =" + getAdUnitId());
            return true;
        }
        if (loadingCounter > 0) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is loading,will cancel new request.Ad Unit id =" + getAdUnitId());
            return true;
        }
        if (!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is paused, will cancel new request,Ad Unit id =" + getAdUnitId());
            return true;
        }
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is interrupted, will cancel new request,Ad Unit id =" + getAdUnitId());
            return true;
        }
        return false;
    }

    /**
     * Sends a request for this unit.
     *
     * @return true when a request was sent
     */
    public synchronized boolean preload() {
        // Banners of other vendors return false here without touching loadingCounter, so they
        // never load.
        if (mAdVendor != AdVendor.AD_VENDOR_DFP && mAdVendor != AdVendor.AD_VENDOR_ADMOB) {
            TLog.w(TAG, "Ad_" + (getIndex() + 1) + ": banners of " + AdVendor.getVendorName(mAdVendor) + " are not supported. Ad Unit id =" + getAdUnitId());
            return false;
        }
        if (canCancelNewRequest()) {
            return false;
        }

        // Counted before the post, so a second preload in the gap before load() runs is refused as
        // loading.
        loadingCounter++;
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " sending a request to load Ad.....Ad Unit id =" + getAdUnitId());
        // Ad views are created and loaded in the posted runnable on the main thread; preload
        // reports true as soon as it is posted, before any request goes out.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        return true;
    }

    private void load() {
        // destory may run between the post and this call; with the context gone nothing is built
        // or loaded.
        if (mContext == null) {
            return;
        }
        // Builds the ad view only on the first load; later loads reuse it.
        initAdView();
        try {
            // Only one of the two views exists, chosen by vendor in initAdView.
            if (publisherAdView != null) {
                publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
            } else if (admobAdView != null) {
                admobAdView.loadAd(new AdRequest.Builder().build());
            }
            // The request event is sent only when loadAd returned without throwing.
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        } catch (Exception e) {
            // A throwing request undoes the count, is reported as NETWORK_INVALID_STATE and goes
            // to the retry queue like a failed load.
            loadingCounter = Math.max(0, loadingCounter - 1);
            TLog.e(TAG, "Ad_" + (getIndex() + 1) + " request failed: " + e);
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
            cache2Queue();
        }
    }

    private void initAdView() {
        if (publisherAdView != null || admobAdView != null) {
            return;
        }
        // Sizes are in dp: 320x50 by default, or AdsTools' tablet size when it returns one.
        int w = 320, h = 50;
        if (AdsTools.isTablet(mContext)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (size != null) {
                w = size[0];
                h = size[1];
            }
        }
        View adView;
        if (mAdVendor == AdVendor.AD_VENDOR_DFP) {
            publisherAdView = new PublisherAdView(mContext);
            publisherAdView.setAdSizes(new AdSize(w, h));
            publisherAdView.setAdUnitId(mAdUnitId);
            publisherAdView.setAdListener(googleAdListener);
            adView = publisherAdView;
        } else {
            admobAdView = new AdView(mContext);
            admobAdView.setAdSize(new AdSize(w, h));
            admobAdView.setAdUnitId(mAdUnitId);
            admobAdView.setAdListener(googleAdListener);
            adView = admobAdView;
        }
        // AdSize takes dp, but layout params take pixels, hence the conversion.
        LayoutParams lp = new LayoutParams((int) AdsTools.convertDpToPixel(w), (int) AdsTools.convertDpToPixel(h));
        lp.addRule(CENTER_IN_PARENT);
        addView(adView, lp);
    }

    public View getAdView() {
        return publisherAdView != null ? publisherAdView : admobAdView;
    }

    /**
     * Puts this banner in the strip, above the one shown before.
     */
    public synchronized void showAtTop() {
        if (mAdViewParent == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any other parent before joining
        // the strip; when it is already there, bringToFront puts it above the banner shown before.
        if (getParent() != mAdViewParent) {
            removeFromParent();
            mAdViewParent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            bringToFront();
        }
        TLog.i(TAG, "JavaLog BannerShown. Ad_" + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());

        // The shown event is sent on every call, always marked as a new creative.
        Bundle bundle = new Bundle();
        bundle.putString("is_new_creative", "1");
        AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);
    }

    public synchronized void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Takes this banner off the strip (its turn is over) and loads a new ad after the reload interval.
     */
    public synchronized void removeFromParentAndReload() {
        // The order matters: reset so the coming preload is not refused as loaded, make sure a
        // handler exists, then drop any earlier pending reload so only one is queued, due after
        // mReloadInterval (15000 ms by default).
        removeFromParent();
        resetLoadedStatus();
        initReloadHandler();
        mReloadHandler.removeCallbacks(mReloadRunnable);
        mReloadHandler.postDelayed(mReloadRunnable, mReloadInterval);
    }

    /**
     * Cancels pending reloads, detaches and destroys the ad views, then drops listeners and
     * context; with mContext null, any later preload or posted load returns early.
     */
    public synchronized void destory() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        removeFromParent();
        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }
        if (admobAdView != null) {
            admobAdView.destroy();
            admobAdView = null;
        }
        adsListener = null;
        mkInnerBannerListener = null;
        mContext = null;
    }

    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void cache2Queue() {
        int size = mContainer != null ? mContainer.size() : 0;
        // Hands the banner to AdsManager for a later pickFromQueue, together with the size of its
        // container list.
        AdsManager.getInstance().cacheToQueue(size, this);
    }

    /**
     * A click reaches the inner listener, the AdsListener and the analytics event, in that order.
     */
    private void dealWithAdClicked() {
        TLog.i(TAG, "JavaLog BannerClicked. Ad_" + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdClicked(this);
        }
        if (adsListener != null) {
            adsListener.onAdsClicked(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    private class BannerAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadingCounter = Math.max(0, loadingCounter - 1);
            isLoad = true;
            // Stored in seconds so isAdExpired can compare it with AD_VALID_INTERVAL.
            mValidCounter = System.currentTimeMillis() / 1000;
            TLog.i(TAG, "JavaLog BannerLoaded. Ad_" + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());
            AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
            // loaded by another path than the queue: no retry is due any more
            AdsManager.getInstance().removeFromQueue(SingleBanner.this);

            if (mkInnerBannerListener != null) {
                mkInnerBannerListener.onBannerAdLoaded(SingleBanner.this);
            }
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }
            if (manager != null) {
                // Called after both listeners have heard of the load; the manager decides whether
                // this banner is shown.
                manager.handleAutoShow();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            loadingCounter = Math.max(0, loadingCounter - 1);
            TLog.i(TAG, "JavaLog BannerFailed error = " + errorCode + ", Ad_" + (getIndex() + 1) + ", Ad Unit id = " + getAdUnitId());

            if (mkInnerBannerListener != null) {
                // The vendor's integer error code goes to the inner listener as text, while the
                // AdsListener always gets NETWORK_NO_FILL.
                mkInnerBannerListener.onBannerAdFailedToLoad(SingleBanner.this, String.valueOf(errorCode));
            }
            if (adsListener != null) {
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            // Every failed load is queued for a retry through AdsManager.
            cache2Queue();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mkInnerBannerListener != null) {
                mkInnerBannerListener.onBannerAdOpened(SingleBanner.this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (mkInnerBannerListener != null) {
                mkInnerBannerListener.onBannerAdLeftApplication(SingleBanner.this);
            }
            // as the other units do, leaving the app is counted as the click
            dealWithAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mkInnerBannerListener != null) {
                mkInnerBannerListener.onBannerAdClosed(SingleBanner.this);
            }
        }
    }
}
