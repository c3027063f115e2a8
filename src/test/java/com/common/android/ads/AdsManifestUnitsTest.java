/*
 * Runs the ads with the manifest's units, which load, and checks each ad type end to end. It
 * covers start-up preloading and the callbacks the game hears, and the banner strip's placement,
 * size, movement, hiding and removal. It also covers a banner shown before it has loaded, the
 * show-then-reload cycle of interstitials and rewarded videos, and rects that are placed in a
 * view, cleared on recycle and refreshed after an interrupt. Results are read from the view tree,
 * from the ad objects' state and from logged calls, with a wait wherever the work is asynchronous.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.platform.multiple.SingleRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ads with the ad unit ids of the manifest (one AdMob unit per type, DFP rect/rewarded). */
@RunWith(RobolectricTestRunner.class)
public class AdsManifestUnitsTest extends AdsStarted {

    /**
     * The banner strip, which is added to the content view and holds the loaded ad as its child.
     */
    private View strip() {
        return BannerAds.getInstance().mBanner.getAdView();
    }

    @Test
    public void startUpPreloadsEveryTypeAndTheGameHearsEachLoad() throws InterruptedException {
        // Only the interstitial (type 2) and rewarded (type 4) loads are waited for; by then the
        // banner's type 0 load must already have been heard.
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsLoaded(2)") && heard("RewardedAdsJni", "nativeOnAdsLoaded(4)"));
        assertTrue(heard("BannerAdsJni", "nativeOnAdsLoaded(0)"));
        assertTrue(heard("InterstitialAdsJni", "nativeOnAdsLoaded(2)"));
        assertTrue(heard("RewardedAdsJni", "nativeOnAdsLoaded(4)"));
        // the Jni objects are the shared facades that AdsManager drives
        assertSame(BannerAds.getInstance(), BannerAdsJni.getInstance());
        assertSame(InterstitialAds.getInstance(), InterstitialAdsJni.getInstance());
        assertSame(RewardedAds.getInstance(), RewardedAdsJni.getInstance());
        // Beyond the callbacks, each type's own state must also report a loaded ad.
        assertTrue(BannerAds.getInstance().mBanner.isLoad());
        assertTrue(InterstitialAds.getInstance().mInterstitial.isLoad());
        assertTrue(RewardedAds.getInstance().isPreloaded());
        // rects are not set up for a cocos2dx game
        assertFalse(RectAds.getInstance().isInited());
    }

    @Test
    public void bannerShowsAtTheBottomMovesHidesAndIsRemoved() throws InterruptedException {
        // Showing puts the strip into the activity's content view with one child and bottom
        // gravity, and the game hears that it expanded.
        BannerAdsJni.getInstance().show();
        waitFor(() -> heard("BannerAdsJni", "nativeOnAdsExpanded(0)"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View strip = strip();
        assertSame(content, strip.getParent());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(1, ((ViewGroup) strip).getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) strip.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        AdsManager am = AdsManager.getInstance();
        // The height is read only once it is positive, after layout, and must equal 50 dp in
        // pixels: for example, density 2.0 gives Math.round(100.0) = 100. The width equals the
        // content view's width.
        waitFor(() -> am.getAdBannerHeight(0) > 0);
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), am.getAdBannerHeight(0));
        assertEquals(content.getWidth(), am.getAdBannerWidth(0));

        // Moving the banner to the top changes only the vertical gravity; setBannerPositionY then
        // sets the top margin in pixels.
        am.setBannerPosition(AdType.AdTypeBannerAds.getValue(), BannerAds.LAYOUT_TOP);
        waitFor(() -> (((FrameLayout.LayoutParams) strip.getLayoutParams()).gravity & Gravity.TOP) == Gravity.TOP);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) strip.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        am.setBannerPositionY(120);
        waitFor(() -> ((FrameLayout.LayoutParams) strip.getLayoutParams()).topMargin == 120);
        assertEquals(120, ((FrameLayout.LayoutParams) strip.getLayoutParams()).topMargin);

        // Hiding the banner sets GONE; the strip is not removed here.
        BannerAdsJni.getInstance().setVisible(false);
        waitFor(() -> strip.getVisibility() == View.GONE);
        assertEquals(View.GONE, strip.getVisibility());
        // an activity change takes the hidden strip off; showing it again puts it back
        controller.pause().resume();
        // Both conditions must hold after the pause/resume cycle: the strip is visible and back
        // under the content view.
        BannerAdsJni.getInstance().setVisible(true);
        waitFor(() -> strip.getVisibility() == View.VISIBLE && strip.getParent() != null);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertSame(content, strip.getParent());

