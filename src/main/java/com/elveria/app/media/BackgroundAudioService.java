/*
 * Plays audio in the background as a MediaBrowserServiceCompat whose session takes play requests
 * from AudioPlayerController, notification buttons and media buttons. onPlayFromUri loads each
 * item on one worker HandlerThread with a blocking prepare, and onPrepared starts playback and
 * shows the foreground notification. Next, previous and completion read the playlist and index
 * that AudioPlayer saved in SharedPreferences, store the new index and URI, and loop back into
 * playFromUri. Focus changes, headset unplugging and dismissing the paused notification pause or
 * tear down playback.
 */
package com.elveria.app.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackgroundAudioService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    // Notification Identifier
    private static final int NOTIFICATION_ID = 303;
    // Constant tags
    private static final String MEDIA_SESSION_TAG = "Tag";
    // Queue
    private ArrayList<PostStoryItem> playlist;
    // Media Session
    private MediaSessionCompat mediaSession;
    // Media Player
    private MediaPlayer mediaPlayer;
    // Playback Action
    private PlaybackStateCompat playbackState;
    // Thread Handler
    Handler handler;
    // Background Thread Looper
    Looper looper;
    // Currently playing Audio URI Preferences
    private SharedPreferences preferences;
    // HeadsetReceiver
    private HeadsetPlugReceiver headsetReceiver;
    // Set while a wired headset is plugged in
    private boolean pausedByHeadset = false;
    // Set when a transient loss of focus paused playback, so that regaining focus resumes it.
    private boolean resumeOnFocusGain = false;
    // Audio player
    private AudioPlayer playlistStore;
    // Volatile handler thread
    volatile HandlerThread handlerThread;
    // Receiver for the paused notification's delete intent
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        // Runs when the user swipes away the paused notification. It clears LastAudioURI, leaves
        // the foreground, posts the player release to the worker without ending that thread,
        // releases the session, broadcasts PLAYBACK_FINISHED, drops the saved playlist and index,
        // and stops the service.
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LastAudioURI", "");
            editor.apply();
            stopForeground(true);
            releasePlayerOnWorker(false);
            mediaSession.release();
            Intent finish = new Intent("PLAYBACK_FINISHED");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(finish);
            if (headsetReceiver !=null) {
                unregisterReceiver(this);
            }
            playlistStore.clear();
            stopSelf();
        }
    };

    /**
     * Reads the state extra of ACTION_HEADSET_PLUG, where 1 means plugged and 0 unplugged.
     * pausedByHeadset records a plug-in, so only an unplug that follows a plug pauses. Example:
     * state 1 sets the flag; a later state 0 clears it and, if audio is playing, pauses it.
     * Because the broadcast is sticky, registering delivers the current state at once.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("state")) {
                if (pausedByHeadset && intent.getIntExtra("state", 0) == 0) {
                    pausedByHeadset = false;
                    // Headset unplugged: pause the media
                    if(mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            // Pausing through the transport controls runs sessionCallback.onPause,
                            // which sets the paused state and clears resumeOnFocusGain.
                            mediaSession.getController().getTransportControls().pause();
                            mediaSession.setActive(false);
                            showPausedNotification();
                        }
                    }
                } else if (!pausedByHeadset && intent.getIntExtra("state", 0) == 1) {
                    pausedByHeadset = true;
                }
            }
        }
    }

    /**
     * Builds the player and session first, then starts the worker thread whose handler runs every
     * load and release. The preferences and the AudioPlayer store set up here are read by the
     * next, previous, completion and teardown paths.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        headsetReceiver = new HeadsetPlugReceiver();
        setupMediaPlayer();
        setupMediaSession();
        registerHeadsetReceiver();
        // Start handler thread
        handlerThread = new HandlerThread("AUDIO_HANDLER_THREAD");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
        preferences = SharedPrefs.getPreferences();
        playlistStore = new AudioPlayer(getApplicationContext());
        playlist = new ArrayList<>();
    }

    /**
     * Registers the receiver for wired headset plug events
     */
    private void registerHeadsetReceiver() {
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, receiverFilter);
    }

    // The player is released on the worker thread, after a load running there; quit also ends the
    // thread.
    private void releasePlayerOnWorker(final boolean quit) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Quitting inside the posted task lets the release above run first. Anything
                // queued after it on the worker is dropped.
                if (quit) handlerThread.quit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Gives up focus so that onAudioFocusChange is no longer called for this service.
        audioManager.abandonAudioFocus(this);
        unregisterReceiver(headsetReceiver);
        // Discards any queued load that has not started yet. The player is released on the
        // worker thread once a running load has finished, and the thread then quits.
        handler.removeCallbacksAndMessages(null);
        releasePlayerOnWorker(true);
        cancelNotification();
        stopForeground(true);
        mediaSession.release();
        stopSelf();
        // Removes the playlist and index that next, previous and completion read, so a new start
        // of the service does not pick them up.
        playlistStore.clear();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LastAudioURI", "");
        editor.apply();
    }

    /**
     * Configure the core Media Player
     */
    private void setupMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Show the player controls when audio is playing in Background
     */
    private void showPlayingNotification() {

        NotificationCompat.Builder builder = MediaNotificationFactory.createNotificationBuilder(this, mediaSession, false);
        if (builder == null) {
            return;
        }

        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_previous, "Previous Song",
                getSkipIntent(3)));
        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_next, "Next Song",
                getSkipIntent(2)));

        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.getSessionToken())
        );
        builder.setSmallIcon(R.mipmap.ic_launcher);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Posts the same notification id with a Play action and a delete intent. stopForeground(false)
     * then leaves the foreground but keeps the notification, so the user can swipe it away.
     * Swiping broadcasts NOTIFICATION_DELETED, which deleteReceiver handles.
     */
    private void showPausedNotification() {
        // Create an Intent.
        Intent intent = new Intent("NOTIFICATION_DELETED");
        // With request code 0 and no flags, repeated calls return the same PendingIntent for this
        // action instead of creating new ones.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        registerReceiver(deleteReceiver, new IntentFilter("NOTIFICATION_DELETED"));

        NotificationCompat.Builder builder = MediaNotificationFactory.createNotificationBuilder(this, mediaSession, false);
        if (builder == null) {
            return;
        }

        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_previous, "Previous Song",
                getSkipIntent(3)));
        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

        builder.addAction(new NotificationCompat.Action(
                android.R.drawable.ic_media_next, "Next Song",
                getSkipIntent(2)));

        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.getSessionToken())
        );
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Replaces the stop intent set by MediaNotificationFactory, so dismissing the paused
        // notification goes to deleteReceiver.
        builder.setDeleteIntent(deleteIntent);

        // Notify notification
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        stopForeground(false);
    }

    /**
     * position is also the request code, which keeps the next (2) and previous (3) PendingIntents
     * distinct. Both target this service, and onStartCommand routes their actions to
     * handleActionIntent. Any other position returns null.
     */
    private PendingIntent getSkipIntent(int position) {
        Intent intent = new Intent(this, BackgroundAudioService.class);
        switch (position) {
            case 2:
                intent.setAction("PLAY_NEXT_SONG");
                return PendingIntent.getService(this, position, intent, 0);
            case 3:
                intent.setAction("PLAY_PREVIOUS_SONG");
                return PendingIntent.getService(this, position, intent, 0);
        }
        return null;
    }

    /**
     * Matches actions without regard to case. Intents with no action and unknown actions, such as
     * media-button intents, fall through and do nothing.
     */
    private void handleActionIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("PLAY_NEXT_SONG")) {
                playNextSong();
            } else if (action.equalsIgnoreCase("PLAY_PREVIOUS_SONG")) {
                playPreviousSong();
            }
        }
    }

    /**
     * Creates the session with the media-button receiver, attaches sessionCallback and publishes
     * the token through setSessionToken. Connected browsers such as AudioPlayerController build
     * their MediaControllerCompat from that token.
     */
    private void setupMediaSession() {

        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

        mediaSession = new MediaSessionCompat(getApplicationContext(), MEDIA_SESSION_TAG, mediaButtonReceiver,null);

        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Route media button events to the MediaButtonReceiver
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this,
                0,
                mediaButtonIntent,
                0);
        mediaSession.setMediaButtonReceiver(mediaPendingIntent);
        setSessionToken(mediaSession.getSessionToken());
    }

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        // What happens if the user presses the play button
        public void onPlay() {
            super.onPlay();
            boolean audioFocusGranted = requestAudioFocus();
            if (audioFocusGranted) {
                mediaSession.setActive(true);
                setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                showPlayingNotification();
                mediaPlayer.start();
            }
        }

        @Override
        // What happens if the user presses the pause button
        public void onPause() {
            super.onPause();
            // Cleared so that a later focus gain does not restart audio that the user paused.
            resumeOnFocusGain = false;
            mediaSession.setActive(false);
            // If the player is not playing, for example while a load is still preparing, only the
            // session is deactivated and the playback state stays as it was.
            if (mediaPlayer.isPlaying()) {
                setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                mediaPlayer.pause();
                showPausedNotification();
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            if ("command_example".equalsIgnoreCase(command)) {
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }

        @Override
        public void onPlayFromUri(final Uri uri, final Bundle extras) {
            super.onPlayFromUri(uri, extras);
            // getBoolean returns false when the key is absent, as in the bundles built by next,
            // previous and completion, so those items go through the proxy.
            final boolean preview = extras.getBoolean("preview");
            // Drops loads that have not started, so rapid skips load only the latest item. A load
            // already running on the worker still completes first.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Raises the worker's priority for the blocking load. The priority stays on
                    // the thread for later posts.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    boolean audioFocusGranted = requestAudioFocus();
                    if (audioFocusGranted) {
                        // Resets the player to idle, which discards the current track, so that a
                        // new data source can be set.
                        setupMediaPlayer();
                        // Previews play the URI directly; other items play through
                        // the URL returned by the application's proxy
                        if (preview) {
                            try {
                                mediaPlayer.setDataSource(getApplicationContext(), uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String proxyUrl = BillionsApplication.getVideoProxy(getApplicationContext()).getProxyUrl(uri.toString());
                            try {
                                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(proxyUrl));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Sets the metadata before prepare(), so the notification built in
                        // onPrepared shows this item's title and artwork.
                        showMetadata(uri, extras);
                        try {
                            // Blocks the worker until the source is ready; onPrepared then starts
                            // playback. If setDataSource or prepare throws, the error is only
                            // logged and nothing plays.
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Sets the current state to playing or paused
     *
     * @param newState The new state of the Player
     * @see PlaybackStateCompat#STATE_PAUSED
     */
    private void setPlaybackState(int newState) {

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Offers pause while playing and play otherwise, with play/pause in both cases. The
        // position is reported as unknown at speed 0, so clients get no progress.
        if (newState == PlaybackStateCompat.STATE_PLAYING) {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        } else {
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        }
        stateBuilder.setState(newState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);

        playbackState = stateBuilder.build();

        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * Show metadata for now playing
     */
    private void showMetadata(Uri uri, Bundle extras) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String path = uri.toString();
        // Read the embedded artwork of the audio file
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // On KitKat and lower the path is opened as a local file, so an http URL fails here and is
        // only logged. Later versions pass http URLs with an empty header map and any other string
        // as a local path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                FileInputStream inputStream = new FileInputStream(path);
                mmr.setDataSource(inputStream.getFD());
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (path.startsWith("http")) {
                    mmr.setDataSource(path, new HashMap<String, String>());
                } else {
                    mmr.setDataSource(path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        String meta = extras.getString("meta");
        // Gson returns null for a null meta string, and the null checks below turn that into
        // Unknown labels. Example: {"title":"Song"} gives title Song and artist Unknown; a JSON
        // null value counts as absent.
        JsonObject json = new Gson().fromJson(meta, JsonObject.class);
        String artist = json != null && json.get("artist") != null && !json.get("artist").isJsonNull() ? json.get("artist").getAsString() : null;
        String title = json != null && json.get("title") != null && !json.get("title").isJsonNull() ? json.get("title").getAsString() : null;
        byte[] albumArt = mmr.getEmbeddedPicture();
        if (albumArt != null) {
            bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
        }
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, TextUtils.isEmpty(title)? "Unknown" : title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, TextUtils.isEmpty(artist)? "Unknown" : artist);

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

        mediaSession.setMetadata(metadataBuilder.build());
        Toast.makeText(getApplicationContext(), "Now Playing " + title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request audio focus
     * Returns whether the Focus Request was Successful or not
     *
     * @return true/false
     */
    private boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests permanent focus on the music stream with this service as listener, so later
        // changes arrive in onAudioFocusChange.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Necessary override from superclass
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    /**
     * Necessary override from superclass
     */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sends null children, so browsers get no item list, only access to the session.
        result.sendResult(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            // The transient case stores in resumeOnFocusGain whether audio was playing. Only audio
            // that this loss interrupted is restarted when focus comes back.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                /**
                 * TRANSIENT LOSS OF FOCUS.
                 *
                 * Temporarily pause playback.
                 **/
                resumeOnFocusGain = mediaPlayer.isPlaying();
                mediaPlayer.pause();
                mediaSession.setActive(false);
                showPausedNotification();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                /**
                 * LOSS OF FOCUS.
                 *
                 * Stop playback and clean up resources.
                 */
                if (mediaPlayer != null) {
                    // On a permanent loss, a playing player is paused, focus is given up, and the
                    // service leaves the foreground and removes the notification.
                    // resumeOnFocusGain is not set here, so a later gain only restores the volume.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(this);
                        mediaSession.setActive(false);
                        stopForeground(true);
                    }
                } else {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.abandonAudioFocus(this);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                /**
                 * TRANSIENT LOSS FOR CAN-DUCKING.
                 *
                 * Lower the volume; keep playing.
                 **/
                if (mediaPlayer != null) {
                    // Ducks to 20% volume. Regaining focus restores 1.0.
                    mediaPlayer.setVolume(0.2f, 0.2f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                /**
                 * TRANSIENT GAIN OF AUDIO FOCUS.
                 *
                 * Continue playback at full volume.
                 **/
                if (mediaPlayer != null) {
                    // Restarts only after a transient loss that interrupted playback. Setting the
                    // volume to 1.0 also undoes ducking: a duck to 0.2 followed by a gain returns
                    // to 1.0 without restarting.
                    if (resumeOnFocusGain && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        mediaSession.setActive(true);
                        showPlayingNotification();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                resumeOnFocusGain = false;
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the service leaves the foreground and removes its
        // notification, then asks to stop even while audio is playing.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Moves the saved index forward and wraps past the end: with 3 items, index 2 goes to 0, and a
     * missing index (-1) goes to 0. The item is sent to playFromUri without a preview flag, so it
     * plays through the proxy, and NEXT_SONG is broadcast locally.
     */
    void playNextSong() {
        playlist = playlistStore.loadPlaylist();
        int currentSongIndex = playlistStore.loadIndex();
        Uri uri;
        String meta;
        PostStoryItem downloadInfo;
        if (currentSongIndex < (playlist.size() - 1)) {
            playlistStore.saveIndex(currentSongIndex + 1);
            downloadInfo = playlist.get(currentSongIndex + 1);
        } else {
            // play the first song
            playlistStore.saveIndex(0);
            downloadInfo = playlist.get(0);
        }
        uri = Uri.parse(downloadInfo.mediaPath);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LastAudioURI", uri.toString());
        editor.apply();
        meta = downloadInfo.meta;

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.app_name));
        bundle.putString("subtitle", "Audio");
        bundle.putString("meta", meta);

        // Hands the Uri to the session callback's onPlayFromUri()
        mediaSession.getController().getTransportControls().playFromUri(uri, bundle);
        Intent intent = new Intent("NEXT_SONG");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Moves the saved index back and wraps at the start: with 3 items, index 0 goes to 2. A
     * missing index (-1) also goes to the last item. The new URI is saved and NEXT_SONG is
     * broadcast as in playNextSong.
     */
    void playPreviousSong() {
        playlist = playlistStore.loadPlaylist();
        int currentSongIndex = playlistStore.loadIndex();
        Uri uri;
        PostStoryItem downloadInfo;
        String meta;
        if (currentSongIndex > 0) {
            playlistStore.saveIndex(currentSongIndex - 1);
            downloadInfo = playlist.get(currentSongIndex - 1);
        } else {
            // play last song
            playlistStore.saveIndex(playlist.size() - 1);
            downloadInfo = playlist.get(playlist.size() - 1);
        }
        uri = Uri.parse(downloadInfo.mediaPath);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LastAudioURI", uri.toString());
        editor.apply();
        meta = downloadInfo.meta;
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.app_name));
        bundle.putString("subtitle", "Audio");
        bundle.putString("meta", meta);

        // Hands the Uri to the session callback's onPlayFromUri()
        mediaSession.getController().getTransportControls().playFromUri(uri, bundle);
        Intent intent = new Intent("NEXT_SONG");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Advances like playNextSong but does not wrap. After the last item it leaves the foreground,
     * stops the player and broadcasts PLAYBACK_FINISHED, and the saved index stays on the last
     * item.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        playlist = playlistStore.loadPlaylist();
        int currentSongIndex = playlistStore.loadIndex();
        Uri uri = null;
        String meta;
        PostStoryItem downloadInfo = null;
        if (currentSongIndex < (playlist.size() - 1)) {
            playlistStore.saveIndex(currentSongIndex + 1);
            downloadInfo = playlist.get(currentSongIndex + 1);
            uri = Uri.parse(downloadInfo.mediaPath);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LastAudioURI", uri.toString());
            editor.apply();
            meta = downloadInfo.meta;
            if (uri != null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.app_name));
                bundle.putString("subtitle", "Audio");
                bundle.putString("meta", meta);
                mediaSession.getController().getTransportControls().playFromUri(uri, bundle);
            }
            Intent intent = new Intent("NEXT_SONG");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            stopForeground(true);
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            Intent intent = new Intent("PLAYBACK_FINISHED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start of the service passes through both handlers, including the start from
        // onPrepared. Media-button intents go to the session, and the notification's next and
        // previous actions go to handleActionIntent.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        handleActionIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        showPlayingNotification();
        mediaSession.setActive(true);
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        Intent intent = new Intent(this, BackgroundAudioService.class);
        startService(intent);
    }
}
