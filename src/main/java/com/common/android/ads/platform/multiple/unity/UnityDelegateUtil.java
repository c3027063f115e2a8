/*
 * Fans Unity Ads and Unity banner callbacks out to per-placement delegates. One shared listener
 * object is registered with the SDK, and each callback it gets is routed to the registered
 * delegate whose getPlacementId matches, or, for errors, to every delegate of that kind. Delegates
 * register through initializeUnityAds or the add methods, which replace an earlier delegate of the
 * same placement with the newer one. The SDK is started only on a call made while it reports
 * itself uninitialized. onDestory empties both registries and forgets the shared listener and game
 * ID.
 */
package com.common.android.ads.platform.multiple.unity;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class UnityDelegateUtil {

    private static final String TAG = "UnityDelegateUtil";
    /**
     * Created lazily by getInstance; this one object is passed as banner listener, ads listener
     * and initialize listener.
     */
    private static UnitySingletonListener unitySingletonListenerInstance;
    /**
     * Ad delegates; the placement check in addUnityAdapterDelegate, not the set's own equality,
     * keeps one delegate per placement ID.
     */
    private static Set<UnityAdapterDelegate> mUnityAdapterDelegatesSet =
            Collections.synchronizedSet(new HashSet<>());
    private static Set<UnityAdapterBannerDelegate> mUnityBannerDelegatesSet =
            Collections.synchronizedSet(new HashSet<>());
    private static WeakReference<UnityAdapterDelegate> mAdShowingAdapterDelegate;
    /**
     * Set only through setGameId; initializeUnityAds does not store its gameId argument here.
     */
    private static String gameId;
    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String gameId) {
        UnityDelegateUtil.gameId = gameId;
    }

    /**
     * Event codes for the notify methods: ad delegates act on 1, 3 and 4, banner delegates on 1,
     * 2, 3, 4 and 7, and any other code is ignored.
     */
    public static final int UnityAdsReady = 1;
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;
    public static final int UnityAdsClick = 4;
    public static final int UnityAdsPlacementStateChanged = 5;
    public static final int UnityAdsFinish = 6;
    public static final int UnityBannerHide = 7;

    /**
     * After onDestory nulls the field, the next call builds a new listener.
     */
    private static UnitySingletonListener getInstance() {
            if (unitySingletonListenerInstance == null) {
                unitySingletonListenerInstance = new UnitySingletonListener();
            }
            return unitySingletonListenerInstance;
    }



    /**
     * Holds no state: each callback becomes a call to a static notify method, so any instance the
     * SDK calls routes to whatever delegates are registered at that moment.
     */
    private static final class UnitySingletonListener implements IUnityAdsExtendedListener,
            IUnityBannerListener {

        @Override
        public void onUnityAdsReady(final String placementId) {
            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityAdsReady);
        }

        @Override
        public void onUnityAdsStart(final String placementId) {
            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityAdsStartOrShow);
        }

        @Override
        public void onUnityAdsClick(final String placementId) {
            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityAdsClick);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            // Placement state changes are only logged and reach no delegate.
            Log.e(TAG, "onUnityAdsPlacementStateChanged,NEW STATE = " + newState);
        }

        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState result) {
            // Finish carries a FinishState, so it goes through its own method instead of an event
            // code.
            UnityDelegateUtil.notifyUnityAdapterDelegateFinish(placementId, result);
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError error, final String message) {
            // The error names no placement, so every ad delegate receives it; the helper takes the
            // message first.
            UnityDelegateUtil.notifyUnityAdapterDelegateWithError(message, error);
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            // Only a loaded banner passes its View; the other banner events pass null, and the
            // router reads the view only for UnityAdsReady.
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityAdsReady, view);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityAdsNotReady, null);
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityAdsStartOrShow, null);
        }
        @Override
        public void onUnityBannerClick(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityAdsClick, null);
        }


        @Override
        public void onUnityBannerHide(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityBannerHide, null);
        }

        @Override
        public void onUnityBannerError(String message) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegateError(message);
        }

    }

    /**
     * Walks the set with its iterator so entries can be removed mid-walk: null entries are pruned,
     * an equal delegate ends the call with nothing changed, and a different delegate with the same
     * placement ID is removed before the new one is added. Example: A for "p1" is stored, then B
     * for "p1" is added; A goes, B is inserted, and lookups for "p1" return B. Each stored
     * delegate must report a non-null placement ID when this runs.
     */
    public static void addUnityAdapterDelegate(final UnityAdapterDelegate adapterDelegate) {
        Iterator<UnityAdapterDelegate> setIterator = mUnityAdapterDelegatesSet.iterator();
        while (setIterator.hasNext()) {
            UnityAdapterDelegate setItem = setIterator.next();
            if (setItem == null) {
                setIterator.remove();
            } else if (setItem.equals(adapterDelegate)) {
                return;
            } else if (setItem.getPlacementId().equals(adapterDelegate.getPlacementId())) {
                // the newer adapter of the placement takes the earlier one's place
                setIterator.remove();
            }
        }
        mUnityAdapterDelegatesSet.add(adapterDelegate);
    }

    /**
     * Same replacement rule for banner delegates, except a stored delegate with a null placement
     * ID is never matched and stays in the set.
     */
    public static void addUnityBannerDelegate(UnityAdapterBannerDelegate adapterBannerDelegate) {
        Iterator<UnityAdapterBannerDelegate> setIterator = mUnityBannerDelegatesSet.iterator();
        while (setIterator.hasNext()) {
            UnityAdapterBannerDelegate setItem = setIterator.next();
            if (setItem == null) {
                setIterator.remove();
            } else if (setItem.equals(adapterBannerDelegate)) {
                return;
            } else if (setItem.getPlacementId() != null
                    && setItem.getPlacementId().equals(adapterBannerDelegate.getPlacementId())) {
                setIterator.remove();
            }
        }
        mUnityBannerDelegatesSet.add(adapterBannerDelegate);
    }

    public static boolean initializeUnityAds(final UnityAdapterDelegate adapter, final Activity activity, final String gameId) {
        return initializeUnityAds(adapter, null, activity, gameId);
    }

    public static boolean initializeUnityAds(final UnityAdapterBannerDelegate adapter, final Activity activity, final String gameId) {
        return initializeUnityAds(null, adapter, activity, gameId);
    }

    /**
     * Returns false, registering nothing, only when UnityAds.isSupported is false; otherwise
     * registers the given delegates and returns true, whether the SDK was started by this call or
     * earlier.
     */
    public static boolean initializeUnityAds(final UnityAdapterDelegate adapter,
                                             final UnityAdapterBannerDelegate adapterBanner,
                                             final Activity activity, final String gameId) {
        if (!UnityAds.isSupported()) {
            Log.w(TAG, "The current device is not supported by Unity Ads.");
            return false;
        }
        // Delegates go in before the SDK is started, so callbacks routed through the shared
        // listener can already find them.
        if (adapter != null) {
            UnityDelegateUtil.addUnityAdapterDelegate(adapter);
        }
        if (adapterBanner != null) {
            addUnityBannerDelegate(adapterBanner);
        }
        // While the SDK reports itself initialized, later calls, even with another gameId, only
        // add delegates.
        if (!UnityAds.isInitialized()) {
            final UnitySingletonListener sharedInstance = getInstance();
            UnityBanners.setBannerListener(sharedInstance);
            UnityAds.setListener(sharedInstance);
            // The trailing false is the SDK's test-mode flag.
            UnityAds.initialize(activity, gameId, getInstance(), false);
            // Monetization gets its own listener whose callbacks are empty, so its placement
            // events reach no delegate.
            UnityMonetization.initialize(activity, gameId, new IUnityMonetizationListener() {
                @Override
                public void onPlacementContentStateChange(String placementId, PlacementContent placementContent,
                                                          UnityMonetization.PlacementContentState previousState,
                                                          UnityMonetization.PlacementContentState newState) {

                }

                @Override
                public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {

                }

                @Override
                public void onPlacementContentReady(String placementId, PlacementContent placementContent) {

                }

            }, false);
        }
        return true;
    }

    /**
     * 通知当前的实例对象，音如某些广告状态改变
     * @param placementId
     * @param unityAdsMethodEventType
     */
    public static void notifyUnityAdapterDelegate(String placementId, final int unityAdsMethodEventType) {
        // An event for a placement with no registered delegate is dropped.
        final UnityAdapterDelegate adapterDelegate = getUnityAdapterDelegateById(placementId);
        if (adapterDelegate == null) {
            return;
        }

        // Only ready, start and click are forwarded; UnityAdsNotReady and any other code fall
        // through without effect.
        switch (unityAdsMethodEventType) {
            case UnityAdsReady:
                adapterDelegate.onUnityAdsReady(placementId);
                break;
            case UnityAdsStartOrShow:
                adapterDelegate.onUnityAdsStart(placementId);
                break;
            case UnityAdsClick:
                adapterDelegate.onUnityAdsClick(placementId);
                break;
        }
    }

    /**
     * Unity Ads names no placement in an error (it sends a message): every adapter hears it
     */
    public static void notifyUnityAdapterDelegateWithError(final String message, final UnityAds.UnityAdsError unityAdsError) {
        // Iterates a snapshot copy, so a delegate that adds or removes delegates inside its
        // callback does not disturb the loop.
        for (UnityAdapterDelegate adapterDelegate : new ArrayList<>(mUnityAdapterDelegatesSet)) {
            adapterDelegate.onUnityAdsError(unityAdsError, message);
        }
    }

    public static void notifyUnityAdapterDelegateFinish(final String placementId, final UnityAds.FinishState finishState) {
        final UnityAdapterDelegate adapterDelegate = getUnityAdapterDelegateById(placementId);
        if (adapterDelegate == null) {
            return;
        }
        adapterDelegate.onUnityAdsFinish(placementId, finishState);
    }

    /**
     * Looks up the banner delegate by placement and calls the listener method matching the code.
     */
    public static void notifyUnityAdapterBannerDelegate(String placementId, final int unityAdsMethodEventType,final View view) {
        final UnityAdapterBannerDelegate adapterBannerDelegate = getUnityAdapterBannerDelegateById(placementId);
        if (adapterBannerDelegate == null) {
            return;
        }
        switch (unityAdsMethodEventType) {
            case UnityAdsReady:
                adapterBannerDelegate.onUnityBannerLoaded(placementId,view);
                break;
            case UnityAdsNotReady:
                adapterBannerDelegate.onUnityBannerUnloaded(placementId);
                break;
            case UnityAdsStartOrShow:
                adapterBannerDelegate.onUnityBannerShow(placementId);
                break;
            case UnityAdsClick:
                adapterBannerDelegate.onUnityBannerClick(placementId);
                break;
            case UnityBannerHide:
                adapterBannerDelegate.onUnityBannerHide(placementId);
                break;
        }
    }

    public static void notifyUnityAdapterBannerDelegateError(final String message) {
        // Banner errors name no placement either, so each banner delegate in a snapshot copy is
        // told.
        for (UnityAdapterBannerDelegate adapterBannerDelegate : new ArrayList<>(mUnityBannerDelegatesSet)) {
            adapterBannerDelegate.onUnityBannerError(message);
        }
    }

    /**
     * 根据PlacementID获得对应的实例对象
     */
    public static UnityAdapterDelegate getUnityAdapterDelegateById(final String placementId) {
        // Returns the first delegate whose non-null placement ID equals the argument; a null
        // argument never matches. Example: with delegates for "a" and "b", asking for "b" returns
        // the second and asking for "c" returns null.
        for (UnityAdapterDelegate delegate : mUnityAdapterDelegatesSet) {
            if (delegate.getPlacementId() != null && delegate.getPlacementId().equals(placementId)) {
                return delegate;
            }
        }
        return null;
    }

    public static UnityAdapterBannerDelegate getUnityAdapterBannerDelegateById(final String placementId) {
        for (UnityAdapterBannerDelegate delegate : mUnityBannerDelegatesSet) {
            if (delegate.getPlacementId() != null && delegate.getPlacementId().equals(placementId)) {
                return delegate;
            }
        }
        return null;
    }

    /**
     * 清空所有placement的实例对象
     */
    public static void onDestory() {
        // Until delegates register again, every routed event finds no target and is dropped. The
        // SDK stays initialized, so a later initializeUnityAds only registers delegates and never
        // hands the SDK the newly built listener.
        if (mUnityBannerDelegatesSet != null) {
            mUnityBannerDelegatesSet.clear();
        }
        if (mUnityAdapterDelegatesSet != null) {
            mUnityAdapterDelegatesSet.clear();
        }
        unitySingletonListenerInstance = null;
        gameId = null;
    }
}
