// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.AppEventListener (not served here):
// app events sent by a DFP creative.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
