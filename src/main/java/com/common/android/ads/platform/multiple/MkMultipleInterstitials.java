/*
 * Keeps one shared, ordered set of interstitial ads built from a comma-separated ID list, and
 * shows the first ready one. The list comes from test settings, remote config or manifest
 * meta-data, chosen for tablet or phone. preload() calls initInterstitial() first, then queues
 * each ad's load on a main-looper handler, one second apart. show(), the inner ad callbacks and
 * the lifecycle callbacks share mInterstitialAds and isAdsShowing. A shown ad triggers a load of
 * the next ad that needs one, a closed ad reloads itself, and a failed open moves on to the first
 * ad that needs loading.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdsManager;
import com.common.android.ads.RemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.Constants;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多插屏广告逻辑，多个插屏广告按照顺序来请求
 */
public class MkMultipleInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

	private static String TAG = "MkMultipleInterstitials";
	/**
	 * Kept in step with mInterstitialAds: an entry and its ad are always added together, so both
	 * lists have the same order and size.
	 */
	private List<AdUnitEntry> mAdUnitIDs = new ArrayList<AdUnitEntry>(); // 配置的所有的广告ID
	/**
	 * List order is the show priority: show() and getNextAdToLoad() scan from position 0.
	 */
	private List<SingleInterstitial> mInterstitialAds = new ArrayList<SingleInterstitial>();
	/**
	 * Makes initIds() run only on the first initInterstitial(), even when it found no IDs.
	 */
	private boolean bInited = false;

	/**
	 * Cleared by onDestroy(), so the next getInstance() builds a new object and registers the
	 * lifecycle callbacks again.
	 */
	private static MkMultipleInterstitials instance;

	/**
	 * Registers for activity lifecycle events so the ads can be paused and resumed with the main
	 * activity.
	 */
	private MkMultipleInterstitials() {
		Application app = MkSDK.getInstance().getApplication();
		if(app != null) {
			app.registerActivityLifecycleCallbacks(this);
		}

	}

	private MkMultipleInterstitials(Context context) {
		super(context);
		Application app = MkSDK.getInstance().getApplication();
		if(app != null) {
			app.registerActivityLifecycleCallbacks(this);
		}
	}

	/**
	 * @attention 已过期，不推荐使用
	 */
	@Deprecated
	public static MkMultipleInterstitials getInstance(Context context) {
		// Unlike getInstance(), this takes no lock; both overloads return the same object once one
		// exists.
		if(instance == null) {
			instance = new MkMultipleInterstitials(context);
		}
		return instance;
	}

	public static MkMultipleInterstitials getInstance() {
		if (instance == null) {
			synchronized (MkMultipleInterstitials.class) {
				if (instance == null) {
					instance = new MkMultipleInterstitials();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void setAdsListener(AdsListener adsListener) {
		// Ads built later in initIds() take the inherited adsListener field, so only ads that
		// already exist need updating here.
		super.setAdsListener(adsListener);
		if(isInterstitialArrayAviable()) {
			for(SingleInterstitial interstitial : mInterstitialAds) {
				interstitial.setAdsListener(adsListener);
			}
		}
	}

	/**
	 * 获取请求的广告总个数
	 * @return
	 */
	private int getAdsCount() {
		// Counts the configured, de-duplicated IDs, whether or not their ads have loaded.
		return mAdUnitIDs.size();
	}
	
	/**
	 * 获取第一个已加载且未过期的广告索引，没有则返回0
	 * @return
	 */
	private int getPriorityIndex() {
		// Returns 0 both when the first ad is ready and when no ad is ready.
		if(!isInterstitialArrayAviable()) {
			return 0;
		}
		for(int i = 0; i< mInterstitialAds.size(); i++){
			SingleInterstitial item = mInterstitialAds.get(i);
			if(item.isLoaded() && !item.isAdExpired()) {
				return i;
			}
		}
		return 0;
	}
	
	private void initIds() {
		Context context = CustomActivityManager.getInstance().getApplicationContext();
		String strIds = null;
		// Test IDs win; otherwise remote config is used when present, and the manifest meta-data
		// key is used only without it.
		if(AdsTools.isTestAds(context)) {
			strIds = AdsTools.getTestAdsInfo(context, "TestAds_Interstital");
		} else {
			getAdsCount();
			String strIdsKey = AdsTools.isTablet(context) ? "Pad Interstitial" : "Phone Interstitial";
			RemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
			if(remoteConfig != null) {
				strIds = AdsTools.isTablet(context) ? remoteConfig.getPadInterstitialIds() : remoteConfig.getPhoneInterstitialIds();
			} else {
				strIds = AdsTools.getMetaData(context, strIdsKey);
			}
		}

		// With no ID string the ad list stays empty, and every public method then returns early.
		if(strIds == null) {
			return;
		}
		
		// Example: "a, ,a,b" gives "a", "", "a" and "b" after trimming; the blank and the second
		// "a" are skipped, leaving ads for a and b.
		String strUnitIDs[] = strIds.split(",");
		if(strUnitIDs == null) {
			return;
		}
		for(int index = 0; index < strUnitIDs.length; index++) {
			String strId = strUnitIDs[index].trim();
			TLog.d(TAG, "adunit ["+index+"] = " + strId);
			
			// 以下条件不满足，则继续
			// id值不为空；
			// id列表不能为空；
			// id列表中还没包含，去重
			if(TextUtils.isEmpty(strId)) {
				continue;
			}
			if(mAdUnitIDs == null) {
				continue;
			}
			if(this.isAdUnitContained(strId)) {
				continue;
			}
			// setIndex gets the position in the raw split array, so in the example above b gets
			// index 3 while sitting at list position 1.
			AdUnitEntry entry = new AdUnitEntry(strId);

			mAdUnitIDs.add(entry);

			// Each ad reports its events back to this object and is given the shared ad list as
			// its container.
			SingleInterstitial interstitial = new SingleInterstitial.Builder(context)
					.setAdListener(adsListener)
					.setMkCustomInterstitialListener(this)
					.setAdVendor(entry.getVendor())
					.setAdID(entry.getAdUnitId())
					.setIndex(index)
					.setContainer(mInterstitialAds)
					.build();
			mInterstitialAds.add(interstitial);
		}
	}
	
	private boolean isAdUnitContained(String strId) {
		// A blank ID counts as contained, so callers skip it.
		if(TextUtils.isEmpty(strId)) {
			return true;
		}
		if(mAdUnitIDs == null) {
			return false;
		}
		for(AdUnitEntry entry : mAdUnitIDs) {
			// Compares the unit ID as AdUnitEntry parses it, so two raw strings that parse to the
			// same ID count as duplicates.
			if(TextUtils.equals(new AdUnitEntry(strId).getAdUnitId(), entry.getAdUnitId())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void initInterstitial() {
		if(!bInited) {
			initIds();
			bInited = true;
		}
		if(mReloadHandler == null) {
			// Created on the main looper, so the queued preloads run on the UI thread.
			mReloadHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case Constants.MSG_INTERSTITIAL_QUEUE_TO_PRELOAD:
						if(msg.obj instanceof SingleInterstitial) {
							SingleInterstitial interstitial = (SingleInterstitial)msg.obj;
							interstitial.preload();
						}
						break;
					}
				};
			};
		}
	}

    @Override
    public void preload() {
		initInterstitial();
		if (!isInterstitialArrayAviable()) {
			return;
		}

		//依次间隔1秒请求每个广告
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            Message message = mReloadHandler.obtainMessage();
			message.obj = mInterstitialAds.get(i);
			message.what = Constants.MSG_INTERSTITIAL_QUEUE_TO_PRELOAD;
			mReloadHandler.sendMessageDelayed(message, i * 1000);
        }
    }

    /**
	 * 获取列表中第一个未加载或已过期的广告
     * @return 下一个准备加载的广告，没有则返回null
     */
	private SingleInterstitial getNextAdToLoad() {
		// Picks the first ad, in priority order, that is not loaded or has expired.
		for (int i = 0; i < mInterstitialAds.size(); i++) {
			SingleInterstitial item = mInterstitialAds.get(i);
			if(!item.isLoaded() || item.isAdExpired()) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Groups the ads of one vendor under their list positions and finds the next one that needs
	 * loading. With no current ad, it returns the lowest such position. Otherwise it searches
	 * after the current ad's getIndex() and then wraps to the positions before it, never returning
	 * the current ad itself. Example: vendor positions {0, 2, 5} with current index 2 checks 5,
	 * then 0.
	 */
	private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial curInterstitial, int vendor) {
		if(!isInterstitialArrayAviable()) {
			return null;
		}
		Map<Integer, SingleInterstitial> vendors = new HashMap<>();
		int largest = -1;
		for (int i = 0; i < mInterstitialAds.size(); i++) {
			SingleInterstitial interstitial = mInterstitialAds.get(i);
			//收集同一平台的广告及其最大索引
			if (interstitial != null && interstitial.getVendor() == vendor) {
				vendors.put(i, interstitial);
				if (i > largest) {
					largest = i;
				}
			}
		}
		if (vendors.isEmpty()) {
			return null;
		} else if (curInterstitial == null) {
			for (int i = 0; i <= largest; i++) {
				SingleInterstitial interstitial = vendors.get(i);
				if (interstitial != null) {
					if(!interstitial.isLoaded() || interstitial.isAdExpired()) {
						return interstitial;
					}
				}
			}
		} else {
			int curIndex = curInterstitial.getIndex();
			if (curIndex < largest) {
				for (int i = curIndex + 1; i <= largest; i++) {
					SingleInterstitial result = vendors.get(i);
					if (result == null) {
						continue;
					}
					if (result.isAdExpired() || !result.isLoaded()) {
						return result;
					}
				}
				for (int i = 0; i < curIndex; i++) {
					SingleInterstitial result = vendors.get(i);
					if (result == null) {
						continue;
					}
					if (result.isAdExpired() || !result.isLoaded()) {
						return result;
					}
				}
			} else if (curIndex == largest) {
				if (vendors.size() == 1) {
					return null;
				} else {
					for (int i = 0; i < largest; i++) {
						SingleInterstitial result = vendors.get(i);
						if (result == null) {
							continue;
						}
						if (result.isAdExpired() || !result.isLoaded()) {
							return result;
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean isPreloaded() {
		return this.isLoad();
	}
	
	@Override
	public boolean isLoad() {
		// True when any ad is loaded and unexpired.
		if(!isInterstitialArrayAviable()) {
			return false;
		}
		for (int i = 0; i < mInterstitialAds.size(); i++) {
			SingleInterstitial item = mInterstitialAds.get(i);
			if(item.isLoaded() && !item.isAdExpired()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean show() {
		// While an ad is on screen, reports success without showing a second one.
		if(isAdsShowing) {
			return true;
		}
		if(!isInterstitialArrayAviable()) {
			return false;
		}

		for (int i = 0; i < mInterstitialAds.size(); i++) {
			SingleInterstitial item = mInterstitialAds.get(i);
			if(item != null && item.isLoaded() && !item.isAdExpired()) {
				// The flag is set before showing; the open-failed and closed callbacks clear it.
				isAdsShowing = true;
				boolean canShow = item.show();

				// Refills the queue right after a show by loading the first ad that is not loaded
				// or has expired.
				SingleInterstitial nextItem = this.getNextAdToLoad();
				if(nextItem != null) {
					TLog.i(TAG, "Ad_"+(item.getIndex()+1) + " was called to show,try to request Ad_"+ (nextItem.getIndex()+1) + "(id = " + nextItem.getAdUnitId()+")");
					nextItem.preload();
				} else {
					TLog.i(TAG, "Ad_"+(item.getIndex()+1) + " was called to show,All this type of ads("+AdUnitEntry.getVendorKey(item.getVendor())+") are loaded or loading,no need to request here.");
				}
				
				return canShow;
			} else if(item.isLoaded() && item.isAdExpired()) {
				item.preload();
			}
		}
		return false;
	}

	@Override
	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}
	
	@Override
	public void onDestroy() {
		// Pending staggered preloads are dropped first, so queued messages cannot reach destroyed
		// ads.
		if (mReloadHandler != null) {
			mReloadHandler.removeCallbacksAndMessages(null);
		}
		if (mInterstitialAds != null) {
			for (SingleInterstitial item : mInterstitialAds) {
				item.destory();
			}
			mInterstitialAds.clear();
			// A null list makes isInterstitialArrayAviable() false, so later calls to show and
			// load return early.
			mInterstitialAds = null;
		}

		Application app = MkSDK.getInstance().getApplication();
		if(app != null) {
			app.unregisterActivityLifecycleCallbacks(this);
		}

		instance = null;
	}

	@Override
	public void recoveryRequests() {
		for (SingleInterstitial item : mInterstitialAds) {
			item.recoveryRequests();
		}
	}

	@Override
	public void interruptRequests() {
		for (SingleInterstitial item : mInterstitialAds) {
			item.interruptRequests();
		}
	}

	@Override
	public void onInterstitialAdLoaded(SingleInterstitial singleInterstitial) {

	}

	@Override
	public void onInterstitialAdOpened(SingleInterstitial singleInterstitial) {
		isAdsShowing = true;
	}

	@Override
	public void onInterstitialAdOpenedFailed(SingleInterstitial singleInterstitial) {
		// A failed open frees the slot and tries the first ad that still needs loading.
		isAdsShowing = false;
		adFailedEventTriggerNextPriorityLogic(singleInterstitial);
	}

	@Override
	public void onInterstitialAdClosed(final SingleInterstitial singleInterstitial) {
		// A shown interstitial is used up, so the closed ad requests itself again at once.
		isAdsShowing = false;
		adCloseEventTriggerNextPriorityLogic(singleInterstitial);
	}

	@Override
	public void onInterstitialAdLeftApplication(SingleInterstitial singleInterstitial) {

	}

	@Override
	public synchronized void onInterstitialAdFailedToLoad(final SingleInterstitial singleInterstitial, String errMsg) {
	}

	private void adCloseEventTriggerNextPriorityLogic(final SingleInterstitial singleInterstitial) {
		if(!isInterstitialArrayAviable() || singleInterstitial == null) {
			return;
		}

		TLog.i(TAG, "Ad_" + (singleInterstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
		singleInterstitial.preload();
	}

	private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial singleInterstitial) {
		if(!isInterstitialArrayAviable() || singleInterstitial == null) {
			return;
		}
		SingleInterstitial item = this.getNextAdToLoad();
		if(item != null) {
			if(!item.isLoaded() || item.isAdExpired()) {
				TLog.d(TAG, "Ad_" + (singleInterstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (item.getIndex()+1));
				item.preload();
			}
		}
	}
	
	private boolean isInterstitialArrayAviable() {
		// Null after onDestroy(), and empty when no IDs were configured.
		return (mInterstitialAds != null && !mInterstitialAds.isEmpty());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		//此处需要判断是否需要resume - 如果是主Activity的话直接resume，否则判断是否从内置SDK Activity跳转回来
		if(isInterstitialArrayAviable() && (CustomActivityManager.getInstance().isMainActivity(activity) ||
				CustomActivityManager.getInstance().resumeFromInAppActivity(activity))) {
			TLog.d(TAG, "App Resumed,resume all interstitial ads");
			for (SingleInterstitial item : mInterstitialAds) {
				item.resume();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pauses only when the main activity pauses.
		if(isInterstitialArrayAviable() && CustomActivityManager.getInstance().isMainActivity(activity)) {
			TLog.d(TAG, "Mainactivity Paused,pause all interstitial ads");
			for (SingleInterstitial item : mInterstitialAds) {
				item.pause();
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
}
