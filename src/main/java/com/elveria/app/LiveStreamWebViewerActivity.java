/*
 * Shows a live broadcast through an embedded YouTube player view, using the same layout as
 * LiveStreamViewerActivity. ButterKnife binds the views and click handling. Player callbacks are
 * sent as Handler messages, so every UI change runs in messageHandler. The ready message starts
 * playback and fades the overlay in, PLAYING reveals the player and attaches chat, and ENDED shows
 * the ended layout. BUFFERING arms a delayed check that, after eight seconds, asks the server
 * whether the stream is live, then reloads the video or ends it on screen.
 */
package com.elveria.app;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.LiveStreamingChatView;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.StreamingParser;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;
import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.PlaybackQuality;
import com.jaedongchicken.ytplayer.model.YTParams;

public class LiveStreamWebViewerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate; chatView is not bound and is looked
     * up by id at the end of onCreate.
     */
    @BindView(R.id.youtube_PlayerView)
    YoutubePlayerView youtubePlayerView;
    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;
    LiveStreamingChatView chatView;
    @BindView(R.id.hasEndedLayout)
    RelativeLayout hasEndedLayout;
    @BindView(R.id.pb)
    ProgressBar mProgress;
    /**
     * Follows the latest player state and is cleared by showEndedState; the delayed check acts
     * only while it is still true.
     */
    volatile boolean isBuffering = false;
    public String streamId;
    private final String tag = getClass().getSimpleName();

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_stream_viewer);

        // Binding must follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        // The player view stays invisible until the first PLAYING state; onPause hides it again.
        youtubePlayerView.setVisibility (View.INVISIBLE);
        final Bundle bundles = getIntent().getExtras();
        streamId = bundles.getString(IntentExtras.streamingId);

        mainLayout.setAlpha(0f);

        int[] size = CommonUtils.getScreenSize(this);
        int screenHeight = size[1];
        mainLayout.getLayoutParams().height = screenHeight;

        hasEndedLayout.setVisibility(View.GONE);

        TextView mTitleTextView = findViewById(R.id.titleTextView);
        mTitleTextView.setText(AppInfo.getInstance().name + "'s Live Streaming");

        // loadVideo may call finish when no broadcast id is present, but onCreate still goes on to
        // look up the chat view.
        loadVideo();

        chatView = findViewById(R.id.chat_view);
    }

    void loadVideo() {
        // The broadcast id extra is used directly as the YouTube video key.
        String youtubeVideoKey = getIntent().getStringExtra(IntentExtras.broadcastId);

        if (youtubeVideoKey == null) {
            finish();
            return;
        }

        // Autoplay and controls are turned off, so playback begins only when the ready message
        // calls play().
        YTParams playerVars = new YTParams();
        playerVars.setRel(0);
        playerVars.setVolume(100);
        playerVars.setPlaybackQuality(PlaybackQuality.medium);
        playerVars.setAutoplay(0);
        playerVars.setControls(0);
        playerVars.setShowinfo(0);

        youtubePlayerView.initialize(youtubeVideoKey, playerVars, new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onReady() {
                // Message.obtain takes a message from the system pool; what 3 with obj true marks
                // the player as ready.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = true;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onCurrentSecond(double percentage) {
            }

            @Override
            public void onDuration(double percentage) {
            }

            @Override
            public void onPlaybackQualityChange(String errorType) {
            }

            @Override
            public void onPlaybackRateChange(String playerState) {

            }

            @Override
            public void onError(String positionIndex) {
                // Any player error closes the screen.
                finish();
            }

            @Override
            public void onApiChange(String error) {
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE playerState) {
                // The state travels as the message object and is cast back in the case 4 branch.
                Message message = Message.obtain();
                message.what = 4;
                message.obj = playerState;
                messageHandler.sendMessage(message);
            }

            @Override
            public void logs(String videoId) {
            }
        });
    }

    // 3: player ready, 4: player state changed, 88: buffering timeout check
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 88:
                    // The check is skipped when buffering has ended or the activity is already
                    // destroyed.
                    if (isBuffering && !isDestroyed()) checkLiveStatus();
                    break;
                case 3:
                    if ((boolean) msg.obj) {
                        mProgress.setVisibility(View.GONE);
                        youtubePlayerView.play();
                        fadeView(mainLayout, 1f);
                    }
                    break;
                case 4:
                    YoutubePlayerView.STATE state = (YoutubePlayerView.STATE) msg.obj;
                    // Each state message recomputes the flag, so leaving BUFFERING turns a pending
                    // case 88 into a no-op.
                    isBuffering = state == YoutubePlayerView.STATE.BUFFERING;
                    mProgress.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
                    if (isBuffering) {
                        // Any pending check is removed before a new one is posted, so repeated
                        // BUFFERING states restart the window instead of stacking checks. Example:
                        // BUFFERING at 0 s and again at 5 s gives a single check at 13 s.
                        removeMessages(88);
                        sendEmptyMessageDelayed(88, 8 * 1000); // 8 secs
                    }
                    boolean startedPlaying = state == YoutubePlayerView.STATE.PLAYING;
                    if (startedPlaying) {
                        // The player becomes visible on the first PLAYING state; chat is attached
                        // on every PLAYING state and falls back to the fixed id "219" without a
                        // streaming id.
                        youtubePlayerView.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(streamId)) {
                            chatView.attachChat("219");
                        } else {
                            chatView.attachChat(streamId);
                        }
                    }
                    if (state == YoutubePlayerView.STATE.ENDED) {
                        youtubePlayerView.pause();
                        showEndedState();
                    }
                    break;
            }
        }
    };

    /**
     * Uses the same server check as the ExoPlayer viewer, but a "live" answer calls loadVideo,
     * which initializes the player again with the broadcast id from the current intent.
     */
    public void checkLiveStatus() {
        BillionsApi.getInstance().getEndedStories(AppInfo.getId(), SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null), new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                super.onSuccess(result);

                if (result.value.get("count").getAsInt() > 0) {

                    StreamingParser streamingParser = new StreamingParser(result.value.getAsJsonArray("rows").get(0).getAsJsonObject());
                    if (streamingParser.getCurrentTransition().equalsIgnoreCase("live")) {
                        loadVideo();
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
        marginLayoutParams.setMargins(0, 0, 0, 0);
        // in reverse landscape on API 25+, shift the layout by the gap to the real display width
        if (Build.VERSION.SDK_INT > 24) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                Point realSize = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(realSize);
                int realWidth = realSize.x;
                // Example: a real width of 2220 px against a usable width of 2076 px gives a 144
                // px left margin.
                marginLayoutParams.setMargins(realWidth - screenWidth, 0, 0, 0);
            }
        }

        mainLayout.requestLayout();
    }


    @Override
    public void onDestroy() {
        // The player is torn down first; then every queued handler message, including a pending
        // case 88 check, is dropped before super.onDestroy.
        youtubePlayerView.stopLoading();
        youtubePlayerView.onDestroy();
        youtubePlayerView.destroy();
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the playback that onPause paused; the view stays hidden until the next PLAYING
        // state makes it visible.
        youtubePlayerView.play();

        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.LIVE_STREAM_VIEWER);
    }

    @Override
    public void onPause() {
        youtubePlayerView.pause();
        youtubePlayerView.setVisibility (View.INVISIBLE);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick({R.id.pb, R.id.btn_close, R.id.view_blocker})
    @Optional
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.view_blocker:
                // isShown also requires every ancestor to be visible, which is stricter than the
                // getVisibility check in the ExoPlayer viewer.
                if (mProgress.isShown() || hasEndedLayout.isShown()) return;
                if (mainLayout.getAlpha() == 0f) {
                    fadeView(mainLayout, 1f);
                } else {
                    fadeView(mainLayout, 0f);
                }
                break;
            default:
                break;
        }
        // Every click is logged except a blocker tap that returned early above.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.LIVE_STREAM_VIEWER, AnalyticsEvents.getViewLabel(v), null, null);
    }

    private void showEndedState() {
        // Pausing here also covers the path from checkLiveStatus, where no ENDED state has paused
        // the player.
        youtubePlayerView.pause();
        isBuffering = false;
        mProgress.setVisibility(View.GONE);
        chatView.setVisibility(View.GONE);
        hasEndedLayout.setAlpha(0f);
        hasEndedLayout.setVisibility(View.VISIBLE);
        fadeView(mainLayout, 1f);
        fadeView(hasEndedLayout, 1f);
    }

    private void fadeView(View view, float newAlpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), newAlpha);
        animator.setDuration(200L);
        animator.start();
    }
}
