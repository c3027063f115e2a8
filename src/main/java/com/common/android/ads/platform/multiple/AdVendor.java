/*
 * Defines an integer code from 1 to 10 for each supported ad vendor, together with the string
 * prefix that tags an ad unit id for that vendor. AdUnitEntry matches these prefixes to parse ids,
 * and getVendorName maps a code back to its prefix.
 */
package com.common.android.ads.platform.multiple;

public class AdVendor {
    /**
     * The codes are distinct and run from 1 to 10, so the -1 that AdUnitEntry uses never collides
     * with a real vendor.
     */
    public static final int AD_VENDOR_ADCOLONY = 3;
    public static final int AD_VENDOR_DFP = 1;
    public static final int AD_VENDOR_FAN = 2;
    public static final int AD_VENDOR_FAN_NATIVE = 4;
    public static final int AD_VENDOR_ADMOB = 5;
    public static final int AD_VENDOR_MOPUB = 6;
    public static final int AD_VENDOR_APPLOVIN = 7;
    public static final int AD_VENDOR_UNITY = 8;
    public static final int AD_VENDOR_ADMOB_NATIVE = 9;
    public static final int AD_VENDOR_FAN_NATIVEBANNER = 10;

    /**
     * Each prefix ends with a hyphen and none is the start of another, so a tagged id matches at
     * most one prefix.
     */
    public static final String ADCOLONY = "ADCOLONY-";
    public static final String DFP = "DFP-";
    public static final String FAN = "FAN-";
    public static final String FAN_NATIVE = "FAN_NATIVE-";
    public static final String ADMOB = "ADMOB-";
    public static final String MOPUB = "MOPUB-";
    public static final String APPLOVIN = "APPLOVIN-";
    public static final String UNITY = "UNITY-";
    public static final String ADMOB_NATIVE = "ADMOB_NATIVE-";
    public static final String FAN_NATIVEBANNER = "FAN_NATIVE_BANNER-";

    /**
     * Returns the prefix with its hyphen, so 2 gives "FAN-". An unknown code gives "Null", unlike
     * AdUnitEntry.getVendorKey, which returns an empty string.
     */
    public static String getVendorName(int vendor) {
        String name = "Null";

        switch(vendor) {
            case AD_VENDOR_DFP:
                name = DFP;
                break;
            case AD_VENDOR_FAN:
                name = FAN;
                break;
            case AD_VENDOR_ADCOLONY:
                name = ADCOLONY;
                break;
            case AD_VENDOR_FAN_NATIVE:
                name = FAN_NATIVE;
                break;
			case AD_VENDOR_ADMOB:
				name = ADMOB;
				break;
			case AD_VENDOR_MOPUB:
				name = MOPUB;
				break;
            case AD_VENDOR_APPLOVIN:
                name = APPLOVIN;
                break;
            case AD_VENDOR_UNITY:
                name = UNITY;
                break;
            case AD_VENDOR_ADMOB_NATIVE:
                name = ADMOB_NATIVE;
                break;
            case AD_VENDOR_FAN_NATIVEBANNER:
                name = FAN_NATIVEBANNER;
                break;
            default:
                break;
        }

        return name;
    }
}
