/*
 * Keeps one rewarded video ad ready to show, cycles through its configured ad unit IDs, and
 * retries failed loads on a timer. preload dispatches on the vendor code. For code 1 it gets the
 * Google Mobile Ads rewarded video instance on the UI thread and requests the next unit ID. The
 * SDK listener's callbacks then update bLoaded and bWaittingLoaded, cancel or schedule reloads,
 * and forward events to an AdsListener and an MkInnerRewardedVideoListener. Reload timers fire on
 * a background Timer and hand off to a main-looper Handler, which calls preload again or keeps
 * polling while paused. show puts up a mask and a 6000 ms timeout that counts as a playback
 * failure unless the SDK reports the ad opened first; the vendor code 3 methods do nothing.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleReward {
    private static final String TAG = "SingleReward";
    /** 加载失败后重新加载广告的消息标识 */
    private static final int MSG_RELOAD_ADS = 60300;
    /** 广告暂停时等待恢复后再加载的消息标识 */
    private static final int MSG_RELOAD_ADS_WITHOUT_LIMIT = 70001;
    /** DFP广告适配器的code */
    private static final int VENDOR_DFP = 1;
    /** AdColony广告适配器的code */
    private static final int VENDOR_ADCOLONY = 3;
    /**
     * Created by initDfpReward on the UI thread during the first DFP preload; it is null before
     * that and again after destroy.
     */
    private RewardedVideoAd dfpRewardedVideoAd;
    /**
     * Built on first request and cached, so every load and show of this instance goes through the
     * same callbacks; destroy clears it.
     */
    private RewardedVideoAdListener dfpRewardedVideoAdListener;
    private AdsListener mAdsListener;
    /**
     * Non-null only from the start of show until either the SDK's opened callback or the 6000 ms
     * timeout.
     */
    private Timer mShowVideoTimeoutTimer;
    private MkInnerRewardedVideoListener mkInnerRewardedVideoListener;  /** 是否准备就绪
     * true : 已成功下载广告，等待展示。
     * false : 未下载广告。
     */
    private boolean bLoaded=false;  /** 是否等待加载
     */
    private boolean bWaittingLoaded=false; /** 奖励视频是否被跳过 */
    private boolean isSkipped=false;  /** 重新加载广告的handler */
    protected Handler mReloadHandler=null;  /** 重新加载广告的时间间隔 */
    /**
     * Milliseconds; with the default, reload logs print 10000 / 1000 = 10s.
     */
    protected int mReloadInterval=10000;  /** 加载广告的定时器 */
    protected Timer mTimer=null;  /** 记录加载广告的次数 */
    /**
     * Incremented for each request dfpPreload sends, and decremented on load success and just
     * before each timer-driven preload, so a retry that sends a new request leaves it unchanged.
     */
    protected int mLoadingCount=0;  /** 切换Unit ID的计数器 */
    /**
     * changeAdId takes this counter modulo the unit count: with units [A, B, C], counter values 0,
     * 1, 2, 3 give A, B, C, A.
     */
    private int mAdIdIndexCounter=0;  /** 当前正在使用的广告Unit ID */
    private String mCurrentAdID=null;  /** 广告适配器第三方SDK是否已初始化 */
    /**
     * Set once initDfpReward has fetched the SDK instance, so later calls do not replace it or
     * re-attach the listener.
     */
    private boolean bAdVendorSDKInited=false;  /** 广告的Index */
    private int index=-1;
    /**
     * 单个奖励广告容器
     */
    private List<SingleReward> mRewardContainer=new ArrayList<>();  /** 奖励广告是否处于活动状态 */
    /**
     * Read through isActive by preload and the reload handler; pause does not cancel a request
     * already sent or a timer already scheduled.
     */
    private boolean bActive=true;  /** 视频广告的上下文 */
    private Context mContext;  /** 奖励广告的配置信息 */
    private RewardAdUnitEntry mAdUnitInfo;
    /**
     *  构造函数，也可以通过Builder来创建
     * @param context
     */
    public SingleReward(Context context) { mContext=context;
        // Starts from a fresh config entry; unit IDs and the app ID are added to it later through
        // addAdID and setAppID.
        mAdUnitInfo=new RewardAdUnitEntry();
        // The handler is bound to the main looper, so the constructor may run on any thread.
        initReloadHandler();
    }  /**
     * 暂停对广告的处理
     */
    public void pause(){ bActive=false;
    }  /**
     * 继续对广告的处理
     */
    public void resume(){ bActive=true;
    }  /**
     * 判断广告适配器是否正在工作
     */
    public boolean isActive(){ return bActive;
    }  /**
     * 恢复被中断的设置。
     */
    public void recoveryRequests(){ initReloadHandler();
        // Recreates the handler that interruptRequests cleared before requesting, so timers
        // started by later failures can deliver their reload messages again.
        preload();
    }  /**
     * 中断对广告的处理。
     */
    public void interruptRequests(){ releaseHandler();
    }  /**
     * <p>从请求队列中提取新的请求</p>
     * @return
     */
    public synchronized boolean pickFromQueue() {
        // Returns preload's result, which is false only when the instance is paused.
        TLog.d(TAG, "Ad_"+(getIndex()+1)+ " is picked from request queue,will try to send new request.Ad Unit id ="+mCurrentAdID); return preload();
    }  /**
     * 设置SDK内部使用的广告监听事件
     * @param listener
     */
    public void setMkInnerRewardedVideoListener(MkInnerRewardedVideoListener listener) {
        mkInnerRewardedVideoListener = listener;
    }  /**
     * 设置用户自己定义的监听
     * @param listener
     */
    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }  /**
     * 设置广告的App ID
     * @param appID
     */
    public void setAppID(String appID){ if (mAdUnitInfo!=null)
            mAdUnitInfo.setAppId(appID);
    }  /**
     * 获取广告在一个类广告中的位置
     * @return
     */
    public int getIndex() {
        return index;
    }  /**
     * 设置广告在类广告中的位置
     * @param index
     */
    public void setIndex(int index) {
        this.index = index;
    }  /**
     * 获取类广告的容器
     * @return
     */
    public List<SingleReward> getRewardContainer() {
        return mRewardContainer;
    }  /**
     * 设置类广告的容器
     * @param mRewardContainer
     */
    public void setRewardContainer(List<SingleReward> mRewardContainer) {
        this.mRewardContainer = mRewardContainer;
    }  /**
     * 添加广告的Unit ID
     * @param adUnitID 广告的Unit ID
     */
    public void addAdID(String adUnitID){ if (mAdUnitInfo!=null)
            mAdUnitInfo.addAdUnits(adUnitID);
    }  /**
     * 返回广告是否已经初始化
     * @return true : 已经加载广告，等待展示<br>
     * false : 尚未加载广告或者加载过程没有完成。
     */
    public boolean isPreloaded(){
        // Only the DFP vendor tracks a loaded flag; every other code, including 3 and the -1 from
        // a missing config, reports not ready.
        int vendorCode = getVendor();
        switch (vendorCode) {
            case VENDOR_DFP:
                return bLoaded;
            default: return false;
        }
    }  /**
     * 预加载当前正在使用的广告
     */
    public synchronized boolean preload() {
        // A paused instance drops the request instead of deferring it, and the caller gets false.
        if (!isActive()) {
            TLog.d(TAG, "Ad_"+(getIndex()+1)+ " paused,request will be canceled.(id = "+mCurrentAdID+")");
            return false;
        }
        int vendorCode = getVendor();
        // Unknown vendor codes fall through and still return true, so the result means only "not
        // paused", not that a request was sent.
        switch (vendorCode) {
            case VENDOR_ADCOLONY:
                adcolonyPreload();
                break;
            case VENDOR_DFP:
                dfpPreload();
                break;
        }  return true;
    }  /**
     * 显示当前正在使用的广告 , see void isPreloaded()
     */
    public synchronized boolean show() {
        // Unknown vendors give false; for vendor 1, true means the show task was posted, and the
        // ad's loaded state is checked again when that task runs.
        int vendorCode = getVendor();
        switch (vendorCode) {
            case VENDOR_ADCOLONY:
                return adcolonyShow();
            case VENDOR_DFP:
                return dfpShow();
        }  return false;
    }  /**
     * 开发者可以使用此方法来根据此广告判断广告的适配器种类<br>
     *
     * @return 此广告适配器的code
     */
    public int getVendor(){ if (mAdUnitInfo!=null)
            return mAdUnitInfo.getVendor();
        // -1 matches no vendor case, so preload sends nothing and show and isPreloaded return
        // false.
        return -1;
    }  /**
     * @return 此广告适配器的App ID
     */
    public String getAdAppID(){ if (mAdUnitInfo!=null)
            return mAdUnitInfo.getAppId();
        return null;
    }  /**
     * 轮换获取下一个广告的Unit ID
     *
     * @return
     */
    public String changeAdId(){ if (mAdUnitInfo == null || mAdUnitInfo.getAdUnits().isEmpty())
            return null;  int index = mAdIdIndexCounter % mAdUnitInfo.getAdUnits().size();  mAdIdIndexCounter++;  return mAdUnitInfo.getAdUnits().get(index).getAdUnitId();
    }  /**
     * 释放handler
     */
    private void releaseHandler() {
        // Removing all messages keeps queued reloads from firing after an interruption; nulling
        // the field lets initReloadHandler build a new one later.
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null); mReloadHandler=null;
        }
    }  /**
     * 初始化重新加载广告的handler
     */
    private void initReloadHandler() {
        // The null check keeps a single handler, so repeated recoveryRequests calls do not stack
        // handlers.
        if (mReloadHandler==null) {
            //重新加载的消息在主线程中处理
            mReloadHandler=new Handler(Looper.getMainLooper()){
                @Override public void handleMessage(Message msg) {
                    // MSG_RELOAD_ADS reloads without checking the paused flag here, although
                    // preload itself still rejects a paused instance.
                    super.handleMessage(msg);  if (msg.what==MSG_RELOAD_ADS) {
                        mLoadingCount--;  preload();
                    } else if (msg.what==MSG_RELOAD_ADS_WITHOUT_LIMIT) {
                        // While paused, this check repeats every mReloadInterval until resume,
                        // after which a normal preload runs.
                        if (isActive()){
                            mLoadingCount--;  preload();
                        } else{
                            resetReloadTimer(mReloadInterval, MSG_RELOAD_ADS_WITHOUT_LIMIT);
                        }
                    }
                }
            };
        }
    }  /**
     * 取消加载广告的定时器
     */
    public void cancelReloadTimer(){ if (mTimer != null) {
            // cancel stops a scheduled task that has not run yet; nulling the field lets
            // resetReloadTimer and destroy see that none is pending.
            mTimer.purge();  mTimer.cancel();  mTimer = null;
        }
    }  /**
     * 在超时后重新设置获取广告的定时器。
     * @param delay_millis 超时时间
     * @param what 超时后发送的消息标识，不同的消息标识会触发不同的行为。
     */
    protected synchronized void resetReloadTimer(int delay_millis, final int what) {
        // Cancelling first keeps at most one reload pending per instance. When the manager reports
        // ads interrupted, nothing is rescheduled, so the retry chain stops until something calls
        // preload again.
        cancelReloadTimer();  if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_"+(getIndex()+1)+ " is interrupted,(id = "+mCurrentAdID+")");  return;
        }  if (what == MSG_RELOAD_ADS) { TLog.d(TAG, "Ad_"+(getIndex()+1)+ " will try to load after " + delay_millis / 1000 + "s,(id = "+mCurrentAdID+")");
        }  else{ TLog.d(TAG, "Ad_"+(getIndex()+1)+ " is waitting for being resumed,check in" + delay_millis / 1000 + "s,(id = "+mCurrentAdID+")");
        }  mTimer = new Timer(); mTimer.schedule(new TimerTask() {
            // Runs on the Timer's own thread, so the work is handed to the main-looper handler
            // rather than calling preload here.
            @Override public void run() {
                // Reads the field once, so a handler released by interruptRequests or destroy in
                // the meantime is skipped instead of used.
                Handler handler=mReloadHandler;
                if (handler!=null)
                    handler.sendEmptyMessage(what);
            }
        }, delay_millis);
    }  /**
     * 广告被关闭后，通知监听并预加载新的广告
     */
    private void notifyRewawrdCollpose() {
        // Runs at least 300 ms later on the main thread. If destroy runs in that window, the
        // listeners are gone and the preload sends nothing because the context is null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+"  rewarded video collposed,adid = "+mCurrentAdID);  if (mAdsListener!=null)
                    mAdsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);  if (mkInnerRewardedVideoListener!=null){ mkInnerRewardedVideoListener.onRewardedVideoAdClosed(getVendor());
                } //预加载新的奖励广告
                preload();
            }
        }, 300);
    }  /**
     * 重置广告的加载状态
     */
    private void resetAdsLoadedStatus() {
        // Clears both flags so isPreloaded reports false and the next dfpPreload is not blocked by
        // a stale waiting flag.
        bLoaded=false;  bWaittingLoaded=false;
    }  /**
     * 通知广告加载成功并停止重新加载
     */
    private void notifyRewardLoaded() {
        // Marks the ad ready, stops any pending retry timer so a success is not followed by
        // another load, and offsets the counter increment from dfpPreload.
        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+" onRewardedVideoLoadSuccess,adid = "+mCurrentAdID);  if (mAdsListener!=null) mAdsListener.onAdsLoaded(AdType.AdTypeRewardedAds);  if (mkInnerRewardedVideoListener!=null) mkInnerRewardedVideoListener.onRewardedVideoAdLoaded(getVendor());  bLoaded=true;  bWaittingLoaded=false;  cancelReloadTimer();  mLoadingCount--;
    }  /**
     * 取消视频展示的超时定时器并关闭遮罩
     */
    private synchronized void cancelShowVideoTimeoutTimer() {
        // Synchronized because both the Timer thread (on timeout) and the SDK's opened callback
        // call it; the mask is closed even when no timer was running.
        if (mShowVideoTimeoutTimer!=null) {
            mShowVideoTimeoutTimer.purge();  mShowVideoTimeoutTimer.cancel();  mShowVideoTimeoutTimer=null;
        }  if (mContext!=null){ BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }  /**
     * 创建视频展示的超时定时器并显示遮罩
     */
    private void createShowVideoTimeoutTimer() {
        // A second show while a timeout is pending keeps the first timer, but the mask is
        // requested again.
        if (mShowVideoTimeoutTimer==null) {
            mShowVideoTimeoutTimer=new Timer();  mShowVideoTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // After 6000 ms with no opened callback, playback counts as failed: the mask
                    // closes, both listeners get the failure, the loaded flags are cleared, and a
                    // new load starts.
                    cancelShowVideoTimeoutTimer();  if (mAdsListener!=null)  mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds,AdsErrorCode.VIDEO_PLAYBACK_ERROR);  if (mkInnerRewardedVideoListener!=null)  mkInnerRewardedVideoListener.onRewardedVideoAdOpenedFailed(getVendor());  resetAdsLoadedStatus();  preload();
                }
            },6000);
        }  BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown over the current top activity on the UI thread;
                // cancelShowVideoTimeoutTimer closes it.
                LockMask.getInstance().showMask(CustomActivityManager.getInstance().getTopActivity(),-1000,153);
            }
        });
    }  /**
     * 初始化广告适配器
     */
    private void initDfpReward() {
        if (!bAdVendorSDKInited){
            // The listener is attached only here, together with fetching the instance, guarded by
            // bAdVendorSDKInited.
            dfpRewardedVideoAd=MobileAds.getRewardedVideoAdInstance(mContext);  dfpRewardedVideoAd.setRewardedVideoAdListener(getDfpRewardedVideoAdListener());  bAdVendorSDKInited=true;
        }
    }  /**
     * 加载奖励广告
     */
    private void dfpPreload() {
        // bWaittingLoaded blocks a new request while one is outstanding; with no context, nothing
        // is posted.
        if (!bWaittingLoaded &&mContext!=null) { BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A request goes out only when the SDK holds no loaded ad: it takes the next
                    // unit ID from changeAdId, marks waiting and counts the request. The last
                    // statement resyncs bLoaded with the SDK, so it is true when an ad was already
                    // loaded and false right after a new request.
                    if (dfpRewardedVideoAd==null) initDfpReward();  if (dfpRewardedVideoAd!=null && !dfpRewardedVideoAd.isLoaded()){ mCurrentAdID = changeAdId();  bWaittingLoaded=true;  mLoadingCount++;  TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+"  preload Rewarded ads,adid = "+mCurrentAdID);  AdRequest adRequest = new AdRequest.Builder().build();  dfpRewardedVideoAd.loadAd(mCurrentAdID, adRequest);  AdsMsg.sendAdsEvent("ads_request",mCurrentAdID);
                    }  bLoaded=dfpRewardedVideoAd!=null && dfpRewardedVideoAd.isLoaded();
                }
            });
        }
    }  /**
     *  展示广告
     */
    private boolean dfpShow() {
        // Requires a network connection and a preloaded ad before posting; if the ad is no longer
        // loaded when the task runs, nothing is shown even though true was returned.
        if (AdsTools.isNetworkAvailable(mContext)){ if (!isPreloaded() || mContext==null) return false;  BaseApplication.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (dfpRewardedVideoAd.isLoaded()) {
                        // The timeout starts before show, so a show that never opens still clears
                        // the mask and reloads.
                        TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+"  Rewarded ads show,adid = "+mCurrentAdID);  createShowVideoTimeoutTimer();  dfpRewardedVideoAd.show();  if (mkInnerRewardedVideoListener!=null){ mkInnerRewardedVideoListener.onRewardedVideoAdOpened(getVendor());
                        }
                    }
                }
            });  return true;
        }  return false;
    }  /**
     * DFP奖励广告回调监听
     */
    public RewardedVideoAdListener getDfpRewardedVideoAdListener() {
        // Each callback also reports to AdsMsg under ads_loaded, ads_showed or ads_clicked with
        // the current unit ID, matching the ads_request event from dfpPreload.
        if (dfpRewardedVideoAdListener==null){ dfpRewardedVideoAdListener=new RewardedVideoAdListener(){  @Override public void onRewardedVideoAdLoaded() {
                    notifyRewardLoaded();  bLoaded=true;  bWaittingLoaded=false;  AdsMsg.sendAdsEvent("ads_loaded",mCurrentAdID);
                }  @Override public void onRewardedVideoAdOpened() {
                    // Opening ends the show timeout and clears the loaded flags, so isPreloaded is
                    // false during playback.
                    TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+" onRewardedVideoExpanded,adid = "+mCurrentAdID);  if (mAdsListener!=null){ mAdsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }  if (mkInnerRewardedVideoListener!=null)  mkInnerRewardedVideoListener.onRewardedVideoAdOpened(getVendor());  Bundle bundle=new Bundle();  bundle.putString("is_new_creative","1");  AdsMsg.sendAdsEventWithExtra("ads_showed",mCurrentAdID,bundle);  cancelShowVideoTimeoutTimer();  //防止播放过程中网络请求返回导致加载状态被错误地设置成true
                    resetAdsLoadedStatus();
                }  @Override public void onRewardedVideoAdLeftApplication() {
                    // Leaving the application is reported as a click event.
                    if (mkInnerRewardedVideoListener!=null){ mkInnerRewardedVideoListener.onRewardedVideoAdLeftApplication(getVendor());
                    }  AdsMsg.sendAdsEvent("ads_clicked",mCurrentAdID);
                }  @Override public void onRewardedVideoAdClosed() {
                    // Only closing schedules the next preload; a failed load retries through the
                    // timer instead.
                    notifyRewawrdCollpose();
                }  @Override public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // The reset keeps the retry's dfpPreload from being blocked. Active instances
                    // retry with MSG_RELOAD_ADS, and paused ones poll with
                    // MSG_RELOAD_ADS_WITHOUT_LIMIT until resumed. The inner listener gets the
                    // error code as text, while AdsListener always gets UNSPECIFIED.
                    resetAdsLoadedStatus();  TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+" rewarded video is not available with an error = "+errorCode+",adid = "+mCurrentAdID+"，will try to reload after "+mReloadInterval+"ms");  if (mAdsListener!=null)  mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds,AdsErrorCode.UNSPECIFIED);  if (mkInnerRewardedVideoListener!=null)  mkInnerRewardedVideoListener.onRewardedVideoAdFailedToLoad(getVendor(),errorCode+"");  //广告请求失败，定时重新加载
                    if (isActive()){
                        resetReloadTimer(mReloadInterval, MSG_RELOAD_ADS);
                    }else{
                        resetReloadTimer(mReloadInterval, MSG_RELOAD_ADS_WITHOUT_LIMIT);
                    }
                }  @Override
                public void onRewarded(RewardItem rewardItem) {
                    // isSkipped is always false when passed on here, and only a listener that is
                    // an AdsListenerWithRewarded receives the reward type and amount.
                    String type = rewardItem.getType();  int amount = rewardItem.getAmount();  TLog.i(TAG, AdUnitEntry.getVendorKey(getVendor())+" onRewarded,adid = "+mCurrentAdID+",Reward name : "+type+";Reward amount :"+amount);  //获得奖励时视为未跳过
                    isSkipped = false;  if (mAdsListener!=null && mAdsListener instanceof AdsListenerWithRewarded){ ((AdsListenerWithRewarded) mAdsListener).onRewarded(type,amount,isSkipped);
                    }
                }  @Override public void onRewardedVideoStarted() {

                }  @Override public void onRewardedVideoCompleted() {

                }
            };
        }  return dfpRewardedVideoAdListener;
    }  /**
     * 将Reward广告放入预加载的队列中，稍后进行加载。
     */
    private void cache2Queue(){ int max= mRewardContainer.size();
        // Passes the container size along with this instance to the manager's request queue.
        AdsManager.getInstance().cacheToQueue(max,this);
    }  /**
     * 释放资源
     */
    public void destroy(){ cancelReloadTimer();
        // Runs before mContext is cleared, since cancelShowVideoTimeoutTimer closes the mask only
        // while a context is set.
        cancelShowVideoTimeoutTimer();
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null); mReloadHandler=null;
        }
        // The SDK instance is destroyed with the context before the context is nulled.
        if (dfpRewardedVideoAd != null) {
            dfpRewardedVideoAd.destroy(mContext); dfpRewardedVideoAd=null;
        }
        // After these are cleared, a pending close notification reaches no listener, and a later
        // preload sends nothing because there is no context.
        mAdsListener=null;
        dfpRewardedVideoAdListener=null;
        mContext=null;
        mkInnerRewardedVideoListener=null;
    }  /**
     * 加载AdColony奖励广告
     */
    private void adcolonyPreload(){
    }  /**
     * 初始化AdColony广告适配器
     */
    private void initAdcolonyReward(){
    }  /**
     * 展示AdColony奖励广告
     */
    public boolean adcolonyShow(){ return false;
    }  /**
     * 创建SingleReward实例的构造器
     */
    public static class Builder{
        /**
         * The instance is created in the Builder's constructor, so its reload handler exists
         * before any setter runs, and build returns that same instance on every call.
         */
        private SingleReward P;  public Builder(Context context){ P = new SingleReward(context);
        }  /**
         * 设置SingleReward所在的容器
         * @return
         */
        public Builder setContainer(List<SingleReward> container){ P.setRewardContainer(container); return this;
        }  /**
         * 设置广告在容器中的位置
         * @return
         */
        public Builder setIndex(int index){ P.setIndex(index); return this;
        }  public Builder setAppID(String id){ P.setAppID(id); return this;
        }  public Builder setAdListener(AdsListener listener) { P.setAdsListener(listener); return this;
        }  public Builder setMkCustomRewardedVideoListener(MkInnerRewardedVideoListener listener) { P.setMkInnerRewardedVideoListener(listener); return this;
        }  public Builder addAdID(String id) { P.addAdID(id); return this;
        }  public SingleReward build(){ TLog.d(TAG,"this ＝ "+P); return P;
        }
    }
}
