/*
 * Connects an activity to BackgroundAudioService through a MediaBrowserCompat and asks the
 * service's media session to play one PostStoryItem. The first play() call creates the browser,
 * stores the item, title and preview flag, and starts connecting. onConnected then builds a
 * MediaControllerCompat, attaches it to the activity and plays the stored item. Later calls reuse
 * the connection and play at once. release() pauses only a session that reports playing, then
 * disconnects.
 */
package com.elveria.app.media;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elveria.lib.model.PostStoryItem;

public class AudioPlayerController {

    private Activity activity;
    private MediaBrowserCompat browser;
    private PostStoryItem currentItem;
    private String title;
    private Boolean preview;
    // 1 while playing, 0 while paused
    private int playState;

    /**
     * Runs once the browser has bound to the service. The session token is read here, after the
     * connection exists, so playback of the pending item waits until this point.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                controller = new MediaControllerCompat(activity,
                        browser.getSessionToken());
                controller.registerCallback(controllerCallback);
                MediaControllerCompat.setMediaController(activity, controller);
                // Plays the item that setPendingItem stored before connect() was called.
                playCurrentItem(title, preview);
            } catch (RemoteException e) {
                // no-op
            }
        }
    };

    private MediaControllerCompat controller;

    /**
     * Copies the session's playback state into playState; any state other than paused or playing
     * leaves it unchanged.
     */
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state != null) {
                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PAUSED:
                        playState = 0;
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        playState = 1;
                        break;
                }
            }
        }
    };

    public AudioPlayerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the arguments in fields so the asynchronous onConnected path can use them after
     * connect() has returned.
     */
    private void setPendingItem(PostStoryItem item, String title, Boolean preview) {
        this.title = title;
        this.preview = preview;
        this.currentItem = item;
    }

    public void play(PostStoryItem item, String title, Boolean preview) {
        if (item != null) {
            if (browser == null) {
                browser = new MediaBrowserCompat(activity,
                        new ComponentName(activity, BackgroundAudioService.class),
                        connectionCallback,
                        activity.getIntent().getExtras());
                // Must run before connect(), because onConnected reads these fields.
                setPendingItem(item, title, preview);
                browser.connect();
            } else {
                setPendingItem(item, title, preview);
                this.playCurrentItem(title, preview);
            }
        }
    }

    private void playCurrentItem(String title, Boolean preview) {
        Uri uri = Uri.parse(currentItem.mediaPath);
        String meta = currentItem.meta;
        if (uri != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("subtitle", "Audio");
            bundle.putString("meta", meta);
            bundle.putBoolean("preview", preview);// Marks the item as an audio preview
            // Reaches the session through the controller attached to the activity in onConnected
            // and hands over the URI with title, subtitle, meta and preview; the service receives
            // them in onPlayFromUri.
            MediaControllerCompat.getMediaController(activity).getTransportControls().playFromUri(uri, bundle);
        }
    }

    public void release() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        if (controller != null) {
            // Pauses only from the playing state, so a paused or stopped session is left as it is.
            if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                controller.getTransportControls().pause();
            }
        }
        if (browser != null) {
            browser.disconnect();
        }
    }
}
