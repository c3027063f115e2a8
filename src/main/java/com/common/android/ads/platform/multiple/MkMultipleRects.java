/*
 * Keeps a singleton pool of rectangle ad views (SingleRect), built from a comma-separated list of
 * ad unit entries read from test ad info or from app metadata chosen by phone or tablet.
 * initBanner runs once from preload: it builds the pool, creates mReloadHandler on the main looper
 * and arms a one-shot refresh timer. Each MSG_REFRESH preloads every rect and arms the next timer,
 * so the refresh repeats every mRefreshInterval. showAdIn places loaded, unexpired rects into a
 * parent and records them in mShowingRects, which the refresh resets before preloading. Pause,
 * resume, interrupt, recovery, destroy and recycle calls are forwarded to each rect in mContainer.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleRects extends BaseRect implements BaseRect.RectViewLifecycleCallback {

    private Context context;
    /**
     * Pool in configured order; each rect's index equals its position here, which the index
     * sorting and the "index + 1" log labels rely on.
     */
    private List<SingleRect> mContainer = new ArrayList<SingleRect>();
    private long mTimeCounter = 0;
    private int mTurnInterval = 15;
    private Timer mCheckTurnTimer;
    /**
     * Message codes read by mReloadHandler: MSG_REFRESH starts the preload-all cycle,
     * MSG_CHECK_VISIABLE is accepted with no action.
     */
    private static final int MSG_REFRESH = 0x20001;
    private final int MSG_CHECK_VISIABLE = 0x20000;
    /**
     * Index of the rect last returned by getAdView, -1 before the first call; at -1 getAdView
     * starts from the first loaded rect.
     */
    private int mLastBannerIndex = -1;

    private Handler mHandler;

    private boolean needAutoShow = false;
    private static String TAG = "MkMultipleRects";
    private static MkMultipleRects instance;

    /**
     * Makes initBanner run once per instance; recoveryRequests also checks it before restarting
     * the timer.
     */
    private boolean bInited = false;

    /**
     * Last non-empty list returned by getAdViews; it is returned again when no rect is loaded.
     */
    private List<View> mAdViews = new ArrayList<View>();

    /**
     * 记录当前正在展示的广告列表,以index来管理
     */
    private List<SingleRect> mShowingRects = new ArrayList<SingleRect>();
    private List<SingleRect> mPreviousItemShowedRects = new ArrayList<SingleRect>();
    /**
     * Milliseconds between refresh cycles: 10 * 1000 = 10000 ms, logged by resetRefreshTimer as
     * "10 s".
     */
    protected int mRefreshInterval = 10 * 1000;
    private Timer mRefreshTimer = null;
    private Thread mCheckVisiableThread = null;
    /**
     * While true, the check thread posts MSG_CHECK_VISIABLE about once a second.
     */
    private boolean bChecking = true;
    ViewGroup mCurrentParent = null;

    @Deprecated
    protected MkMultipleRects(Context context) {

        super(context);
        context.getApplicationContext();
        // 设置对监听
        setRectViewLifecycleCallback(this);
    }

    /**
     * Registers this instance as its own lifecycle callback, so Activity pause and resume reach
     * every rect through onRectViewPause and onRectViewResume.
     */
    protected MkMultipleRects() {

        // 设置对监听
        setRectViewLifecycleCallback(this);
    }

    /**
     * Unsynchronized lazy singleton; the Context matters only when the instance is first created,
     * and later calls ignore it.
     */
    @Deprecated
    public static MkMultipleRects getInstance(Context context) {

        if (instance == null) {
            instance = new MkMultipleRects(context);
        }
        return instance;
    }

    /**
     * Double-checked lazy creation; after destory sets instance to null, the next call builds a
     * fresh instance with bInited false.
     */
    public static MkMultipleRects getInstance() {

        if (instance == null) {
            synchronized (MkMultipleRects.class) {
                if (instance == null) {
                    instance = new MkMultipleRects();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the thread only if none exists; it posts MSG_CHECK_VISIABLE to mReloadHandler and
     * sleeps one second per round while bChecking holds.
     */
    private void initCheckVisiableThread() {

        if (mCheckVisiableThread == null) {
            mCheckVisiableThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    while (bChecking) {
                        if (mReloadHandler != null) {
                            mReloadHandler.sendEmptyMessage(MSG_CHECK_VISIABLE);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mCheckVisiableThread.start();
        }
    }

    private int getAdsCount() {

        return mContainer.size();
    }

    /**
     * Fills mContainer from a comma-separated list, trimming each entry and skipping blank ones.
     * Example: "a, ,b" yields "a", "" and "b"; the blank entry is skipped, giving two rects with
     * indices 0 and 1. A null list leaves the pool empty.
     */
    private void initBannerIds() {

        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adList = null;

        if (AdsTools.isTestAds(context)) {
            adList = AdsTools.getTestAdsInfo(context, "TestAds_Rect");
        } else {
            getAdsCount();
            adList = AdsTools.getMetaData(context, AdsTools.isTablet(context) ? "Pad Rect" : "Phone Rect");
        }

        if (adList != null) {
            String[] adsIds = adList.split(",");
            if (adsIds != null) {

                for (int i = 0; i < adsIds.length; i++) {
                    String adUnit = adsIds[i].trim();
                    TLog.d(TAG, "adunit [" + i + "] = " + adUnit);
                    if (TextUtils.isEmpty(adUnit)) {
                        continue;
                    }
                    AdUnitEntry entry = new AdUnitEntry(adUnit);
                    // Each rect gets the listener held at this moment, and its index is the
                    // current pool size, i.e. the position it will take.
                    SingleRect singleRect = new SingleRect.Builder(context)
                            .setAdListener(this.adsListener)
                            .setAdVendor(entry.getVendor())
                            .setAdUnitId(entry.getAdUnitId())
                            .setIndex(mContainer.size())
                            .build();
                    // A rect equal to one already pooled is dropped; because the index comes from
                    // the size, the next rect reuses that index and indices stay equal to
                    // positions.
                    if (mContainer != null && !mContainer.contains(singleRect)) {

                        mContainer.add(singleRect);
                    }

                }
            }
        }
    }

    /**
     * Rects built earlier in initBannerIds got the listener held at that time, so each one is
     * updated here as well.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {

        super.setAdsListener(adsListener);
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.setAdsListener(adsListener);
            }
        }

    }

    /**
     * The handler must exist before the timer fires, because the TimerTask posts MSG_REFRESH to
     * mReloadHandler.
     */
    @Override
    protected void initBanner() {

        if (!bInited) {
            initBannerIds();
            initReloadHandler();
            resetRefreshTimer(mRefreshInterval);
            bInited = true;
        }
    }

    /**
     * Runs on the UI thread, so pool creation and each rect's preload happen on the main thread;
     * repeated calls only preload again, because bInited guards initBanner.
     */
    @Override
    public void preload() {

        BaseApplication.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                initBanner();
                if (mContainer != null && !mContainer.isEmpty()) {
                    for (SingleRect rect : mContainer) {
                        rect.preload();
                    }
                }
            }
        });
    }

    /**
     * Detaches and destroys every rect, empties the pool, stops the timer and clears the
     * singleton, so getInstance then returns a new, uninitialised instance.
     */
    @Override
    public void destory() {

        remove();
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.destory();
            }
            mContainer.clear();
        }

        cancelRefreshTimer();

        instance = null;
    }

    /**
     * Only detaches views; the pool, mShowingRects and the refresh timer stay as they are.
     */
    @Override
    public void remove() {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.removeFromParent();
                }
            }
        }
    }

    /**
     * Reverses interruptRequests: resumes each rect's requests and recreates the handler if it is
     * null. It restarts the refresh cycle only after initBanner has run, so an uninitialised
     * instance does not start refreshing.
     */
    @Override
    public void recoveryRequests() {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.recoveryRequests();
                }
            }
        }
        initReloadHandler();
        if (bInited) {
            resetRefreshTimer(mRefreshInterval);
        }
    }

    /**
     * Stops each rect's requests and cancels the refresh timer; recoveryRequests restarts both.
     */
    @Override
    public void interruptRequests() {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect != null) {
                    rect.interruptRequests();
                }
            }
        }
        cancelRefreshTimer();
    }

    private boolean isContainerListAviable() {

        return mContainer != null && !mContainer.isEmpty();
    }

    private boolean isContainedInList(List<SingleRect> list, SingleRect rect) {

        return list.contains(rect);
    }

    /**
     * Adds without duplicates, then sorts by index ascending, so the list follows configured order
     * whatever the order of additions.
     */
    private void addToShowingList(SingleRect rect) {

        if (mShowingRects == null) {
            mShowingRects = new ArrayList<SingleRect>();
        }
        if (!isContainedInList(mShowingRects, rect)) {
            mShowingRects.add(rect);
        }

        // 更新showing list中的布局顺序
        Collections.sort(mShowingRects, new Comparator<SingleRect>() {

            @Override
            public int compare(SingleRect lhs, SingleRect rhs) {

                return (lhs.getIndex() > rhs.getIndex()) ? 1 : -1;
            }
        });
    }

    private void addToPreviousItemShowedList(SingleRect rect) {

        if (mPreviousItemShowedRects == null) {
            mPreviousItemShowedRects = new ArrayList<SingleRect>();
        }
        if (!isContainedInList(mPreviousItemShowedRects, rect)) {
            mPreviousItemShowedRects.add(rect);
        }

        // 更新showing list中的布局顺序
        Collections.sort(mPreviousItemShowedRects, new Comparator<SingleRect>() {

            @Override
            public int compare(SingleRect lhs, SingleRect rhs) {

                return (lhs.getIndex() > rhs.getIndex()) ? 1 : -1;
            }
        });
    }

    /**
     * Counts rects that are loaded and not expired, the same test isLoad and showAdIn use.
     */
    private int getAvailableAdsCount() {

        int availableCount = 0;
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            if (rect.isLoad() && !rect.isAdExpired()) {
                availableCount++;
            }
        }

        return availableCount;
    }

    private boolean isAllAdsHasShowed() {

        return (mShowingRects.size() == mContainer.size());
    }

    private List<SingleRect> getAvailableList() {

        List<SingleRect> availableList = new ArrayList<SingleRect>();
        for (int i = 0; i < mContainer.size(); i++) {
            SingleRect rect = mContainer.get(i);
            if (rect.isLoad() && !rect.isAdExpired()) {
                availableList.add(rect);
            }
        }

        return availableList;
    }

    /**
     * Picks at most showCount rects and shows them in parentView with the given spacing, replacing
     * the contents of mShowingRects. It shares its monitor with the timer methods.
     */
    @Override
    public synchronized void showAdIn(int showCount, int spacing, ViewGroup parentView) {

        // 保证该方法线程安全性
        long timeFrom = System.currentTimeMillis();
        TLog.d(TAG, "-----------------showAdIn start-----------------");

        if (isContainerListAviable() && parentView != null) {

            List<SingleRect> availableList = new ArrayList<SingleRect>();
            List<SingleRect> tempPreviousItemList = new ArrayList<SingleRect>();

            // 不能展示的，将其showed变成false
            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                if (!rect.isLoad() || rect.isAdExpired()) {
                    rect.setShowed(false);
                } else {
                    // 准备展示的置成true
                    if (availableList.size() < showCount) {
                        rect.setShowed(true);
                        // Picked rects get the same loaded-status reset that MSG_REFRESH applies
                        // to showing rects before it preloads them.
                        rect.resetLoadedStatus();
                        availableList.add(rect);
                        tempPreviousItemList.add(rect);
                    }
                }
            }

            // 已经标识成展示的，继续加入展示列表，直至到达要展示的数量
            for (int j = 0; j < mContainer.size(); j++) {
                SingleRect rect = mContainer.get(j);
                // tempPreviousItemList keeps a rect picked in the first pass from being added
                // twice.
                if (rect.isShowed() && !isContainedInList(tempPreviousItemList, rect)) {
                    if (availableList.size() < showCount) {
                        availableList.add(rect);
                        tempPreviousItemList.add(rect);
                    }

                }
            }

            // If nothing is picked, mShowingRects and the displayed views stay, so a round with no
            // loaded ad does not clear what is shown.
            if (!availableList.isEmpty()) {
                mShowingRects.clear();
                for (SingleRect rect : availableList) {
                    TLog.d(TAG, "prepared Ad_" + (rect.getIndex() + 1) + " to show,ad id = " + rect.getAdUnitId());
                    // An Android view with a parent cannot be added to another, so each rect is
                    // detached before showIn.
                    rect.removeFromParent();
                    rect.showIn(parentView, spacing);
                    addToShowingList(rect);
                }
            }

            long timeEnd = System.currentTimeMillis();
            TLog.d(TAG, "-----------------showAdIn end!------time consumed:" + (timeEnd - timeFrom) + " ms");
        } else {
            TLog.d(TAG, "----showAdIn:Container list is empty or parent is null--");
        }

    }

    /**
     * Continues rotation from mLastBannerIndex, or starts at the first loaded rect; the result is
     * null when no rect is loaded (index -1).
     */
    @Deprecated
    @Override
    public View getAdView() {

        if (mLastBannerIndex < 0) {
            mLastBannerIndex = getInitIndex();
        }
        return getNextRect(mLastBannerIndex);
    }

    /**
     * Returns the next loaded rect after from, wrapping around, else the rect at from. Example,
     * size 3 and from 1: it checks 2, then 0; if neither is loaded it returns rect 1.
     * mLastBannerIndex is updated so the next call moves on.
     */
    @Deprecated
    private SingleRect getNextRect(int from) {

        if (from < 0) {
            return null;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            int index = from;
            for (int i = 0; i < mContainer.size(); i++) {
                if (index == mContainer.size() - 1) {
                    index = 0;
                } else {
                    index = (from + i) % mContainer.size();
                }
                if (index != from) {
                    SingleRect rect = mContainer.get(index);
                    if (rect != null && rect.isLoad()) {
                        rect.removeFromParent();
                        mLastBannerIndex = rect.getIndex();
                        TLog.d(TAG, "Rect_" + (rect.getIndex() + 1) + " Available,id = " + rect.getAdUnitId());
                        return rect;
                    }
                }
            }

            SingleRect head = mContainer.get(from);
            if (head != null) {
                head.removeFromParent();
                mLastBannerIndex = head.getIndex();
                TLog.d(TAG, "Rect_" + (head.getIndex() + 1) + " Available,id = " + head.getAdUnitId());
                return head;
            }
        }

        return null;
    }

    /**
     * Returns up to count loaded rects and stores them in mAdViews. If none qualify, it detaches
     * the previously returned views on the UI thread and returns that previous list.
     */
    @Override
    public List<View> getAdViews(int count) {

        Context context = CustomActivityManager.getInstance().getApplicationContext();
        List<View> vList = getAviableAdViews(count);
        if (vList != null) {
            mAdViews = vList;
        } else {
            if (context != null) {

                BaseApplication.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (mAdViews != null && !mAdViews.isEmpty()) {
                            for (View v : mAdViews) {
                                if (v instanceof SingleRect) {
                                    ((SingleRect) v).removeFromParent();
                                }
                            }
                        }
                    }
                });

            }
        }

        return mAdViews;
    }

    /**
     * Collects loaded rects in pool order until count is reached, detaching each; expiry is not
     * checked here. Returns null for negative count, an empty pool, or no loaded rect, so count 0
     * also yields null.
     */
    private List<View> getAviableAdViews(int count) {

        if (count < 0) {
            return null;
        }

        if (mContainer != null && !mContainer.isEmpty()) {
            List<View> mList = new ArrayList<View>();

            for (int i = 0; i < mContainer.size(); i++) {
                SingleRect rect = mContainer.get(i);
                if (rect != null && rect.isLoad() && mList.size() < count) {
                    rect.removeFromParent();
                    mList.add(rect);
                    TLog.d(TAG, "Rect_" + (rect.getIndex() + 1) + " Available,add to list,id = " + rect.getAdUnitId());
                }
            }

            if (!mList.isEmpty()) {
                return mList;
            }

        }

        return null;
    }

    /**
     * Index of the first loaded rect in pool order, or -1.
     */
    private int getInitIndex() {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad()) {
                    return rect.getIndex();
                }
            }

        }

        return -1;
    }

    /**
     * True if any rect is loaded and unexpired; otherwise the base class decides.
     */
    @Override
    public boolean isLoad() {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                if (rect.isLoad() && !rect.isAdExpired()) {
                    return true;
                }
            }

        }

        return super.isLoad();
    }

    /**
     * Does nothing; layout params passed here are ignored.
     */
    @Override
    public void setLayout(FrameLayout.LayoutParams param) {

    }

    /**
     * Pauses every rect when the Activity pauses.
     */
    @Override
    public void onRectViewPause(Activity act) {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.pause();
            }
        }
    }

    @Override
    public void onRectViewResume(Activity act) {

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleRect rect : mContainer) {
                rect.resume();
            }
        }
    }

    @Override
    public void onRectViewDestory(Activity act) {

    }

    /**
     * Sets the field to null after cancel, so resetRefreshTimer always creates a new Timer.
     */
    protected synchronized void cancelRefreshTimer() {

        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Cancelling first keeps at most one pending refresh. The task fires once after interval ms,
     * and the MSG_REFRESH handler arms the next one.
     */
    protected synchronized void resetRefreshTimer(final int interval) {

        cancelRefreshTimer();
        TLog.d(TAG, "will try to refresh all ads after " + interval / 1000 + " s");
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                mReloadHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }, interval);
    }

    /**
     * Drops the handler so the next initReloadHandler call creates a new one.
     */
    private void releaseHandler() {

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(MSG_REFRESH);
            mReloadHandler = null;
        }
    }

    /**
     * Built on the main looper, so refresh work runs on the UI thread even though the Timer thread
     * posts it.
     */
    private void initReloadHandler() {

        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);

                    switch (msg.what) {
                        case MSG_REFRESH: {
                            // Rects now in mShowingRects have their loaded status reset before
                            // preload; every other rect is only preloaded.
                            for (SingleRect r : mContainer) {
                                if (isContainedInList(mShowingRects, r)) {
                                    r.resetLoadedStatus();
                                    TLog.d(TAG, "Ad_" + (r.getIndex() + 1) + " is showing,prepare to refresh directly,ad id = " + r.getAdUnitId());
                                }
                                r.preload();
                            }

                            // Arms the next cycle, making the one-shot timer repeat every
                            // mRefreshInterval.
                            resetRefreshTimer(mRefreshInterval);
                            break;
                        }
                        case MSG_CHECK_VISIABLE: {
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
     * A null holder is ignored; otherwise every rect receives the holder.
     */
    @Override
    public void handleRecycle(final RecyclerView.ViewHolder holder) {

        if (holder == null) {
            return;
        }

        if (isContainerListAviable()) {

            for (SingleRect singleRect : mContainer) {
                singleRect.handleRecycle(holder);
            }
        }
    }

}
