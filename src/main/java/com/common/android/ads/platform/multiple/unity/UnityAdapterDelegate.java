/*
 * Unity Ads listener that UnityDelegateUtil selects by its placement ID.
 */
package com.common.android.ads.platform.multiple.unity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public interface UnityAdapterDelegate extends IUnityAdsExtendedListener {

    public String getPlacementId();
}
