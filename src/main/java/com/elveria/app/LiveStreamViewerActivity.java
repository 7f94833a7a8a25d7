/*
 * Plays a live stream through an ExoPlayerController inside a full-screen overlay and attaches a
 * chat view once playback is ready. Player state callbacks drive the screen: the ready state fades
 * the overlay in and attaches chat, the ended state shows the ended layout, and any other state
 * shows the spinner and starts a WaitForLoadTask. If loading is still under way after about eight
 * seconds, checkLiveStatus asks the server whether the stream is live, then either restarts the
 * player or shows the ended layout. A playback error hands the broadcast id to
 * LiveStreamWebViewerActivity and closes this screen. The SDK level decides which lifecycle
 * callbacks start and release the player.
 */
package com.elveria.app;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ExoPlayerController;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.LiveStreamingChatView;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.StreamingParser;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;

/**
 * Acts as click listener for the close button and for the progress bar, which also works as a
 * retry control.
 */
public class LiveStreamViewerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Assigned at the end of onCreate, after the player listeners are set; it is only dereferenced
     * when a ready or ended callback runs.
     */
    LiveStreamingChatView chatView;
    private final String tag = getClass().getSimpleName();
    private SimpleExoPlayerView playerView;
    private View closeButton;
    private RelativeLayout mainLayout;
    private RelativeLayout hasEndedLayout;
    private String streamId;
    private ProgressBar progressBar;
    ExoPlayerController playerController;
    /**
     * Volatile because WaitForLoadTask polls it on a background thread while the main thread sets
     * it in the state listener and in showEndedState.
     */
    volatile boolean isLoading = false;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_stream_viewer);

        playerView = findViewById(R.id.player_view);

        playerView.setVisibility(View.VISIBLE);
        final Bundle bundles = getIntent().getExtras();
        // The launching intent must carry extras. If the streaming id extra is absent, streamId
        // stays null, and the ready branch treats that like an empty id.
        streamId = bundles.getString(IntentExtras.streamingId);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        mainLayout = findViewById(R.id.mainLayout);
        // The overlay starts fully transparent and is faded in only on the ready state, on the
        // ended state or on a tap on the blocker view.
        mainLayout.setAlpha(0f);

        int[] size = CommonUtils.getScreenSize(this);
        int screenHeight = size[1];
        // Only the height is forced here; onConfigurationChanged later sets both width and height,
        // plus a margin.
        mainLayout.getLayoutParams().height = screenHeight;

        hasEndedLayout = findViewById(R.id.hasEndedLayout);
        hasEndedLayout.setVisibility(View.GONE);

        TextView mTitleTextView = findViewById(R.id.titleTextView);
        mTitleTextView.setText(AppInfo.getInstance().name + "'s Live Streaming");

        progressBar = findViewById(R.id.pb);
        progressBar.setOnClickListener(this);

        playerController = new ExoPlayerController(this, getIntent(), playerView);
        playerController.configureView(false, false);

        playerController.setStateListener(new ExoPlayerController.OnPlayerStateListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == 4) { // ended
                    showEndedState();
                } else if (playbackState == 3) { // ready
                    hasEndedLayout.setVisibility(View.GONE);
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    fadeView(mainLayout, 1f);
                    if (TextUtils.isEmpty(streamId)) {
                        // Without a streaming id, chat falls back to the fixed id "219".
                        chatView.attachChat("219");
                    } else {
                        chatView.attachChat(streamId);
                    }
                } else {
                    // Any state other than ready or ended shows the spinner and starts a new wait
                    // task. Each task ends once isLoading turns false, so a run of such states can
                    // start several overlapping tasks.
                    progressBar.setVisibility(View.VISIBLE);
                    isLoading = true;
                    new WaitForLoadTask().execute();
                }
            }
        });

        playerController.setErrorListener(new ExoPlayerController.PlaybackErrorListener() {
            @Override
            public void onError(String error) {
                // After the toast, the screen switches to the web viewer and passes the same
                // broadcast id; the web viewer closes itself if that id is null.
                CommonUtils.showToast(LiveStreamViewerActivity.this, "Loading takes longer than expected,\nplease wait");
                Intent intent = new Intent(LiveStreamViewerActivity.this, LiveStreamWebViewerActivity.class);
                intent.putExtra(IntentExtras.broadcastId, getIntent().getStringExtra(IntentExtras.broadcastId));
                startActivity(intent);
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
            }
        });

        // Blocker View
        findViewById(R.id.view_blocker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps toggle the overlay between hidden and shown, but they are ignored while the
                // spinner or the ended layout is visible, so those stay on screen.
                if (progressBar.getVisibility() == View.VISIBLE ||
                        hasEndedLayout.getVisibility() == View.VISIBLE) return;
                if (mainLayout.getAlpha() == 0f) {
                    fadeView(mainLayout, 1f);
                } else {
                    fadeView(mainLayout, 0f);
                }
            }
        });
        chatView = findViewById(R.id.chat_view);
    }

    /**
     * doInBackground and onPostExecute only delegate to waitForLoad and onWaitDone, so the waiting
     * runs off the main thread and the follow-up runs on it.
     */
    public class WaitForLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs only the live check if isLoading is still true, meaning the timeout ended the wait
         * rather than playback becoming ready or the ended state being shown.
         */
        protected void onWaitDone(Void result) {
            if (isLoading) {
                checkLiveStatus();
            }
            super.onPostExecute(result);
        }

        protected Void waitForLoad(String... params) {
            // Example: the task starts at t=0 ms. If the listener clears isLoading at 3000 ms, the
            // loop exits and no check follows. If isLoading is still true after 8000 ms, the loop
            // exits by timeout and onWaitDone calls checkLiveStatus.
            Long startTime = System.currentTimeMillis(), timeout = 8 * 1000L;

            // Spin until loading stops, the activity is destroyed, or the timeout passes while still loading
            while (true) {
                if (startTime + timeout < System.currentTimeMillis() && isLoading) break;
                if (!isLoading || isDestroyed()) break;
            }
            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return waitForLoad(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onWaitDone(result);
        }
    }

    /**
     * Sends this app's id and the device id stored under PREF_DEVICE_ID; only the first returned
     * row is examined.
     */
    public void checkLiveStatus() {
        BillionsApi.getInstance().getEndedStories(AppInfo.getId(), SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null), new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                super.onSuccess(result);

                // A zero count and a failed request (see onError) both lead to the ended layout.
                if (result.value.get("count").getAsInt() > 0) {

                    StreamingParser streamingParser = new StreamingParser(result.value.getAsJsonArray("rows").get(0).getAsJsonObject());
                    // A current transition of "live", in any letter case, restarts playback by
                    // releasing the player and preparing it again; any other value ends the stream
                    // on screen.
                    if (streamingParser.getCurrentTransition().equalsIgnoreCase("live")) {
                        releasePlayer();
                        startPlayer();
                    } else {
                        showEndedState();
                    }

                } else {
                    showEndedState();
                }
            }

            @Override
            public void onError(String[] errorMessage, Throwable e) {
                super.onError(errorMessage, e);
                showEndedState();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resize the overlay to the current screen size
        int[] screenSize = CommonUtils.getScreenSize(this);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        mainLayout.getLayoutParams().width = screenWidth;
        mainLayout.getLayoutParams().height = screenHeight;

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
        // Margins are reset to zero on every change so that a shift applied in reverse landscape
        // does not carry over to other orientations.
        marginLayoutParams.setMargins(0, 0, 0, 0);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // in reverse landscape on API 25+, shift the layout by the gap to the real display width
        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270 &&
                Build.VERSION.SDK_INT > 24) {
            Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(realSize);
            int realWidth = realSize.x;
            // Example: a real display width of 2220 px and a usable width of 2076 px give a left
            // margin of 144 px.
            marginLayoutParams.setMargins(realWidth - screenWidth, 0, 0, 0);
        }

        mainLayout.requestLayout();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The old stream is released before the intent is replaced; the controller then holds the
        // new intent for its next preparePlayer call, and streamId follows the new extra for chat.
        releasePlayer();
        setIntent(intent);
        streamId = intent.getStringExtra(IntentExtras.streamingId);
        playerController.setSeekable(false);
        playerController.setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above an activity can stay visible while paused in multi-window mode, so
        // the player is started in onStart and released in onStop; older levels use onResume and
        // onPause.
        if (Util.SDK_INT > 23) {
            startPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and above this also restarts playback when the view has no player attached.
        if (Util.SDK_INT <= 23 || playerView.getPlayer() == null) {
            startPlayer();
        }

        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.LIVE_STREAM_VIEWER);
    }

    @Override
    public void onPause() {
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // An empty result array, as from a cancelled request, counts as denied and closes the
        // screen.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlayer();
        } else {
            CommonUtils.showToast(LiveStreamViewerActivity.this, R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            onBackPressed();
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.LIVE_STREAM_VIEWER, AnalyticsEvents.getViewLabel(v), null,null);
        } else if (v == progressBar) {
            // A tap on the spinner retries by releasing the player and preparing it again.
            releasePlayer();
            startPlayer();
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.LIVE_STREAM_VIEWER, AnalyticsEvents.getViewLabel(v), null,null);
        }
    }

    public void releasePlayer() {
        if (playerController != null) {
            playerController.releasePlayer();
        }
    }

    public void startPlayer() {
        if (playerController != null) {
            // After the ended layout has been shown once, its alpha stays at 1 even when the ready
            // branch hides it, so every later start fades the overlay out first.
            if (hasEndedLayout.getAlpha() == 1f) {
                fadeView(mainLayout, 0f);
            }
            playerController.preparePlayer();
        }
    }

    private void showEndedState() {
        // Clearing isLoading makes any running wait task exit without a live check.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        chatView.setVisibility(View.GONE);
        // Alpha is set to 0 before the layout becomes visible, so the fade below runs from 0 to 1
        // rather than from the alpha it last had.
        hasEndedLayout.setAlpha(0f);
        hasEndedLayout.setVisibility(View.VISIBLE);
        fadeView(mainLayout, 1f);
        fadeView(hasEndedLayout, 1f);
    }

    private void fadeView(View view, float newAlpha) {
        // The fade starts from the view's current alpha, so a call made during another fade
        // carries on from the partial value over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), newAlpha);
        animator.setDuration(200L);
        animator.start();
    }
}
