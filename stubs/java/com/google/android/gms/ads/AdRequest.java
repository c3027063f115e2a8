// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served here):
// an ad request with no options, and the error code that the stand-in ads report.
package com.google.android.gms.ads;

public class AdRequest {

    /** Reported by onAdFailedToLoad when the unit id is empty or not well formed. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    /** Stand-in rule for every Google ad: a unit id loads when it is non-empty and has no white space. */
    static boolean isWellFormedUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("\\S+");
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
