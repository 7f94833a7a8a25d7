/*
 * Process-wide wrapper around one private SharedPreferences file for strings, numbers, booleans
 * and Gson-serialized objects. getInstance(Context) or init must run before getInstance() or any
 * instance method, since both set the static preferences field that every instance shares; each
 * write commits synchronously.
 */
package com.elveria.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SharedPrefs {

    private static SharedPreferences preferences;
    private static SharedPrefs instance = null;
    private static Gson gson = new Gson();

    public static SharedPrefs getInstance(Context context) {
        if (instance == null) instance = new SharedPrefs();
        // Each call rebinds the shared preferences from the given context, even when the instance
        // already exists.
        preferences = context.getSharedPreferences("billions", Context.MODE_PRIVATE);
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) instance = new SharedPrefs();
        preferences = context.getSharedPreferences("billions", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPrefs() {
    }

    public String getString(String key, String defaultValue) {
    	String found = null;
    	try {
    		found = preferences.getString(key, defaultValue);
    	}
    	catch (ClassCastException ex) {
    		// A key holding a non-string value is cleared by writing null, and null is returned
    		// instead of defaultValue.
    		putString(key, null);
    	}
        return found;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning, blocking the caller.
        editor.commit();
    }

    public void putInt(String key, int value) {
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Save an Object to SharedPrefs
     *
     * @param object The object you want to save
     * @param clazz  the Class we're saving
     */
    public void putObject(Object object, Class clazz) {
    	if (object != null) {
    		String json = gson.toJson(object, clazz);
    		// The key is the class's simple name, so each class has one slot that a later save
    		// overwrites; a null object removes the slot.
    		putString(clazz.getSimpleName(), json);
    	}
    	else {
    		preferences.edit().remove(clazz.getSimpleName()).commit();
    	}
    }

    /**
     * Retrieve Object from SharedPrefs
     *
     * @param clazz The class we're retrieving
     * @return instance of the clazz
     */
    public <T> T getObject(Class<T> clazz) {
        String jsonString = getString(clazz.getSimpleName(), null);
        // A missing or empty entry gives null rather than a default object.
        return TextUtils.isEmpty(jsonString) ? null : gson.fromJson(jsonString, clazz);
    }
}
