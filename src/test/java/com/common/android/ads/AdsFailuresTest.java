/*
 * Checks how each ad type behaves when its units return no fill: the interstitial reports the
 * failure to the game and refuses to show, the banner keeps retrying through its request queue
 * until the ads are interrupted and resumes after recovery, and a rect whose failure arrives while
 * the ads are interrupted is sent again on recovery. Every check reads logged calls, waiting for
 * or counting them.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.ads.jni.InterstitialAdsJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Banner, interstitial and rect units that fail to load ("ADMOB-" gives an empty unit id: no fill). */
@RunWith(RobolectricTestRunner.class)
public class AdsFailuresTest extends AdsStarted {

    /**
     * Runs before start-up, so the failing entries are the units the ads read when they start.
     */
    @Override
    protected void beforeStart() {
        metaData("Phone Banner", "ADMOB-");
        metaData("Phone Interstitial", "ADMOB-");
        metaData("Phone Rect", "DFP-");
    }

    @Test
    public void interstitialShowWithNoneLoadedReturnsFalse() throws InterruptedException {
        // The load fails asynchronously, so the test waits for the type 2 failure callback before
        // trying to show.
        waitFor(() -> heard("InterstitialAdsJni", "nativeOnAdsFailed(2, No ads found.)"));
        assertTrue(heard("InterstitialAdsJni", "nativeOnAdsFailed(2, No ads found.)"));
        // With nothing loaded, both the Jni facade and AdsManager.showAd return false.
        assertFalse(InterstitialAdsJni.getInstance().show());
        assertFalse(AdsManager.getInstance().showAd(AdType.AdTypeInterstitialAds.getValue()));
    }

    @Test
    public void failedBannerIsRetriedThroughTheQueuesStoppedByInterruptAndResumedByRecovery() throws InterruptedException {
        assertTrue(heard("BannerAdsJni", "nativeOnAdsFailed(0, No ads found.)"));
        waitFor(() -> heard("SingleBanner", "is picked from request queue"));
        // Two or more loadAd calls prove that the failed unit went back through the queue and was
        // requested again.
        waitFor(() -> count("BaseAdView(stub)", "loadAd") >= 2);
        assertTrue(count("BaseAdView(stub)", "loadAd") >= 2);

        AdsManager.getInstance().interruptAds();
        // The 300 ms pause lets work already under way settle; the counts taken afterwards must
        // not change over the next 4 s.
        pass(300);
        int picks = count("SingleBanner", "is picked from request queue");
        int requests = count("BaseAdView(stub)", "loadAd");
        pass(4000);
        assertEquals(picks, count("SingleBanner", "is picked from request queue"));
        assertEquals(requests, count("BaseAdView(stub)", "loadAd"));
        // An explicit preload while interrupted must not send a request either.
        BannerAds.getInstance().preload();
        pass(300);
        assertEquals(requests, count("BaseAdView(stub)", "loadAd"));

        // Recovery restarts the queue, so both the picks and the requests grow past the frozen
        // counts.
        AdsManager.getInstance().recoveryAds();
        waitFor(() -> count("SingleBanner", "is picked from request queue") > picks);
        assertTrue(count("SingleBanner", "is picked from request queue") > picks);
        assertTrue(count("BaseAdView(stub)", "loadAd") > requests);
    }

    @Test
    public void rectRequestThatFailsWhileTheAdsAreInterruptedIsSentAgainOnRecovery() throws InterruptedException {
        RectAds rects = RectAds.getInstance();
        // Start-up leaves rects off, so the test inits and preloads them itself.
        rects.setInited(true);
        rects.preload();
        // the request goes out; the ads are interrupted before its answer comes
        while (!heard("SingleRect", "sending a request")) {
            // Runs one task at a time and stops once the request is out, so the interruption falls
            // between the request and its failure.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AdsManager.getInstance().interruptAds();
        waitFor(() -> heard("SingleRect", "DFP Rect ad failed to load"));
        assertTrue(heard("SingleRect", "DFP Rect ad failed to load"));

        AdsManager.getInstance().recoveryAds();
        // A second request shows that the failed request was sent again rather than dropped.
        waitFor(() -> count("SingleRect", "sending a request") >= 2);
        assertTrue(count("SingleRect", "sending a request") >= 2);
    }
}
