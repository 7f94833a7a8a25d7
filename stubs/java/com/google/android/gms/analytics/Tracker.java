package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: adds its own parameters (tracking id, screen name) to
 * each hit and hands it to GoogleAnalytics, which keeps it in memory.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params;

    Tracker(GoogleAnalytics analytics, Map<String, String> params) {
        this.analytics = analytics;
        this.params = params;
    }

    public void setScreenName(String screenName) {
        synchronized (params) {
            params.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged;
        synchronized (params) {
            merged = new HashMap<>(params);
        }
        // No client id is added in this stub, unlike the library, which puts "&cid" on every hit.
        merged.putAll(hit);
        analytics.addHit(merged);
    }
}
