// Stand-in for MoPub's com.mopub.common.SdkInitializationListener (not served here):
// told when MoPub.initializeSdk has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