        // removeAd detaches the strip, and the game hears it collapse.
        am.removeAd(AdType.AdTypeBannerAds.getValue());
        waitFor(() -> heard("BannerAdsJni", "nativeOnAdsCollapsed(0)"));
        assertNull(strip.getParent());
    }

    @Test
    public void adTypeValuesAreTheBitsOfAdsManagersMasks() {
        // Each mask is the bit at its type's value, so a type whose value is 2 has mask 1 << 2 =
        // 4; AdTypeNone is -1 and has no mask.
        assertEquals(AdsManager.AD_BANNER, 1 << AdType.AdTypeBannerAds.getValue());
        assertEquals(AdsManager.AD_RECT, 1 << AdType.AdTypeRectAds.getValue());
        assertEquals(AdsManager.AD_INTERSTITIAL, 1 << AdType.AdTypeInterstitialAds.getValue());
        assertEquals(AdsManager.AD_REWARDED, 1 << AdType.AdTypeRewardedAds.getValue());
        assertEquals(AdsManager.AD_NATIVEBANNER, 1 << AdType.AdTypeNativeAds.getValue());
        assertEquals(-1, AdType.AdTypeNone.getValue());
    }

    @Test
    public void bannerShownBeforeItLoadedAppearsWhenItLoads() throws InterruptedException {
        // the same strip after a restart of the banners: nothing loaded yet when the game asks to show it
        BannerAds.onDestroy();
        // The banners are re-inited by hand, and show comes before preload, so a show request is
        // pending while nothing is loaded. The loaded ad must then land in the strip under the
        // content view.
        BannerAdsJni banners = BannerAdsJni.getInstance();
        banners.setInited(true);
        banners.show();
        banners.preload();
        waitFor(() -> ((ViewGroup) strip()).getChildCount() == 1);
        assertSame(activity.findViewById(android.R.id.content), strip().getParent());
        assertEquals(1, ((ViewGroup) strip()).getChildCount());
    }

    @Test
    public void interstitialShowsTheGameHearsExpandedThenCollapsedAndItReloads() throws InterruptedException {
        waitFor(() -> InterstitialAds.getInstance().mInterstitial.isLoad());
        // This loadAd count, taken before showing, lets the test prove that exactly one new
        // request follows the close.
        int requests = count("InterstitialAd(stub)", "loadAd");
        assertTrue(InterstitialAdsJni.getInstance().show());
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsCollapsed(2)"));
        // Both callbacks carry type 2, and expanded must appear earlier in the log than collapsed.
        int expanded = indexOf("InterstitialAdsJni", "nativeOnAdsExpanded(2)");
        assertTrue(expanded >= 0);
        assertTrue(expanded < indexOf("InterstitialAdsJni", "nativeOnAdsCollapsed(2)"));
        waitFor(() -> InterstitialAds.getInstance().mInterstitial.isLoad());
        // After the collapse the interstitial reloads: one more loadAd, then a loaded state.
        assertEquals(requests + 1, count("InterstitialAd(stub)", "loadAd"));
        assertTrue(InterstitialAds.getInstance().mInterstitial.isLoad());
    }

    @Test
    public void rewardedVideoPlaysTheGameHearsTheRewardAndItReloads() throws InterruptedException {
        waitFor(() -> RewardedAds.getInstance().isPreloaded());
        assertTrue(RewardedAdsJni.getInstance().show());
        // Waits for any reward call, then checks its exact logged arguments; afterwards the video
        // has collapsed and is preloaded again.
        waitFor(() -> heard("RewardedAdsJni", "nativeOnRewarded("));
        assertTrue(heard("RewardedAdsJni", "nativeOnRewarded(reward, 1, false)"));
        waitFor(() -> RewardedAds.getInstance().isPreloaded());
        assertTrue(RewardedAds.getInstance().isPreloaded());
        assertTrue(heard("RewardedAdsJni", "nativeOnAdsCollapsed(4)"));
    }

    /** Sets the rects up, waits for one and shows it in a new item of the screen. */
    private LinearLayout showOneRect() throws InterruptedException {
        RectAds rects = RectAds.getInstance();
        rects.setInited(true);
        rects.preload();
        // Waits for a loaded rect so that showAdIn has an ad to place in the new item.
        waitFor(rects::isLoad);
        LinearLayout item = new LinearLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(item);
        rects.showAdIn(1, 20, item);
        return item;
    }

    @Test
    public void rectAdsFillAViewAndLeaveARecycledItem() throws InterruptedException {
        LinearLayout item = showOneRect();
        assertEquals(1, item.getChildCount());
        assertTrue(item.getChildAt(0) instanceof SingleRect);

        // Recycling the item's holder removes the rect, so a reused list item keeps no old ad.
        RectAds.getInstance().handleRecycle(new RecyclerView.ViewHolder(item) {});
        assertEquals(0, item.getChildCount());
    }

    @Test
    public void shownRectsAreRefreshedAgainAfterTheAdsAreInterruptedAndRecovered() throws InterruptedException {
        showOneRect();
        // Interrupt and recovery run back to back; the shown rect must then be refreshed directly
        // when its interval comes.
        AdsManager.getInstance().interruptAds();
        AdsManager.getInstance().recoveryAds();
        // the rects' refresh comes at its interval (10 s)
        waitFor(() -> heard("MkMultipleRects", "is showing,prepare to refresh directly"));
        assertTrue(heard("MkMultipleRects", "is showing,prepare to refresh directly"));
    }
}
