package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit ids of one rewarded-video vendor and its app id, each given as "VENDOR-id".
 */
public class RewardAdUnitEntry extends AdUnitEntry {
    private String appId = null;
    private List<AdUnitEntry> adUnits = new ArrayList<>();

    public RewardAdUnitEntry() {
        super();
    }

    public String getAppId() {
        return appId;
    }

    /**
     * @param raw "VENDOR-appid", or null when the vendor has none
     */
    public void setAppId(String raw) {
        appId = TextUtils.isEmpty(raw) ? null : paraseForAppID(raw);
    }

    /**
     * @param raw "VENDOR-unitid"; the vendor of the entry is taken from its units
     */
    public void addAdUnits(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        AdUnitEntry unit = new AdUnitEntry(raw);
        if (unit.getVendor() == -1) {
            return;
        }
        for (AdUnitEntry entry : adUnits) {
            if (TextUtils.equals(entry.getAdUnitId(), unit.getAdUnitId())) {
                return;
            }
        }
        unit.setIndex(adUnits.size());
        adUnits.add(unit);
        if (getVendor() == -1) {
            setVendor(unit.getVendor());
        }
    }

    public List<AdUnitEntry> getAdUnits() {
        return adUnits;
    }
}
