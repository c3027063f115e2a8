/*
 * Banner listener that UnityDelegateUtil selects by its placement ID.
 */
package com.common.android.ads.platform.multiple.unity;

import com.unity3d.services.banners.IUnityBannerListener;

public interface UnityAdapterBannerDelegate extends IUnityBannerListener {

    public String getPlacementId();
}
