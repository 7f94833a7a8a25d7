package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics (play-services-analytics) GoogleAnalytics. No analytics server is
 * reached: the hits the trackers send are kept in memory (the last MAX_HITS of them).
 */
public final class GoogleAnalytics {

    private static final int MAX_HITS = 100;
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> hits = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A tracker set up from an XML resource of string/bool/integer items; its "ga_trackingId"
     * goes with every hit as "&tid".
     */
    public Tracker newTracker(int configResId) {
        Map<String, String> params = new HashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            try {
                // Only the ga_trackingId item is read in this stub; the library's tracker
                // configuration also honours items such as ga_sampleFrequency, which are ignored
                // here.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                        params.put("&tid", parser.nextText().trim());
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            // A missing or unreadable configuration leaves the tracker without a tracking id.
        }
        return new Tracker(this, params);
    }

    /** Hits are only kept in memory here, so there is nothing to send. */
    public void dispatchLocalHits() {
    }

    synchronized void addHit(Map<String, String> hit) {
        hits.add(Collections.unmodifiableMap(hit));
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
    }
}
