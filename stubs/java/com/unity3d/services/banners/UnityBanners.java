// Stand-in for Unity Ads 3's com.unity3d.services.banners.UnityBanners (not served here): keeps the
// banner listener. No banner is ever loaded through the stand-in, so the listener is never called.
package com.unity3d.services.banners;

public final class UnityBanners {

    private static IUnityBannerListener sBannerListener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener listener) {
        sBannerListener = listener;
    }
}
