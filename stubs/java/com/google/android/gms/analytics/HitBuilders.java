/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (not served here).
 * Only the builders the project calls; a hit is a map of its fields, which Tracker.send keeps.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Real hits use protocol keys like "&t", "&ec", "&ea"; these plain names differ.
     */
    public static final String HIT_TYPE = "hitType";
    public static final String SCREEN_NAME = "screenName";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put(ACTION, action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
