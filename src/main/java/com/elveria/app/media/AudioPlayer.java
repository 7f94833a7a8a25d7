package com.elveria.app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import billions.subs.mager.R;

import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Stores the playlist as Gson JSON and the current index in the SharedPrefs preferences. The
 * service reads both again on every skip and completion.
 */
public class AudioPlayer {

    private Context context;
    private SharedPreferences preferences;
    // The controller of the item playing now, kept across the instances made for each row
    private static AudioPlayerController controller;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void savePlaylist(ArrayList<PostStoryItem> playlist) {
        preferences = SharedPrefs.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(playlist);
        editor.putString("audioArrayList", json);
        editor.apply();
    }

    /**
     * Returns null when no playlist is saved, because Gson maps a null string to null.
     */
    public ArrayList<PostStoryItem> loadPlaylist() {
        preferences = SharedPrefs.getPreferences();
        Gson gson = new Gson();
        String json = preferences.getString("audioArrayList", null);
        Type type = new TypeToken<ArrayList<PostStoryItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void saveIndex(int index) {
        preferences = SharedPrefs.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    public int loadIndex() {
        preferences = SharedPrefs.getPreferences();
        return preferences.getInt("audioIndex", -1);//-1 when no index has been saved
    }

    /**
     * Removes both keys, so loadPlaylist then returns null and loadIndex returns -1.
     */
    public void clear() {
        preferences = SharedPrefs.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("audioIndex");
        editor.remove("audioArrayList");
        editor.apply();
    }

    /**
     * Pauses what plays now and lets go of the service connection.
     */
    public void stop() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    /**
     * Saves the index, starts BackgroundAudioService (so it outlives the screen) and plays that item
     * of the saved playlist through it.
     */
    public void playAt(int index) {
        saveIndex(index);
        context.startService(new Intent(context, BackgroundAudioService.class));
        controller = new AudioPlayerController((Activity) context);
        controller.play(loadPlaylist().get(index), context.getString(R.string.app_name), false);
    }
}
