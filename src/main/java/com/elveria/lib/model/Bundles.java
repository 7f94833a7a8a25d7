/*
 * Models a purchasable bundle parsed from JSON with Gson, and saves the bundle list as one JSON
 * string in SharedPrefs under BUNDLES_LIST.
 */
package com.elveria.lib.model;

import android.text.TextUtils;

import com.elveria.lib.util.SharedPrefs;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Bundles {
    public String id;
    public String type;
    public String title;
    public String description;
    public String price;
    public float duration;
    public String google_sku;
    public double modified_at;
    public String bundle_stories;
    public double expired_at;
    public double show_at;
    public ArrayList<Feed> mBundleStories;

    /**
     * True only when the raw bundle_stories string is non-empty and the parsed list mBundleStories
     * has also been set.
     */
    public boolean isStoryFetched() {
        if (!TextUtils.isEmpty(bundle_stories) && mBundleStories != null) {
            return true;
        }
        return false;
    }
    private static final String BUNDLES_LIST = "BUNDLES_LIST";

    /**
     * A null string makes Gson return null, so the result is null.
     */
    public static Bundles make(String json) {
        return make(new Gson().fromJson(json, JsonObject.class));
    }

    public static Bundles make(JsonObject arr) {
        if (arr != null && !arr.isJsonNull()) {
            return new Gson().fromJson(arr, Bundles.class);
        }
        return null;
    }

    public static ArrayList<Bundles> makeArray(String json) {
        return makeArray(new Gson().fromJson(json, JsonArray.class));
    }

    /**
     * Unlike getBundles, this returns an empty list rather than null when there is no input.
     */
    public static ArrayList<Bundles> makeArray(JsonArray arr) {
        if (arr != null && !arr.isJsonNull()) {
            return new Gson().fromJson(arr, new TypeToken<ArrayList<Bundles>>() {}.getType());
        }
        return new ArrayList<>();
    }

    /**
     * Returns null, not an empty list, when nothing is stored or when the stored JSON fails to
     * parse, since the exception is swallowed.
     */
    public static ArrayList<Bundles> getBundles() {
        ArrayList<Bundles> bundles = null;
        String jsonbundles = SharedPrefs.getInstance().getString(BUNDLES_LIST, null);
        if (!TextUtils.isEmpty(jsonbundles)) {
            try {
                bundles = makeArray(jsonbundles);
            } catch (Exception e) {}
        }
        return bundles;
    }

    /**
     * Gson writes all public fields, including mBundleStories; passing null stores null under the
     * key.
     */
    public static void saveBundles(ArrayList<Bundles> bundles) {
        if (bundles != null) {
            String json = new Gson().toJson(bundles, new TypeToken<ArrayList<Bundles>>() {
            }.getType());
            SharedPrefs.getInstance().putString(BUNDLES_LIST, json);
        } else {
            SharedPrefs.getInstance().putString(BUNDLES_LIST, null);
        }
    }
}
