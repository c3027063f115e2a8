/*
 * Registry of AdmobNativeBean records for the whole process, kept in a list and matched by unit ID
 * with linear scans that return the first hit. addNativeBean appends a bean only when no stored
 * bean shares its unit ID, so a second bean for the same ID is dropped rather than swapped in;
 * call removeNativeBean first to replace one. destroy empties the list and drops the instance, so
 * the next getInstance starts fresh.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.text.TextUtils;

import java.util.ArrayList;

public class AdmobNativeBridge {

    private static AdmobNativeBridge instance;

    private ArrayList<AdmobNativeBean> list = new ArrayList<>();

    public static AdmobNativeBridge getInstance() {
        if (instance == null) {
            synchronized (AdmobNativeBridge.class) {
                if (instance == null) {
                    instance = new AdmobNativeBridge();
                }
            }
        }
        return instance;
    }

    public boolean isExists(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        for (AdmobNativeBean bean : list) {
            if (adUnitId.equals(bean.getUnitID())) {
                return true;
            }
        }

        return false;
    }

    public void addNativeBean(AdmobNativeBean bean) {
        if (bean == null) {
            return;
        }
        // A null or empty ID makes isExists false, so such beans are appended every time.
        if (!isExists(bean.getUnitID())) {
            list.add(bean);
        }
    }

    public AdmobNativeBean getAdmobNativeBean(String adUnitId) {
        for (AdmobNativeBean bean : list) {
            if (adUnitId.equals(bean.getUnitID())) {
                return bean;
            }
        }
        return null;
    }

    public void removeNativeBean(String adUnitId) {
        AdmobNativeBean bean = getAdmobNativeBean(adUnitId);
        if (bean != null) {
            list.remove(bean);
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.list.clear();
            instance = null;
        }
    }
}
