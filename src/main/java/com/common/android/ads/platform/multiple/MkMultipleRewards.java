/*
 * Pools rewarded-video ads from several vendors behind one singleton that the ads layer drives
 * like an interstitial. On first init or preload it reads comma-separated ad ids and app ids from
 * test settings or manifest metadata. It groups them into one SingleReward per vendor code, and
 * each entry gets the shared listener, this object as its callback sink, and the shared container
 * list. Preload and show prefer the DFP entry and use AdColony otherwise. Callbacks from each
 * entry keep the inherited isAdsShowing flag current, and main-activity resume and pause reach
 * every entry until onDestroy tears everything down.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MkMultipleRewards extends BaseInterstitial implements MkInnerRewardedVideoListener, Application.ActivityLifecycleCallbacks{
	private static final String TAG = "MkMultipleRewards";
	/**
	 * Single shared instance; onDestroy sets it to null so the next getInstance builds a new one
	 * and registers lifecycle callbacks again.
	 */
	private static MkMultipleRewards instance = null;
	private boolean bInited = false;// means init from manifest done or not
	/**
	 * Holds at most one SingleReward per vendor code, in the order vendors first appear in the ad
	 * id list; onDestroy sets it to null, which is why several methods check it for null.
	 */
	private List<SingleReward> mContainer = new ArrayList<SingleReward>();

	/**
	 * Registers for activity lifecycle events only when the SDK already holds the Application;
	 * otherwise resume and pause are never forwarded to this instance.
	 */
	protected MkMultipleRewards() {
		super();
		if(MkSDK.getInstance().getApplication()!=null)
			MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Deprecated
	protected MkMultipleRewards(Context context) {
		super(context);
		if(MkSDK.getInstance().getApplication()!=null)
			MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
	}
	@Deprecated
	public static MkMultipleRewards getInstance(Context context){
		if (instance == null){
			instance = new MkMultipleRewards(context);
		}
		return instance;
	}
	
	
	public static MkMultipleRewards getInstance(){
		if (instance == null){
			synchronized (MkMultipleRewards.class) {
				if (instance == null){
					instance = new MkMultipleRewards();
				}
			}
		}
		return instance;
	}
	
	private SingleReward getExistedSingleReward(String strAdId){
		int vendor=AdUnitEntry.paraseVendorCode(strAdId);
		return getExistedSingleReward(vendor);
	}
	
	private SingleReward getExistedSingleReward(int vendor){
		SingleReward ret = null;
		if(mContainer!=null&&!mContainer.isEmpty())
		{
			Iterator<SingleReward> it=mContainer.iterator();
			while(it.hasNext())
			{
				SingleReward reward=it.next();
				// Entries reporting vendor -1 are skipped, so a code of -1 never matches anything.
				if(reward.getVendor()!=-1&&reward.getVendor()==vendor)
				{
					ret=reward; break;
				}
			}
		}
		return ret;
	}
	
	private boolean isAdVendorExists(String strAdId){
		SingleReward item=getExistedSingleReward(strAdId);
		return item!=null;
	}
	
	/**
	 * Returns the trimmed, non-empty rewarded ad ids, or null when none are configured. For
	 * example, a value of "x1, ,x2 " trims to "x1, ,x2", splits into three parts and yields
	 * {"x1","x2"}.
	 */
	private String[] getAllAdIds() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		String[] strids=null;
		String strAdID=null;
		boolean isTest = AdsTools.isTestAds(ctx);
		if (isTest) {
			strAdID = AdsTools.getTestAdsInfo(ctx, "TestAds_Rewarded");
		}
		else{
			boolean isTablet = AdsTools.isTablet(ctx);
			// Tablets and phones read separate manifest keys, so each form factor can use its own
			// zone ids.
			String strKey = isTablet ? "Tablet_Rewarded_Zoneid" : "Phone_Rewarded_Zoneid";
			strAdID =  AdsTools.getMetaData(ctx, strKey);
		}
		
		if ( strAdID!=null&&!TextUtils.isEmpty(strAdID.trim()) ) {
			strids = strAdID.trim().split(",");
			if (strids != null) {
				List<String> list = new ArrayList<String>();
				for(String s : strids) {
					if (!TextUtils.isEmpty(s.trim()))
						list.add(s.trim());
				}
				// A value made only of commas and blanks ends up as null rather than an empty
				// array, so initIds then does nothing.
				if (!list.isEmpty())
					strids = list.toArray(new String[list.size()]);
				else
					strids = null;
			}
		}
		
		return strids;
	}
	
	/**
	 * Same parsing as getAllAdIds, but for the app ids that pair with ad ids by vendor code.
	 */
	private String[] getAllAppIds() {
		Context ctx = CustomActivityManager.getInstance().getApplicationContext();
		String strAdID = null;
		String[] strids=null;
		boolean isTest = AdsTools.isTestAds(ctx);
		if (isTest) {
			strAdID = AdsTools.getTestAdsInfo(ctx, "TestAds_RewardedAppid");
		}
		else{
			strAdID =  AdsTools.getMetaData(ctx, "Rewarded AppID");
		}
		if (strAdID!=null&&!TextUtils.isEmpty(strAdID.trim()) ) {
			strids = strAdID.trim().split(",");
			if (strids != null) {
				List<String> list = new ArrayList<String>();
				for(String s : strids) {
					if (!TextUtils.isEmpty(s.trim()))
						list.add(s.trim());
				}
				if (!list.isEmpty())
					strids = list.toArray(new String[list.size()]);
				else
					strids = null;
			}
		}
		
		return strids;

	}
	
	/**
	 * Returns the first app id whose vendor code equals the given one, or null when none matches.
	 */
	private String getAppIdByVendorCode(String[] appids, int iVendorCode){
		String strRet=null;
		if(appids!=null&&appids.length>0)
		{
			for (String appIdItem : appids) { 
				int appIdVendorCode=AdUnitEntry.paraseVendorCode(appIdItem);
				if(appIdVendorCode != -1 && appIdVendorCode == iVendorCode){
					strRet = appIdItem;
					break;
				}
			}
		}
		return strRet;
	}

	/**
	 * Builds or extends one SingleReward per vendor code. Each ad id is paired with the app id of
	 * the same vendor, and a later ad id of an existing vendor is added to that entry, with its
	 * app id set again.
	 */
	private void initIds(){
		String[] adids=getAllAdIds();
		String appids[]=getAllAppIds();
		Context context=CustomActivityManager.getInstance().getApplicationContext();
		if(adids!=null&&adids.length>0)
		{
			for(int i=0;i<adids.length;++i)
			{
				String strAdID=adids[i];
				String strAppId=null;
				if(appids!=null)
					strAppId=getAppIdByVendorCode(appids, AdUnitEntry.paraseVendorCode(strAdID));
					
				if(!isAdVendorExists(strAdID))//not exists
				{
					// The index is read before the add, so entries are numbered 0, 1, 2 in
					// insertion order; the container itself is passed so each entry can reach its
					// siblings.
					SingleReward item=new SingleReward.Builder(context).setIndex(mContainer.size())
								.addAdID(strAdID).setAppID(strAppId)
								.setAdListener(adsListener)
								.setMkCustomRewardedVideoListener(this)
								.setContainer(mContainer)
								.build();
					mContainer.add(item);
				}
				else//is exists
				{
					SingleReward item=getExistedSingleReward(strAdID);
					if(item!=null)
					{
						item.addAdID(strAdID);
						item.setAppID(strAppId);
					}
				}
					
			}
			TLog.d(TAG, "Rewards objects count = "+mContainer.size());
		}
	}
	
	/**
	 * Stores the listener in the base class and pushes it to entries already built; entries built
	 * later receive it through the builder in initIds.
	 */
	@Override
	public void setAdsListener(AdsListener adsListener) {
		super.setAdsListener(adsListener);
		if(mContainer!=null&&!mContainer.isEmpty())
		{
			Iterator<SingleReward> it=mContainer.iterator();
			while(it.hasNext())
			{
				SingleReward item=it.next();
				item.setAdsListener(adsListener);
			}	
		}
	}

	
	@Override
	public void initInterstitial() {
		// The guard keeps repeated preload calls from re-reading metadata, so metadata read after
		// the first run is never applied.
		if (!bInited) {
			initIds();//update from manifest
			bInited = true;
		}
	}

	@Override
	public void interruptRequests() {
		
	}

	@Override
	public void recoveryRequests() {
		
	}

	@Override
	public void setAutoShow(boolean autoShow) {
		
	}

	@Override
	public boolean isAutoShow() {
		return false;
	}

	@Override
	public void preload() {
		initInterstitial();
		// DFP is preferred, AdColony is only used when DFP is not configured
		SingleReward item=getExistedSingleReward(AdVendor.AD_VENDOR_DFP);
		// When a DFP entry exists, AdColony is not touched here even if DFP is already loaded;
		// AdColony is preloaded here only when no DFP entry exists.
		if(item!=null&&!item.isPreloaded())
			item.preload();
		else if(item==null)
		{
			item=getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
			if(item!=null&&!item.isPreloaded())
				item.preload();
		}
	}

	/**
	 * True when any entry in the container has an ad ready; false for an empty or destroyed
	 * container.
	 */
	@Override
	public boolean isPreloaded() {
		boolean bLoaded=false;
		if(mContainer!=null)
		{
			Iterator<SingleReward> it=mContainer.iterator();
			while(it.hasNext())
			{
				SingleReward item=it.next();
				if(item.isPreloaded())
				{
					bLoaded=true;
					break;
				}
			}
		}
		return bLoaded;
	}

	@Override
	public boolean show() {
		// While an ad is on screen, a second show call reports success without starting another
		// one.
		if (isAdsShowing)
			return true;
		
		// DFP first, AdColony as fallback
		SingleReward item=getExistedSingleReward(AdVendor.AD_VENDOR_DFP);
		if(item!=null&&item.isPreloaded())
			return item.show();
		
		item=getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
		if(item!=null&&item.isPreloaded())
			return item.show();
		
		return false;
	}

	@Override
	public void onDestroy() {
		// Each entry is destroyed before the list is cleared and dropped.
		if(mContainer!=null&&!mContainer.isEmpty()){
			Iterator<SingleReward> it=mContainer.iterator();
			while(it.hasNext())
			{
				it.next().destroy();
			}
			mContainer.clear();
			mContainer=null;
		}
		
		if(MkSDK.getInstance().getApplication()!=null)
			MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
		instance=null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if(mContainer!=null)
		{
			// Only the app's main activity drives resume and pause of all entries; other
			// activities are ignored.
			boolean bMainActivity=CustomActivityManager.getInstance().isMainActivity(activity);
			if(bMainActivity)
			{
				TLog.d(TAG, "Mainactivity Remued,resume all rewarded ads");
				Iterator<SingleReward> it=mContainer.iterator();
				while(it.hasNext())
				{
					SingleReward reward=it.next();
					reward.resume();
				}
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if(mContainer!=null)
		{
			boolean bMainActivity=CustomActivityManager.getInstance().isMainActivity(activity);
			if(bMainActivity)
			{
				TLog.d(TAG, "Mainactivity Remued,pause\u0192 all rewarded ads");
				Iterator<SingleReward> it=mContainer.iterator();
				while(it.hasNext())
				{
					SingleReward reward=it.next();
					reward.pause();
				}
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onRewardedVideoAdLoaded(int vendor) {
		
		
	}

	@Override
	public void onRewardedVideoAdOpened(int vendor) {
		// The opened, open-failed and closed callbacks keep isAdsShowing in step with the screen,
		// and show checks that flag first.
		isAdsShowing=true;
		
	}

	@Override
	public void onRewardedVideoAdOpenedFailed(int vendor) {
		isAdsShowing=false;
		
	}

	@Override
	public void onRewardedVideoAdClosed(int vendor) {
		isAdsShowing=false;
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int vendor, String msg) {
		// Only a DFP load failure triggers a fallback: the AdColony entry, if present and not yet
		// loaded, starts preloading. Failures from vendors with no entry in the container are
		// ignored.
		SingleReward item=getExistedSingleReward(vendor);
		if(item!=null){
			// DFP failed, fall back to AdColony
			if(vendor==AdVendor.AD_VENDOR_DFP)
			{
				item=getExistedSingleReward(AdVendor.AD_VENDOR_ADCOLONY);
				if(item!=null&&!item.isPreloaded())
					item.preload();
			}
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication(int vendor) {
		
	}
}
