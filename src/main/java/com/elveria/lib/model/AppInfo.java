/*
 * Describes the current app's settings, which are stored in and read back from SharedPrefs.
 * Helpers derive the display name, the follower text, the subscription SKU and the feature flags
 * decoded from a JSON string.
 */
package com.elveria.lib.model;

import android.text.TextUtils;

import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;

public class AppInfo {
    public String logo;
    public String id;
    public String name;
    private String full_name;
    public Integer followers;
    public String monthly_google_sku;
    public String monthly_price;
    public String weekly_price;
    public String currency;
    public String ukm_catalog;
    public String categories;
    public double modified_at;
    public String appstore_url;
    public String playstore_url;
    public String playstore_public_key;
    public String meta;
    public String cover;
    public String emails;
    public String detail;
    public String logo_size;
    public String logo_time;
    public boolean disable_comment;
    public boolean disable_public_chat;
    public boolean disable_private_chat;
    public boolean disable_live_stream;
    public boolean show_cover_category;
    public boolean show_cover_date;
    public boolean premium_private_chat;
    public boolean is_deleted;
    public String loading;
    public double loading_time;
    // JSON-encoded Features
    public String features;

    public static AppInfo getInstance() {
        return SharedPrefs.getInstance().getObject(AppInfo.class);
    }

    public String getFullName() {
        // Falls back to name when no full name is set.
        return full_name == null ? name : full_name;
    }
    public void setFullName(String n) {
        full_name = n;
    }
    public static String getId() {
        return (getInstance() != null) ? getInstance().id : null;
    }

    public static void clear() {
        SharedPrefs.getInstance().putString(AppInfo.class.getSimpleName(), null);
    }

    public static String getCatalog() {
        return (getInstance() != null) ? getInstance().ukm_catalog : null;
    }

    /**
     * Counts above 9999 are shortened: 12000 becomes "12K" and 15500 becomes "15.50K", with two
     * decimals in the default locale; 9999 stays "9999", and a null count yields "null".
     */
    public String getFollowers() {
        String followerText = null;
        if (this.followers != null && this.followers > 9999) {
            if (this.followers % 1000 == 0) {
                followerText = this.followers / 1000 + "K";
            } else {
                followerText = String.format("%.2f", this.followers.floatValue() / 1000) + "K";
            }
        } else {
            followerText = String.valueOf(this.followers);
        }
        return followerText;
    }

    /**
     * Assumes an AppInfo is stored, since getInstance() is used without a check. A SKU without the
     * app id as its prefix is replaced: id "abc" with SKU "monthly" gives "abc_users_30d", while
     * "abc_monthly" is kept, and an empty SKU is returned unchanged.
     */
    public static String getSubscriptionSKU() {
        String sku = getInstance().monthly_google_sku;
        if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(getId()) && !sku.startsWith(getId())) {
            sku = getId() + "_users_30d";
        }
        return sku;
    }

    public static boolean isSubscribeAvailable() {
        return !TextUtils.isEmpty(getSubscriptionSKU());
    }

    /**
     * Decodes features on every call, so changes to the returned object are not written back; an
     * empty string gives all flags false and a null collection_type.
     */
    public Features getFeatures() {
        if (TextUtils.isEmpty(features)) {
            return new Features();
        } else {
            return new Gson().fromJson(features, Features.class);
        }
    }

    public static class Features {
        public boolean bundle;
        public boolean private_chat;
        public boolean public_chat;
        public boolean live_streaming;
        public boolean keep_show_bundle;
        public String collection_type;
        public boolean event;
        public boolean catalog;
        public boolean category;
    }
}
