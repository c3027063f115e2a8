// Stand-in for Unity Ads 3's com.unity3d.services.UnityServices (not served here): its error kinds.
package com.unity3d.services;

public final class UnityServices {

    private UnityServices() {
    }

    public enum UnityServicesError {
        INVALID_ARGUMENT
    }
}
