/*
 * Rotates several banner ad units inside one shared bottom strip view, showing one unit at a time.
 * Ad unit ids are read once on the first preload, and each id becomes a SingleBanner in
 * mContainer. Preloads are staggered one second apart through a main-thread Handler. Showing
 * attaches the strip to the top activity's content view and starts a one-shot Timer; each firing
 * posts a turn message whose handling shows the first ready banner and schedules the next turn, so
 * rotation lasts only while startCheckTurns keeps rescheduling. A click pulls the clicked banner
 * and sets a flag, so the next activity resume or the next load swaps in another ad at once.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.RemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleBanners extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback, MkInnerBannerListener {
    private static String TAG = MkMultipleBanners.class.getSimpleName();
    /**
     * Single shared instance; destory() clears it so the next getInstance() builds a fresh
     * manager.
     */
    private static MkMultipleBanners instance;
    /**
     * Strip holding the banners' views; it stays null if the tablet size lookup fails, and then
     * show() does nothing.
     */
    private AdViewParent mAdviewsParent;
    /**
     * Every SingleBanner also receives this list through setContainer, and each banner's index
     * equals the position it was added at.
     */
    private List<SingleBanner> mContainer = new ArrayList<>();
    /**
     * One-shot timer for the next turn; null means no turn is pending.
     */
    private Timer mCheckTurnTimer;
    private Handler mHandler;
    /**
     * Seconds between turns: 15 unless remote config or setRefreshInterval changes it.
     */
    private int mTurnInterval;
    /**
     * Position of the banner currently shown; -1 until one is shown, or when showAdRightNow finds
     * nothing ready.
     */
    private int mLastBannerIndex;
    /**
     * Seconds of turns elapsed, advanced by mTurnInterval on each timer firing; 0 makes
     * startCheckTurns pick a first banner again.
     */
    private long mTimeCounter = 0;
    /**
     * Set when a turn could not be scheduled because the strip had no child view; handleAutoShow
     * consumes it.
     */
    private boolean needAutoShow = false;
    private boolean bInited = false;
    /**
     * Set by a click. It makes the next resume or load show another ad immediately, and it stops
     * getNextBanner from falling back to the last-shown banner.
     */
    private boolean bResumedAfterClicked = false;

    /**
     * Starts with a 15-second turn interval and no banner shown, builds the strip and handler, and
     * registers itself so BaseBanner forwards activity pause and resume to this class.
     */
    protected MkMultipleBanners() {
        mTurnInterval = 15;
        mLastBannerIndex = -1;
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Same setup as the no-argument constructor, but passes the context to BaseBanner.
     */
    protected MkMultipleBanners(Context context) {
        super(context);
        mTurnInterval = 15;
        mLastBannerIndex = -1;
        initBanner();
        setBannerViewLifecycleCallback(this);
    }

    /**
     * Double-checked locking, so concurrent first calls create one instance.
     */
    public static MkMultipleBanners getInstance() {
        if (instance == null) {
            synchronized (MkMultipleBanners.class) {
                if (instance == null) {
                    instance = new MkMultipleBanners();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance(), this creates the instance without locking.
     */
    @Deprecated
    public static MkMultipleBanners getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleBanners(context);
        }
        return instance;
    }

    /**
     * The default strip is 320x50 dp; tablets use AdsTools' adjusted size, and a null size leaves
     * the strip unbuilt. Height is converted from dp to pixels while width always fills the
     * parent, anchored bottom center, and the strip stays GONE until show().
     */
    private void creatAdsViewParent() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        int w = 320, h = 50;
        if (AdsTools.isTablet(context)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(context);
            if (size == null) {
                TLog.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
            w = size[0];
            h = size[1];
        }
        TLog.e(TAG, "banner view container: w=" + w + ",h=" + h);
        float dpHeight = AdsTools.convertDpToPixel(h);

        mAdviewsParent = new AdViewParent(context);
        adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) dpHeight, Gravity.BOTTOM | Gravity.CENTER);
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
        mAdviewsParent.setBackgroundColor(Color.BLACK);
        mAdviewsParent.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    private int getAdsCount() {
        return mContainer.size();
    }

    /**
     * In test mode ids come from the test-ad entry. Otherwise they come from remote config or,
     * with no config, from AdsTools.getMetaData under the key "Pad Banner" or "Phone Banner".
     */
    private void initBannerIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String ids;

        if (AdsTools.isTestAds(context)) {
            ids = AdsTools.getTestAdsInfo(context, "TestAds_Banner");
        } else {
            int count = getAdsCount();
            ids = AdsTools.isTablet(context) ? "Pad Banner" : "Phone Banner";
            RemoteConfig config = AdsManager.getInstance().getRemoteConfig();
            if (config != null) {
                ids = AdsTools.isTablet(context) ? config.getPadBannerIds() : config.getPhoneBannerIds();
            } else {
                ids = AdsTools.getMetaData(context, ids);
            }

            // The config's refresh timer is taken as seconds, with 15 when there is no config;
            // test mode keeps the current interval.
            mTurnInterval = config != null ? config.getBannerRefreshTimer() : 15;
        }

        if (ids != null) {
            // Ids are comma separated and trimmed, and blank entries are skipped: "a, ,b" yields
            // two banners with indexes 0 and 1.
            String[] array = ids.split(",");
            if (array != null) {
                for (int i=0;i<array.length;i++) {
                    String adunit = array[i].trim();
                    TLog.d(TAG, "adunit [" + i + "] = " + adunit);
                    if (!TextUtils.isEmpty(adunit)) {
                        AdUnitEntry entry = new AdUnitEntry(adunit);
                        // Each banner shares this manager, the list and the strip, and gets
                        // mTurnInterval converted to milliseconds as its reload interval; its
                        // index is the list size before it is added.
                        SingleBanner banner = new SingleBanner.Builder(context)
                                .setManager(this)
                                .setMkInnerBannerListener(this)
                                .setAdListener(adsListener)
                                .setAdVendor(entry.getVendor())
                                .setAdUnitId(entry.getAdUnitId())
                                .setContainer(mContainer)
                                .setAdViewParent(mAdviewsParent)
                                .setReloadInterval(mTurnInterval * 1000)
                                .setIndex(mContainer.size())
                                .build();
                        // A banner is added only if no equal banner is already in the list, so a
                        // skipped one leaves the next banner the same index and positions stay
                        // aligned.
                        if (mContainer != null && !mContainer.contains(banner)) {
                            mContainer.add(banner);
                        }
                    }
                }
            }
        }
    }

    /** The game's interval (AdsManager.setRefreshInterval) is the interval of the turns from the call on. */
    @Override
    public void setRefreshInterval(int refreshInterval) {
        super.setRefreshInterval(refreshInterval);
        // Takes milliseconds and keeps whole seconds: 30000 gives 30, 1500 gives 1.
        mTurnInterval = refreshInterval / 1000;
        // A pending turn is rescheduled to fire after the new delay; with no timer, the new value
        // applies when the next turn chain starts.
        if (mCheckTurnTimer != null) {
            resetTurnsTimer(refreshInterval);
        }
    }

    @Override
    public void setAdsListener(AdsListener listener) {
        // Also pushes the listener into every existing banner, so their events reach the same
        // listener.
        super.setAdsListener(listener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner: mContainer) {
                banner.setAdsListener(listener);
            }
        }
    }

    @Override
    protected void initBanner() {
        // Keeps an existing strip, so repeated init does not replace the view the banners already
        // hold.
        if (mAdviewsParent == null) {
            creatAdsViewParent();
        }
        initHandler();
    }

    @Override
    public boolean isLoad() {
        // True if any banner has a loaded ad that has not expired; otherwise defers to BaseBanner.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner: mContainer) {
                if (banner.isLoad() && !banner.isAdExpired()) {
                    return true;
                }
            }
        }

        return super.isLoad();
    }

    @Override
    public void preload() {
        // Ids are parsed only on the first call, so later remote config changes do not rebuild the
        // list.
        if (!bInited) {
            initBannerIds();
            bInited = true;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null && !mContainer.isEmpty()) {
                    // Banner i is queued i seconds later: with three units, preloads start at 0, 1
                    // and 2 seconds.
                    for (int i=0;i<mContainer.size();i++) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = mContainer.get(i);
                        msg.what = Constants.MSG_BANNER_QUEUE_TO_PRELOAD;
                        mHandler.sendMessageDelayed(msg, 1000 * i);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void show() {
        // All view work runs on the UI thread; the synchronized modifier only covers posting the
        // runnable.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDebug) {
                    TLog.i(TAG, "JavaLog show Banner Ads.");
                }
                // Branch for a missing strip or one already attached. An attached strip is just
                // made visible again, the turn chain is started if none is pending, and paused
                // banners are resumed, without adding the view twice.
                if (mAdviewsParent == null || mAdviewsParent.getParent() != null) {
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setVisibility(View.VISIBLE);
                        mAdviewsParent.setRemoved(false);
                        if (adsListener != null) {
                            adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                        }
                        if (mCheckTurnTimer == null) {
                            startCheckTurns();
                        }

                        for (SingleBanner banner : mContainer) {
                            if (!banner.isActive()) {
                                banner.resume();
                            }
                        }
                    }
                    return;
                }
                // Reapplies any layout set by setLayout before attaching.
                mAdviewsParent.setLayoutParams(adViewLayoutParams);
                mAdviewsParent.setVisibility(View.VISIBLE);
                mAdviewsParent.setRemoved(false);
                // The content view is looked up once and reused for later shows and for remove().
                if (adViewContainer == null) {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        adViewContainer = (ViewGroup) activity.findViewById(android.R.id.content);
                    }
                }
                // with no activity yet, the strip goes in when one resumes (BaseBanner.reset)
                if (adViewContainer != null) {
                    adViewContainer.addView(mAdviewsParent);
                }

                // Banners are resumed before startCheckTurns, so the first turn can find an active
                // loaded one.
                for (SingleBanner banner : mContainer) {
                    if (!banner.isActive()) {
                       banner.resume();
                    }
                }
                startCheckTurns();

                if (adsListener != null) {
                    adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                }
            }
        });
    }

    @Override
    public void destory() {
        // The timer is stopped first so no turn message arrives during teardown; remove() detaches
        // the strip later on the UI thread.
        cancelTurnsTimer();
        remove();
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner: mContainer) {
                banner.destory();
            }
            mContainer.clear();
        }
        // Dropping queued messages stops staggered preloads and pending turns from reaching
        // destroyed banners.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The next getInstance() creates a new manager.
        instance = null;
    }

    @Override
    public void remove() {
        if (isDebug) {
            TLog.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            // Only an attached strip is removed, so repeated calls do nothing; the check runs on
            // the caller's thread while the removal is posted.
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTurnsTimer();
                        // Banners are paused while the strip is detached; show() resumes the
                        // inactive ones.
                        for (SingleBanner value: mContainer) {
                            value.pause();
                        }
                        adViewContainer.removeView(mAdviewsParent);
                        mAdviewsParent.setVisibility(View.GONE);
                        mAdviewsParent.setRemoved(true);
                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {
        // Null is ignored. Width is forced to MATCH_PARENT, so only the caller's height, gravity
        // and margins apply.
        if (layout != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adViewLayoutParams = layout;
                    adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View getAdView() {
        return mAdviewsParent;
    }

    @Override
    public void recoveryRequests() {
        // Only the banners resume their requests; this does not restart the turn timer.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.recoveryRequests();
            }
        }
    }

    @Override
    public void interruptRequests() {
        // After interrupting, the timer is cancelled and the counter reset to 0, so the next
        // startCheckTurns picks the first loaded banner again.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.interruptRequests();
            }
        }
        cancelTurnsTimer();
        mTimeCounter = 0;
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so preloads and the turns posted from the Timer thread run
            // on the UI thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case Constants.MSG_BANNER_QUEUE_TO_PRELOAD: {//preload banners immdiately
                            // Preload messages carry the SingleBanner in obj.
                            if (msg.obj instanceof SingleBanner) {
                                ((SingleBanner)msg.obj).preload();
                            }
                            break;
                        }
                        // Turn message from resetTurnsTimer; after showing, startCheckTurns
                        // schedules the next one-shot timer, which keeps the rotation going.
                        case Constants.MSG_BANNER_CHECK_TURN: {
                            int who = (int) msg.obj;
                            showAdAtTop(who);
                            startCheckTurns();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Nothing happens while no banner is shown (mLastBannerIndex -1), since getNextBanner then
     * returns null. The remote config interval is only logged. A different previous banner is
     * taken out and reloaded before the new one goes on top, then expired ads are refreshed.
     */
    private void showAdAtTop(int who) {
        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                SingleBanner active = getNextBanner(mLastBannerIndex);
                if (active != null && active.isActive()) {
                    RemoteConfig config = AdsManager.getInstance().getRemoteConfig();
                    int interval = config != null ? config.getBannerRefreshTimer() : 15;
                    TLog.d(TAG, interval + "s-turns to show, ad unit = " + active.getAdUnitId());
                    if (mLastBannerIndex > -1) {
                        SingleBanner last = mContainer.get(mLastBannerIndex);
                        if (last != null) {
                            if (active.getIndex() != last.getIndex()) {
                                last.removeFromParentAndReload();
                            }
                        }
                    }
                    active.showAtTop();
                    mLastBannerIndex = active.getIndex();
                    handleExpiredAds();
                }
            }
        }
    }

    /**
     * Scans from the start of the list, not after index, so the lowest-position banner that is
     * loaded, unexpired and active wins: with index 1 and banner 0 ready, banner 0 is returned. If
     * none is ready, it returns the banner at index, keeping the current ad, except after a click,
     * when it returns null.
     */
    private SingleBanner getNextBanner(int index) {
        if (index < 0) return null;
        if ( mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad() && !banner.isAdExpired() && banner.isActive()) {
                    return banner;
                }
            }

            if (!bResumedAfterClicked) {
                return mContainer.get(index);
            }
        }
        return null;
    }

    /**
     * Reloads each active banner whose loaded ad has expired, clearing its loaded status first so
     * isLoad() reports false until the new ad arrives.
     */
    private void handleExpiredAds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if ( mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner banner = mContainer.get(i);
                if (banner != null && banner.isLoad()) {
                    if (banner.isAdExpired() && banner.isActive()) {
                        TLog.e(TAG, "Ad_" + (banner.getIndex() + 1) + " is expired,reload again...Ad Unit id = " + banner.getAdUnitId());
                        banner.resetLoadedStatus();
                        banner.preload();
                    }
                }
            }
        }
    }


    /**
     * Purge and cancel drop queued tasks; null lets show() and setRefreshInterval see that no turn
     * is pending.
     */
    private synchronized void cancelTurnsTimer() {
        if (mCheckTurnTimer != null) {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            mCheckTurnTimer = null;
        }
    }

    /**
     * Shows another ad at once, outside the timer, then restarts the full interval. If no banner
     * holds a loaded, unexpired ad, the index becomes -1, so nothing is shown here and
     * startCheckTurns picks the first loaded active banner, if any.
     */
    private void showAdRightNow() {
        cancelTurnsTimer();

        synchronized (mContainer) {
            if (mContainer != null && !mContainer.isEmpty()) {
                boolean available = false;
                for (SingleBanner banner : mContainer) {
                    if (banner.isLoad() && !banner.isAdExpired()) {
                        available = true;
                        break;
                    }
                }

                if (!available) {
                    mLastBannerIndex = -1;
                }

                SingleBanner active = getNextBanner(mLastBannerIndex);
                if (active != null && active.isActive()) {
                    TLog.d(TAG, "show after clicked, ad unit = " + active.getAdUnitId());
                    if (mLastBannerIndex > -1) {
                        SingleBanner last = mContainer.get(mLastBannerIndex);
                        if (last != null) {
                            if (active.getIndex() != last.getIndex()) {
                                last.removeFromParentAndReload();
                            }
                        }
                    }
                    active.showAtTop();
                    mLastBannerIndex = active.getIndex();
                    handleExpiredAds();
                }
            }
        }
        startCheckTurns();
    }

    /**
     * One-shot: after delay milliseconds, the Timer thread adds mTurnInterval to the counter and
     * posts a turn message to the main handler, whose handling schedules the next timer.
     */
    protected synchronized void resetTurnsTimer(int delay) {
        cancelTurnsTimer();
        mCheckTurnTimer = new Timer();
        mCheckTurnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCounter = mTimeCounter + mTurnInterval;
                Message msg = Message.obtain();
                msg.what = Constants.MSG_BANNER_CHECK_TURN;
                msg.obj = Constants.MSG_BANNER_TYPE_CHECK_TURN;
                mHandler.sendMessage(msg);
            }
        }, delay);
    }

    /**
     * Needs both the handler and the strip. When no turn has run yet or nothing is shown, the
     * first loaded active banner in list order is put on top.
     */
    private void startCheckTurns() {
        if (mHandler != null && mAdviewsParent != null) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (mTimeCounter == 0 || mLastBannerIndex < 0) {
                if (mContainer != null && !mContainer.isEmpty()) {
                    for (SingleBanner banner : mContainer) {
                        if (banner.isLoad() && banner.isActive()) {
                            TLog.d(TAG, "First shown ad's index = " + (banner.getIndex() + 1));
                            banner.showAtTop();
                            mLastBannerIndex = banner.getIndex();
                            break;
                        }
                    }
                }
            }

            // With no ad view in the strip, no timer is scheduled; needAutoShow records this so
            // handleAutoShow can restart the chain later.
            if (mAdviewsParent.getChildCount() == 0) {
                needAutoShow = true;
                return;
            }
            // The next turn comes after mTurnInterval seconds: 15 gives 15000 ms.
            resetTurnsTimer(mTurnInterval * 1000);
        }
    }

    /**
     * Clears the flag before restarting, so repeated calls do nothing unless startCheckTurns sets
     * it again.
     */
    public synchronized void handleAutoShow() {
        if (needAutoShow) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            TLog.d(TAG, "since banner was loaded after some exceptions,handleAutoShow() was called");
            needAutoShow = false;
            startCheckTurns();
        }
    }

    /**
     * Counts any loaded banner, expired or not, unlike isLoad().
     */
    private boolean hasAvailableAds() {
        boolean available = false;
        for (SingleBanner banner: mContainer) {
            if (banner.isLoad()) {
                available = true;
                break;
            }
        }

        return available;
    }

    /// ==================BannerViewLifecycleCallback methods==========================
    @Override
    public void onBannerViewDestory(Activity activity) {}

    @Override
    public void onBannerViewPause(Activity activity) {
        // Pauses every banner when the activity pauses; the resume callback resumes them.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.pause();
            }
        }
    }

    @Override
    public void onBannerViewResume(Activity activity) {
        // While ads are interrupted, the click flag is dropped and the banners are not resumed.
        if (AdsManager.getInstance().isAdsInterrupted()) {
            bResumedAfterClicked = false;
            return;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.resume();
            }

            // With no loaded banner the flag stays set, so onBannerAdLoaded shows the next ad once
            // one arrives.
            if (hasAvailableAds()) {
                if (bResumedAfterClicked) {
                    TLog.d(TAG, "Show next ads after current ad clicked!");
                    // The flag is cleared only after showAdRightNow, so during this call
                    // getNextBanner skips its fallback to the clicked banner.
                    showAdRightNow();
                    bResumedAfterClicked = false;
                }
            } else {
                TLog.d(TAG, "Show next ads after current ad clicked, but all ads is invalid, will show first loaded ad in callback");
            }
        }
    }

    /// ==================MkInnerBannerListener methods==========================
    @Override
    public void onBannerAdFailedToLoad(SingleBanner banner, String error) {}

    @Override
    public void onBannerAdLoaded(SingleBanner banner) {
        // Second path for a pending click: the first banner to load after a click, when nothing
        // else was available, triggers the immediate swap.
        if (bResumedAfterClicked) {
            TLog.d(TAG, "Show next ads after current ad clicked! ====>in loaded callback");
            showAdRightNow();
            bResumedAfterClicked = false;
        }
    }

    @Override
    public void onBannerAdOpened(SingleBanner banner) {

    }

    @Override
    public void onBannerAdClicked(SingleBanner banner) {
        // The clicked banner loses its loaded status and leaves the strip, so it cannot be chosen
        // again until reloaded; the flag defers the swap to the next resume or load.
        if (banner != null) {
            banner.resetLoadedStatus();
            banner.removeFromParent();

            bResumedAfterClicked = true;
        }
    }

    @Override
    public void onBannerAdLeftApplication(SingleBanner banner) {

    }

    @Override
    public void onBannerAdClosed(SingleBanner banner) {

    }
}
