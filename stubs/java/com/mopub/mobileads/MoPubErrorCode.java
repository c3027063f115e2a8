// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (not served here): why a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID("Unable to serve ad due to missing or empty ad unit ID.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
