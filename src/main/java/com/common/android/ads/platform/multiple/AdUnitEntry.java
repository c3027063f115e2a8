/*
 * Splits a configured ad unit string, made of a vendor prefix followed by an id, into an integer
 * vendor code and the bare id, and converts between those codes and prefixes. The string
 * constructor runs matchVendor and then paraseForAdID on the same input. Both test the same
 * AdVendor prefixes in the same order, so the vendor and the id always come from the one prefix
 * that matched. The static paraseVendorCode and getVendorKey convert in both directions without an
 * instance, and for codes 1 to 10 getVendorKey returns exactly the prefix that paraseVendorCode
 * recognizes.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

public class AdUnitEntry {
    /**
     * -1 means an unknown vendor; the field keeps it after the no-argument constructor, or when
     * the input matches no prefix.
     */
    private int vendor = -1;
    /**
     * Stays null after the no-argument constructor, or when the input matches no prefix.
     */
    private String adUnitId = null;
    /**
     * Starts at -1 and changes only through setIndex.
     */
    private int index = -1;

    public AdUnitEntry() {

    }

    /**
     * For example "ADMOB-abc" gives vendor 5 and ad unit id "abc", while "XYZ-abc" gives vendor -1
     * and a null id.
     */
    public AdUnitEntry(String input) {
        this.vendor = matchVendor(input);
        this.adUnitId = paraseForAdID(input);
    }

    /**
     * Every prefix ends with a hyphen and no prefix is the start of another, so at most one branch
     * can match and the order of the tests does not change the result. Matching is case-sensitive,
     * and null, empty or unmatched input returns -1.
     */
    protected int matchVendor(String input) {
        if (!TextUtils.isEmpty(input)) {
            if (input.startsWith(AdVendor.DFP)) {
                return AdVendor.AD_VENDOR_DFP;
            }else if (input.startsWith(AdVendor.FAN)) {
                return AdVendor.AD_VENDOR_FAN;
            }else if (input.startsWith(AdVendor.FAN_NATIVE)) {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            }else if (input.startsWith(AdVendor.ADCOLONY)) {
                return AdVendor.AD_VENDOR_ADCOLONY;
            }else if (input.startsWith(AdVendor.ADMOB)) {
                return AdVendor.AD_VENDOR_ADMOB;
            }else if (input.startsWith(AdVendor.MOPUB)) {
                return AdVendor.AD_VENDOR_MOPUB;
            }else if (input.startsWith(AdVendor.APPLOVIN)) {
                return AdVendor.AD_VENDOR_APPLOVIN;
            }else if (input.startsWith(AdVendor.UNITY)) {
                return AdVendor.AD_VENDOR_UNITY;
            }else if (input.startsWith(AdVendor.ADMOB_NATIVE)) {
                return AdVendor.AD_VENDOR_ADMOB_NATIVE;
            }else if (input.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            }
        }

        return -1;
    }



    /**
     * Strips the matched prefix and returns the rest, which can be empty: "DFP-" returns "". Null,
     * empty or unmatched input returns null, so callers must check before using the id.
     */
    protected String paraseForAdID(String input) {
        if (!TextUtils.isEmpty(input)) {
            if (input.startsWith(AdVendor.DFP)) {
                return input.substring(AdVendor.DFP.length());
            }else if (input.startsWith(AdVendor.FAN)) {
                return input.substring(AdVendor.FAN.length());
            }else if (input.startsWith(AdVendor.FAN_NATIVE)) {
                return input.substring(AdVendor.FAN_NATIVE.length());
            }else if (input.startsWith(AdVendor.ADCOLONY)) {
                return input.substring(AdVendor.ADCOLONY.length());
            }else if (input.startsWith(AdVendor.ADMOB)) {
                return input.substring(AdVendor.ADMOB.length());
            }else if (input.startsWith(AdVendor.MOPUB)) {
                return input.substring(AdVendor.MOPUB.length());
            }else if (input.startsWith(AdVendor.APPLOVIN)) {
                return input.substring(AdVendor.APPLOVIN.length());
            }else if (input.startsWith(AdVendor.UNITY)) {
                return input.substring(AdVendor.UNITY.length());
            }else if (input.startsWith(AdVendor.ADMOB_NATIVE)) {
                return input.substring(AdVendor.ADMOB_NATIVE.length());
            }else if (input.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return input.substring(AdVendor.FAN_NATIVEBANNER.length());
            }
        }

        return null;
    }

    /**
     * Returns the same result as paraseForAdID for the same input.
     */
    protected String paraseForAppID(String input) {
        return paraseForAdID(input);
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    /**
     * Only subclasses and classes in this package can read the id, while setAdUnitId is public.
     */
    protected String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The literals are equal to the AdVendor prefix constants, so for any input this returns the
     * same code as matchVendor, and -1 for null, empty or unmatched input.
     */
    public static int paraseVendorCode(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            if (adUnitId.startsWith("DFP-")) {
                return AdVendor.AD_VENDOR_DFP;
            } else if (adUnitId.startsWith("FAN-")) {
                return AdVendor.AD_VENDOR_FAN;
            } else if (adUnitId.startsWith("ADCOLONY-")) {
                return AdVendor.AD_VENDOR_ADCOLONY;
            } else if (adUnitId.startsWith("FAN_NATIVE-")) {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            }else if (adUnitId.startsWith("ADMOB-")) {
                return AdVendor.AD_VENDOR_ADMOB;
            } else if (adUnitId.startsWith("MOPUB-")) {
                return AdVendor.AD_VENDOR_MOPUB;
            } else if (adUnitId.startsWith("APPLOVIN-")) {
                return AdVendor.AD_VENDOR_APPLOVIN;
            }else if (adUnitId.startsWith("UNITY-")) {
                return AdVendor.AD_VENDOR_UNITY;
            }else if (adUnitId.startsWith("ADMOB_NATIVE-")) {
                return AdVendor.AD_VENDOR_ADMOB_NATIVE;
            }else if (adUnitId.startsWith("FAN_NATIVE_BANNER-")) {
                return AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            }
        }
        return -1;
    }
    /**
     * Any code outside 1 to 10, including -1, returns the empty string, so putting the result in
     * front of an id adds no prefix.
     */
    public static String getVendorKey(int vendorCode) {
        String vendorKey = "";

        switch (vendorCode) {
            case AdVendor.AD_VENDOR_DFP:
                vendorKey = "DFP-";
                break;
            case AdVendor.AD_VENDOR_FAN:
                vendorKey = "FAN-";
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                vendorKey = "ADCOLONY-";
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                vendorKey = "FAN_NATIVE-";
                break;
			case AdVendor.AD_VENDOR_ADMOB:
				vendorKey = "ADMOB-";
				break;
			case AdVendor.AD_VENDOR_MOPUB:
				vendorKey = "MOPUB-";
				break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                vendorKey = "APPLOVIN-";
                break;
            case AdVendor.AD_VENDOR_UNITY:
                vendorKey = "UNITY-";
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                vendorKey = "ADMOB_NATIVE-";
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVEBANNER:
                vendorKey = "FAN_NATIVE_BANNER-";
                break;
            default:
                break;
        }

        return vendorKey;
    }
}
