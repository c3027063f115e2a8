/*
 * Manages one 300x250 DFP rectangle ad inside a RelativeLayout: it loads the ad, retries after a
 * failed load and refreshes the ad once it has been shown. The Builder fills in the settings.
 * preload() only sends a request after the gates in canCancelNewRequest pass. dfpRectPreload
 * creates the PublisherAdView on first use and counts requests in flight, and the DFPAdListener
 * callbacks lower that count, set isLoad, or schedule a retry through the main-looper
 * mReloadHandler. A java.util.Timer sends refresh messages to that same handler, which reloads
 * only a shown rect and then re-arms itself. pause/resume toggle bActive, and showIn attaches the
 * view to a parent with margins.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleRect extends RelativeLayout {

    private static String TAG = "SingleRect";
    private LinearLayout adContainer;
    protected AdsListener adsListener;
    /**
     * One listener instance, attached to whichever PublisherAdView initDfpRect creates, so every
     * load callback updates this object's counters.
     */
    private DFPAdListener dfpAdListener = new DFPAdListener();

    /**
     * Number of DFP requests in flight: raised just before loadAd, lowered in the success and
     * failure callbacks and clamped at zero there. Any value above zero makes preload refuse a new
     * request.
     */
    protected int loadingCounter = 0;
    private boolean isLoad = false;
    protected  Handler mReloadHandler = null;
    protected  Runnable mReloadRunable = null;
    /**
     * Delay in milliseconds before retrying after a failed load (5 s), passed to resetReloadTimer.
     */
    protected int mReloadInterval = 5000;
    /**
     * Delay in milliseconds between refreshes of a shown ad (10 s), used when the refresh handler
     * re-arms the timer.
     */
    protected int mRefreshInterval = 10000;
    protected Timer mReloadTimer = null;
    private Timer mRefreshTimer = null;
    private MkMultipleRects manager;
    private int index = -1;
    private boolean bActive = true;
    /**
     * Start of the validity window in seconds since the epoch; -1 means no window, and then
     * isAdExpired is false.
     */
    private long mValidCounter = -1;
    /**
     * 30 * 60 = 1800, compared against second-resolution timestamps, so the window lasts 30
     * minutes.
     */
    private final static long AD_VALID_INTERVAL = 30 * 60;
    boolean bShowed = false;
    private String mAdUnitId;//adUnit id
    private int mAdVendor;//广告平台 1：DFP广告
    private FrameLayout mAdViewParent;
    private List<SingleRect> mSingleRectContainer;
    /**
     * True while a retry is pending on mReloadHandler or the rect waits in the AdsManager queue;
     * preload refuses requests while it is set.
     */
    private boolean mReloadTimerOn = false;
    private PublisherAdView publisherAdView;
    private ViewGroup mParent;
    private Context mContext = null;

    /**
     * Both the view and mContext use the application context rather than the one passed in. The
     * handler and runnable are created here so retries can be posted before any load.
     */
    protected SingleRect(@NonNull Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    protected void initFanRect() {

    }

    /**
     * Every setter writes straight into the same SingleRect, and build returns that instance, so
     * calling build twice yields one object. No ad view is created here; that happens on the first
     * DFP preload.
     */
    public static class Builder {
        private SingleRect P;

        public Builder(Context context) {

            P = new SingleRect(context);
        }

        public Builder setManager(MkMultipleRects manager) {
            P.setManager(manager);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            P.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            P.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout adViewParent) {
            P.setAdViewParent(adViewParent);
            return this;
        }

        public Builder setContainer(List<SingleRect> container) {
            P.setSingleRectContainer(container);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public SingleRect build() {
            TLog.d(TAG,"this ＝ "+P);
            return P;
        }

    }

    public boolean isCover(){
        Rect mRect = new Rect();
        boolean bIsVisible = getGlobalVisibleRect(mRect);

        // Not covered only when the view is visible and its visible rect is at least its measured
        // size. Example: measured 300x250 but visible 300x120 gives true.
        if(bIsVisible && ((mRect.width() >= getMeasuredWidth())
                && (mRect.height() >= getMeasuredHeight())))
            return  !bIsVisible;

        return true;
    }

    public boolean isAdExpired(){
        int vendor = getAdVendor();
        // Only the two FAN vendors can expire, and only once a validity timestamp exists, so a DFP
        // rect never reports expiry here.
        return (((vendor == AdVendor.AD_VENDOR_FAN)||(vendor==AdVendor.AD_VENDOR_FAN_NATIVE)) && (mValidCounter > 0) && (!isAdVaild()));
    }

    private void updateAdValidCounter(){
        mValidCounter = (System.currentTimeMillis()/1000);
    }

    private void resetAdVaildCounter(){
        mValidCounter = -1;
    }

    private boolean isAdVaild(){
        long now =  (System.currentTimeMillis()/1000);

        // Example: stamped at second 1000, so at 2799 the gap 1799 < 1800 is still valid, and at
        // 2800 it is not.
        if((mValidCounter > 0) && ((now - mValidCounter) < AD_VALID_INTERVAL))
            return true;

        return false;
    }

    public void pause(){
        // Clearing bActive makes canCancelNewRequest reject loads until resume; only the DFP view
        // gets the pause call.
        bActive = false;

        TLog.d(TAG,"Ad_"+(getIndex()+1) +" <-pause->");

        int vendor = getAdVendor();
        if(vendor == AdVendor.AD_VENDOR_DFP){
            if(publisherAdView != null)
                publisherAdView.pause();
        }
    }
    public void resume(){
        bActive = true;

        TLog.d(TAG,"Ad_"+(getIndex()+1) +" <-resume->");

        int vendor = getAdVendor();
        if(vendor == AdVendor.AD_VENDOR_DFP){
            if(publisherAdView != null)
                publisherAdView.resume();
        }

        // Reloads when nothing is loaded or the ad expired. preload can still be refused by the
        // other gates (in flight, queued, interrupted).
        if(!isLoad() || isAdExpired()){
            //过期了，重置loaded状态
            if(isAdExpired()) {
                // Also clears the timestamp, so isAdExpired turns false and the next preload
                // counts as a fresh load.
                resetLoadedStatus();
                TLog.e(TAG,"Ad_"+(getIndex()+1)+" is expired,reload again...Ad Unit id = "+getAdUnitId());
            }

            //预加载
            preload();
        }
    }

    public void resetLoadedStatus(){
        isLoad = false;
        // With the timestamp back at -1, isAdExpired stays false until a new window is started.
        resetAdVaildCounter();
    }

    public void recoveryRequests(){
        preload();
        // cancelReloadTimer and destory set mReloadHandler to null. Without recreating it,
        // resetReloadTimer does nothing and refresh messages are dropped, so failed loads would
        // never be retried.
        initReloadHandler();
        TLog.d(TAG,"Ad_"+(getIndex()+1)+" already be recovery. Ad Unit id =" + getAdUnitId());
    }

    /**
     * 取消广告请求并且清理所有Timer 和 handler
     * 之后如需继续使用，可调用 recoveryRequests 恢复
     */
    public void interruptRequests(){
        // Cancelling the reload side nulls the handler, which also silences any refresh TimerTask
        // still queued.
        cancelReloadTimer();
        cancelRefreshTimer();

        TLog.d(TAG,"Ad_"+(getIndex()+1)+" already be interrupted. Ad Unit id =" + getAdUnitId());
    }

    public boolean isActive(){
        return bActive;
    }

    /**
     * Checked in order; the first true condition refuses the request: already loaded and
     * unexpired, a request in flight, a retry or queue wait pending, paused, or all ads
     * interrupted globally.
     */
    private boolean canCancelNewRequest(){

        if(isLoad() && !isAdExpired()){
            TLog.d(TAG,"Ad_"+(getIndex()+1)+" already loaded,will cancel new request.Ad Unit id ="+getAdUnitId());
            return true;
        }

        if(loadingCounter > 0){
            TLog.d(TAG,"Ad_"+(getIndex()+1)+" is loading,will cancel new request.Ad Unit id ="+getAdUnitId());
            return true;
        }

        if(mReloadTimerOn){
            TLog.d(TAG,"Ad_" + (getIndex()+1)+"'s self-reload mechanism is running, will cancel new request,Ad Unit id ="+getAdUnitId());
            return  true;
        }

        if(!isActive()){
            TLog.d(TAG,"Ad_" + (getIndex()+1)+" is paused, will cancel new request,Ad Unit id ="+getAdUnitId());
            return  true;
        }

       if(AdsManager.getInstance().isAdsInterrupted()){
           TLog.d(TAG,"Ad_" + (getIndex()+1)+" is interrupted, will cancel new request,Ad Unit id ="+getAdUnitId());
           return  true;
       }

        return false;
    }


    public List<SingleRect> getSingleRectContainer() {
        return mSingleRectContainer;
    }

    public void setSingleRectContainer(List<SingleRect> singleRectContainer) {
        mSingleRectContainer = singleRectContainer;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public int getAdVendor() {
        return mAdVendor;
    }

    public void setAdVendor(int adVendor) {
        mAdVendor = adVendor;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout adViewParent) {
        mAdViewParent = adViewParent;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public int getIndex(){
        return index;
    }
    /**
     * 从请求队列中取出后重新发送请求
     */
    public synchronized boolean pickFromQueue(){
        TLog.d(TAG,"Ad_"+(getIndex()+1)+" is picked from request queue,will try to send new request.Ad Unit id ="+getAdUnitId());

        // Cleared first because otherwise canCancelNewRequest would reject the very request the
        // queue is handing back.
        mReloadTimerOn = false;

        if(preload())
            return true;

        return false;
    }

    private void cache2Queue(){
        // Needs the container list to have been set, since size() is called on it. The flag then
        // blocks preload until pickFromQueue clears it.
        int size = mSingleRectContainer.size();
        AdsManager.getInstance().cacheToQueue(size,this);
        mReloadTimerOn = true;
    }

    protected void initDfpRect(){
        // The ad size is fixed at 300x250 to match the container that initAdContainer builds.
        publisherAdView = new PublisherAdView(mContext);
        publisherAdView.setAdSizes(new AdSize(300,250));
        publisherAdView.setAdUnitId(mAdUnitId);
        publisherAdView.setAdListener(dfpAdListener);
        initAdContainer();
        if(adContainer != null){
            adContainer.addView(publisherAdView);
        }
    }

    private void initAdContainer(){
        // Builds the container only once, so repeated initDfpRect calls add views to the same
        // LinearLayout.
        if(adContainer != null){
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        adContainer = new LinearLayout(mContext);
        adContainer.setLayoutParams(lp);
        // Converts 300x250 dp to pixels and truncates by the cast. Example: density 2.0 gives
        // 600x500 px.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(250),mContext.getResources().getDisplayMetrics());
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(300),mContext.getResources().getDisplayMetrics());
        adContainer.getLayoutParams().width = w;
        adContainer.getLayoutParams().height = h;
        addView(adContainer);
    }

    private void initFanNativeRectAd(){
        initAdContainer();
    }

    protected void initRect(){
        // Only the DFP vendor builds a view; other vendor values leave the rect empty.
        if(getAdVendor() == AdVendor.AD_VENDOR_DFP){
            initDfpRect();
        }
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isShowed() {
        return bShowed;
    }

    public void setShowed(boolean showed) {
        bShowed = showed;
    }

    /**
     * 发送异步请求
     *
     */
    synchronized public boolean preload() {

        // Once the gates pass this returns true for every vendor, but it sends a request only for
        // DFP.
        if(canCancelNewRequest())
            return false;

        TLog.d(TAG,"sending a request to load Ad.....Ad Unit id ="+getAdUnitId());

        if(getAdVendor() == AdVendor.AD_VENDOR_DFP){
            dfpRectPreload();
        }

        return true;
    }

    private void fanNativeRectPreload(){
    }

    private void fanRectPreload(){

    }
    private void dfpRectPreload(){

        // Creates the ad view on the first request, or after destory has set it to null.
        if( publisherAdView == null ){
            initDfpRect();
        }
        // Raised before loadAd so the gate already sees the request as in flight, even if a
        // callback arrives quickly.
        loadingCounter++;

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();

        try {
            publisherAdView.loadAd(request);

            AdsMsg.sendAdsEvent("ads_request",getAdUnitId());

        } catch (Exception e) {
            // Rolls back the counter so later preloads are not blocked forever. This path
            // schedules no retry, unlike onAdFailedToLoad.
            loadingCounter--;
            if(adsListener !=null){
                adsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_INVALID_STATE);
            }
            return;
        }
    }

    public MkMultipleRects getManager() {
        return manager;
    }

    public void setManager(MkMultipleRects manager) {
        this.manager = manager;
    }

    public View getAdView(){

        // Returns null for non-DFP vendors, before the first DFP preload and after destory.
        int adVendor = getAdVendor();
        if( adVendor == AdVendor.AD_VENDOR_DFP){
            return publisherAdView;
        }

        return null;
    }

    public synchronized void removeFromParent(){
        if(getParent() != null) {
            TLog.d(TAG,"Rect mParent = "+getParent());
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    private boolean setMargins (View v, int l, int t, int r, int b) {
        // Margins apply only when the view already has margin-capable layout params. On false,
        // showIn supplies its own LinearLayout params instead.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
            return true;
        }
        return false;
    }

    public synchronized boolean showIn(ViewGroup parent,int spacing){

        // Refuses a null parent or an expired ad. The caller must detach the view first
        // (removeFromParent), because ViewGroup.addView throws when the child already has a
        // parent.
        if( parent != null && !isAdExpired() ){

            // Set before attaching; refresh messages and the ads_showed event in onAdLoaded act
            // only on shown rects.
            bShowed = true;

            // Spacing of zero or less falls back to 20. Example: spacing 0 gives margin 20, and
            // the value returned by convertDpToPixel is halved for each side. Top and bottom stay
            // a literal 10.
            int margin = (spacing <= 0) ? 20:spacing;
            int adMargin = (int)AdsTools.convertDpToPixel(margin)/2;
            boolean bSetMargin = setMargins(this,adMargin,10,adMargin,10);
            if(bSetMargin) {
                parent.addView(this);
            }else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(adMargin,10,adMargin,10);
                parent.addView(this, lp);
                requestLayout();
            }
            Bundle bundle = new Bundle();
            bundle.putString("is_new_creative", "1");

            AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);

            return true;
        }
        return false;
    }

    public synchronized void destory(){

        // Cancels the reload side first, which also sets the handler to null, before the ad view
        // is destroyed.
        cancelReloadTimer();

        if(publisherAdView != null){
            publisherAdView.destroy();
            publisherAdView = null;
        }

        if( mReloadHandler != null ){
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
        // With the listener null, later ad callbacks notify nobody.
        adsListener = null;
    }

    public synchronized void cancelReloadTimer(){

        if( mReloadTimer != null ){
            mReloadTimer.purge();
            mReloadTimer.cancel();
            mReloadTimer = null;
        }

        // Setting the handler to null disables both resetReloadTimer and refresh messages until
        // initReloadHandler runs again.
        if( mReloadHandler != null ){
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        // Cleared so preload is no longer refused because of a retry that will now never run.
        mReloadTimerOn = false;
    }

    protected synchronized void resetReloadTimer(int time){

        // Does nothing when the handler is null. Removing all callbacks and messages also drops
        // any pending refresh message before the retry runs.
        if(mReloadHandler!=null ) {

            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler.postDelayed(mReloadRunable, time);
            mReloadTimerOn = true;
        }
    }

    private void initReloadHandler(){

        if(mReloadHandler==null)
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 60400：未展示时重新加载；60401：已展示时刷新
                    if (msg.what == Constants.MSG_RELOAD_RECT) {
                        preload();
                    }else if( (msg.what == Constants.MSG_RECT_REFRESH) && (isShowed()) ){
                        resetLoadedStatus();
                        preload();

                        //继续刷新
                        resetRefreshTimer(mRefreshInterval);
                    }
                }
            };

        if(mReloadRunable == null)
            mReloadRunable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before sending, since preload would otherwise see mReloadTimerOn and
                    // refuse its own retry. The handler field is read when the runnable runs, so a
                    // recreated handler is picked up.
                    mReloadTimerOn = false;
                    mReloadHandler.sendEmptyMessage(Constants.MSG_RELOAD_RECT);
                }
            };

    }

    protected synchronized  void cancelRefreshTimer(){
        if(mRefreshTimer != null){
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    protected synchronized void resetRefreshTimer(int interval){
        // Each call replaces the previous Timer, so at most one refresh is pending for this rect.
        cancelRefreshTimer();

        TLog.d(TAG, "will try to refresh the ad after "+ (interval/1000) +" s,ad id = "+getAdUnitId());
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the field into a local once, so the null check and the send use the same
                // handler even if cancelReloadTimer clears the field in between.
                Handler handler = mReloadHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(Constants.MSG_RECT_REFRESH);
                }
            }
        },interval);
    }

    /**
     * 判断view是否存在于父view instance下
     */
    private boolean isContainedView(View instance, View view){
        // Searches depth-first and finds any descendant of instance, not instance itself.
        if(instance==null || view==null)return false;
        boolean contained = false;
        if(instance instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)instance;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if(child==view){
                    contained = true;
                    break;
                }
                contained = isContainedView(child, view);
                if(contained){
                    break;
                }
            }
        }
        return contained;
    }

    /**
     * 在RecyclerView中要调用，用于处理复用利用
     */
    public void handleRecycle(RecyclerView.ViewHolder holder){
        if(holder==null)return;
        // Removes the rect only when it sits inside the recycled item view, so a rect already
        // moved to another parent stays there.
        if(getParent()!=null && isContainedView(holder.itemView, this)){
            //移除
            TLog.d(TAG, "Ad_"+(getIndex()+1)+" Recycled in RecyclerView,remove from parent,ad id = "+getAdUnitId());
            removeFromParent();
        }
    }

    /**
     * Translates DFP callbacks into AdsListener calls and analytics events, and keeps
     * loadingCounter and isLoad in step with request results.
     */
    private class DFPAdListener extends AdListener{

        public DFPAdListener(){
            super();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (adsListener !=null) {
                adsListener.onAdsCollapsed(AdType.AdTypeRectAds);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // Clamped at zero so an extra callback cannot push the counter negative and unblock
            // nothing.
            loadingCounter--;
            if(loadingCounter < 0)
                loadingCounter = 0;

            TLog.d(TAG,"DFP Rect ad failed to load.Ad Unit id = "+getAdUnitId());

            if(adsListener != null){
                adsListener.onAdsFailed(AdType.AdTypeRectAds,
                        AdsErrorCode.NETWORK_NO_FILL);
            }

            // Schedules a retry after mReloadInterval, and the flag it sets blocks other preloads
            // while waiting.
            resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Leaving the app is reported as the click event.
            AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            TLog.i(TAG,"JavaLog RectExpanded. Ad Unit id = "+getAdUnitId());

            if (adsListener !=null) {
                adsListener.onAdsExpanded(AdType.AdTypeRectAds);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadingCounter--;

            if(loadingCounter < 0)
                loadingCounter = 0;

            // Setting isLoad makes preload refuse further requests until resetLoadedStatus is
            // called.
            isLoad = true;
            AdsMsg.sendAdsEvent("ads_loaded",getAdUnitId());
            TLog.i(TAG, "JavaLog RectLoaded.Ad Unit id = "+getAdUnitId());

            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeRectAds);
            }

            // A reload that finishes while the rect is already displayed reports its new creative
            // as shown.
            if(isShowed()) {
                Bundle bundle = new Bundle();
                bundle.putString("is_new_creative", "1");

                AdsMsg.sendAdsEventWithExtra("ads_showed", getAdUnitId(), bundle);
            }
        }

    }
}
