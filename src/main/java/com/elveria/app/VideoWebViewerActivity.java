/*
 * Plays one feed's video in an embedded web player, with the activity's own play button, seek bar
 * and time labels, a floating reaction menu, timed overlay tags and Google Cast hand-off. Player
 * callbacks are turned into Messages for two Handlers: one sets the duration, readiness and play
 * state, and the other moves the seek bar, re-arms the auto-hide timer and shows or hides tags for
 * the current time in milliseconds. Tags come from the feed's JSON meta, or from the tagging
 * screen's result. Each tag gets an overlay view and a seek-bar marker, and both are keyed by the
 * tag's start_time. onResume and onPause start and stop playback, tracking and the cast listener
 * as a pair.
 */
package com.elveria.app;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.comment.CommentActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.floatingbuttonmenu.MenuItem2;
import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.VideoTag;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaedongchicken.ytplayer.YoutubePlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class VideoWebViewerActivity extends FragmentActivity implements FloatingMenuView.MenuClickListener, FloatingMenuView.MarginProvider {

    @BindView(R.id.youtube_player_view)
    YoutubePlayerView youtubePlayerView;

    @BindView(R.id.mSeekBar)
    SeekBar mSeekBar;

    @BindView(R.id.tv_time_start)
    TextView mTextStart;

    @BindView(R.id.tv_time_end)
    TextView mTextEnd;

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;

    @BindView(R.id.containerLayout)
    RelativeLayout mContainerLayout;

    @BindView(R.id.ll_tag_indicator)
    RelativeLayout mLLTagIndicator;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    @BindView(R.id.fl_container)
    FloatingMenuView mFLoatMenu;

    /**
     * Set only by state-change messages, and true only in the PLAYING state; the play button and
     * the cast start handler read it to choose between pause and play.
     */
    boolean isPlaying;

    /**
     * Stays null for previews and live-stream history, because only the menu branch in onCreate
     * creates it; onResume checks for null before using it.
     */
    BookmarkManager menuHelper;
    Activity activity;
    AnalyticTracker analytics;
    SharedPreferences preferences;
    String appId;
    ImageView bookmarkIcon;

    Feed feed;

    Runnable hideControlsRunnable;
    /**
     * Runs only the auto-hide runnable; clicks, menu taps and seek drags cancel everything on it
     * with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();
    /**
     * Parsed overlay tags; start_time and duration are compared against playback time in
     * milliseconds, and x and y are fractions of the container size.
     */
    ArrayList<VideoTag> videoTags = new ArrayList<>();
    Set<String> tagNames = new HashSet<>();

    private CastContext castContext;
    private SessionManagerListener<CastSession> castListener;
    /**
     * The active cast session, taken from the session manager in onResume or set by the start and
     * resume callbacks; onPause sets it back to null.
     */
    private CastSession castSession;
    private MediaRouteButton mediaRouteButton;

    @SuppressLint("HandlerLeak")
    private Handler playerMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                // Duration arrives in seconds and the seek bar works in milliseconds, so 212.5 s
                // gives a max of 212500 and an end label of 03:32.
                case 1: // duration load
                    double duration = (double) m.obj;
                    mSeekBar.setMax((int) (duration * 1000));
                    mTextEnd.setText(formatTime(duration * 1000d));
                    // to avoid load tag many times
                    if (seekBarAutoUpdate) {
                        loadTags();
                    }
                    break;

                // The player is set up without autoplay, so playback starts here once the player
                // reports ready, and the loading spinner is hidden.
                case 3: // ready
                    boolean isReady = (boolean) m.obj;
                    if (isReady) {
                        mProgress.setVisibility(View.GONE);
                        youtubePlayerView.play();
                    }
                    break;

                case 4: // state change
                    YoutubePlayerView.STATE playerStatus = (YoutubePlayerView.STATE) m.obj;
                    if (playerStatus == YoutubePlayerView.STATE.BUFFERING) {
                        mProgress.setVisibility(View.VISIBLE);
                    } else {
                        mProgress.setVisibility(View.GONE);
                    }
                    // Every state other than PLAYING (paused, buffering, ended) shows the play
                    // icon, so the button always offers the opposite action.
                    isPlaying = playerStatus == YoutubePlayerView.STATE.PLAYING;
                    if (isPlaying) {
                        youtubePlayerView.setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.btn_play)).setImageResource(R.drawable.button_pause);
                    } else {
                        ((ImageView) findViewById(R.id.btn_play)).setImageResource(R.drawable.button_play);
                    }
                    // When playback ends, the player rewinds to zero and pauses instead of staying
                    // on the last frame, and the controls come back.
                    if (playerStatus == YoutubePlayerView.STATE.ENDED) {
                        youtubePlayerView.seekToMillis(0d);
                        youtubePlayerView.pause();
                        setControlsVisible(true);
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler progressMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0: // second
                    double second = (double) m.obj;
                    // Progress is not written while the user holds the seek bar, so the thumb does
                    // not jump back under the finger.
                    if (!mSeekBar.isPressed()) {
                        mTextStart.setText(formatTime(second * 1000d));
                        try {
                            mSeekBar.setProgress((int) (second * 1000));
                        } catch (Exception e) {
                        }
                    }
                    // The hide timer is armed only when the controls are fully opaque and no timer
                    // is pending; clearing hideControlsRunnable elsewhere lets the next tick arm a
                    // new 2-second timer.
                    if (mainLayout.getAlpha() == 1f && hideControlsRunnable == null) {
                        hideControlsRunnable = new Runnable() {
                            @Override
                            public void run() {
                                setControlsVisible(false);
                            }
                        };
                        handler.postDelayed(hideControlsRunnable, 2000);
                    }
                    // Seconds are converted to milliseconds to match the tag units, so 12.34 s
                    // checks tags against 12340.
                    long time = (long) (second * 1000d);
                    updateTags(time);
                    break;
            }
        }
    };

    boolean seekBarAutoUpdate = true;
    HashMap<String, MenuItem2> reactionButtons = new HashMap<>();
    Context appContext;
    MenuItem2[] menuItems;
    String[] menuKeys;
    boolean isLiveStreamHistory;

    @TargetApi(19)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is in front, so it does not dim during playback.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_web_viewer);

        ButterKnife.bind(this);

        analytics = AnalyticTracker.newInstance(VideoWebViewerActivity.this.getApplicationContext());

        feed = getIntent().getParcelableExtra("feed");

        appId = AppInfo.getId();
        preferences = SharedPrefs.getPreferences();

        activity = VideoWebViewerActivity.this;
        appContext = getApplicationContext();

        // A live-stream history entry plays a streaming id instead of the feed's own video, and it
        // turns off the menu, tags, casting and tracking that rely on the feed.
        isLiveStreamHistory = getIntent().getBooleanExtra("is_live_stream_history", false);

        // The floating menu exists only when the screen is neither a preview nor a history entry,
        // and the bookmark manager is created after setupMenu so it can reach the bookmark item.
        if (!isLiveStreamHistory && !getIntent().getBooleanExtra("is_preview", false)) {
            setupMenu();
            menuHelper = new BookmarkManager(activity, mFLoatMenu, preferences);
            menuHelper.loadState(feed.id);
            // For this orientation value the menu is rebuilt and its items added again; setupMenu
            // reuses the same map keys, so no item is duplicated.
            if (getResources().getConfiguration().orientation == 2) {
                mFLoatMenu.rebuildLayout();
                setupMenu();
            }
        } else {
            mFLoatMenu.invalidate();
            mFLoatMenu.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("is_preview", false)) {
            findViewById(R.id.ll_buttons_bar).setVisibility(View.GONE);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, so the label follows both playback updates and
                // drags; a user drag also cancels the pending auto-hide.
                mTextStart.setText(formatTime(progress));
                if (fromUser) {
                    handler.removeCallbacksAndMessages(null);
                    hideControlsRunnable = null;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks in seconds: progress 65432 ms seeks to 65.432 s.
                youtubePlayerView.seekToMillis(seekBar.getProgress() / 1000d);
                updateTags(Long.valueOf(seekBar.getProgress()));
            }
        });

        // The video source is chosen in this order: an explicit yt_url extra, then the live
        // streaming id for history entries, then the feed's video id.
        String ytUrl = getIntent().getStringExtra("yt_url");
        if (ytUrl != null) {
            loadVideo(ytUrl);
        } else {
            loadVideo(isLiveStreamHistory ? getIntent().getStringExtra("live_streaming_id") : feed.youtube);
        }

        // Casting is set up only when a direct video URL exists outside history mode; onResume and
        // onPause use the same hasVideo check, so castContext is always set when they use it.
        if (hasVideo()) {
            castListener = createCastListener();
            mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

            castContext = CastContext.getSharedInstance(this);
        }
    }

    private void loadVideo(String videoId) {
        com.jaedongchicken.ytplayer.model.YTParams playerParams = new com.jaedongchicken.ytplayer.model.YTParams();
        // The player's own controls, related videos and info are switched off, because this
        // activity draws its own play button and seek bar.
        playerParams.setRel(0);
        playerParams.setVolume(100);
        playerParams.setPlaybackQuality(com.jaedongchicken.ytplayer.model.PlaybackQuality.small);
        playerParams.setAutoplay(0);
        playerParams.setControls(0);
        playerParams.setShowinfo(0);
        // Each callback only wraps its value in a Message: code 0 (current second) goes to the
        // progress handler, and codes 1, 3 and 4 (duration, ready, state) go to the player
        // handler.
        YoutubePlayerView.YouTubeListener playerListener = new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onCurrentSecond(double second) {
                Message m = Message.obtain();
                m.what = 0;
                m.obj = second;
                progressMessageHandler.sendMessage(m);
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE playerStatus) {
                Message m = Message.obtain();
                m.what = 4;
                m.obj = playerStatus;
                playerMessageHandler.sendMessage(m);
            }

            @Override
            public void onReady() {
                Message m = Message.obtain();
                m.what = 3;
                m.obj = true;
                playerMessageHandler.sendMessage(m);
            }

            @Override
            public void onPlaybackQualityChange(String value) {

            }

            @Override
            public void onPlaybackRateChange(String value) {

            }

            @Override
            public void onError(String error) {

                // If the web player fails and the feed has a direct video URL, the same feed opens
                // in the other video viewer; otherwise the user is told the video was not found.
                // The activity finishes in both cases.
                if (!isLiveStreamHistory && !android.text.TextUtils.isEmpty(feed.video)) {
                    showToast("Loading takes longer than expected,\nplease wait");
                    Intent intent = new Intent(activity, VideoViewerActivity.class);
                    intent.setData(Uri.parse(feed.video));
                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    intent.putExtra("feed", feed);
                    VideoWebViewerActivity.this.startActivity(intent);
                    VideoWebViewerActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.stay);
                } else {
                    showToast("Video not found");
                }
                VideoWebViewerActivity.this.finish();
            }

            @Override
            public void onApiChange(String value) {

            }

            @Override
            public void logs(String value) {

            }

            @Override
            public void onDuration(double duration) {
                Message m = Message.obtain();
                m.what = 1;
                m.obj = duration;
                playerMessageHandler.sendMessage(m);
            }
        };
        // A value starting with "http" is passed as a full URL, and any other value is treated as
        // a video id.
        if (videoId.startsWith("http")) {
            youtubePlayerView.initializeWithCustomURL(videoId, playerParams, playerListener);
        } else {
            youtubePlayerView.initialize(videoId, playerParams, playerListener);
        }
    }

    /**
     * Parses feed.meta as a JSON list of tags and builds their views. A parse failure or a null
     * result keeps the current list, and nothing is built for an empty list. History entries skip
     * all of this and leave seekBarAutoUpdate true.
     */
    void loadTags() {
        if (!isLiveStreamHistory) {
            if (feed.meta != null) {
                try {
                    ArrayList<VideoTag> parsed = new Gson().fromJson(feed.meta, new TypeToken<ArrayList<VideoTag>>() {
                    }.getType());
                    if (parsed != null) {
                        videoTags = parsed;
                    }
                } catch (Exception e) {
                }
            }
            if (feed.meta != null && videoTags != null && videoTags.size() != 0) {
                refreshTags();
            }
            seekBarAutoUpdate = false;
        }
    }

    @Override
    public void onDestroy() {
        // The player is stopped before it is destroyed, and pending player messages are removed so
        // no late message touches views after the activity is gone.
        youtubePlayerView.stopLoading();
        youtubePlayerView.onDestroy();
        youtubePlayerView.destroy();
        playerMessageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause hides the player, and the state handler shows it again once it reports PLAYING.
        youtubePlayerView.play();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SCREEN_VIDEO_WEB_VIEWER);
        if (!isLiveStreamHistory) {
            analytics.startTracking(AnalyticTracker.playVideoType, feed.id);
            if (menuHelper != null) {
                menuHelper.loadState(feed.id);
            }
        }
        if (hasVideo()) {
            // The listener is registered only while the activity is resumed, and an existing
            // session is picked up so a cast started elsewhere is still followed.
            castContext.getSessionManager().addSessionManagerListener(castListener, CastSession.class);
            if (castSession == null) {
                castSession = castContext.getSessionManager().getCurrentCastSession();
            }
        }
    }

    @Override
    public void onPause() {
        youtubePlayerView.pause();
        youtubePlayerView.setVisibility(View.INVISIBLE);
        // Paired with startTracking in onResume; for history entries tracking was never started,
        // yet endTracking is still called.
        analytics.endTracking();
        if (hasVideo()) {
            castContext.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
            castSession = null;
        }
        super.onPause();
    }

    @OnClick({R.id.btn_close, R.id.btn_play, R.id.containerLayout})
    @Optional
    public void onClick(View v) {
        handler.removeCallbacksAndMessages(null);
        hideControlsRunnable = null;
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;

            case R.id.btn_play:
                setControlsVisible(true);
                if (isPlaying) {
                    youtubePlayerView.pause();
                } else {
                    youtubePlayerView.play();
                }
                break;

            // A tap on the video area calls setControlsVisible(false), which shows the controls
            // when they are hidden and hides them when they are shown.
            case R.id.containerLayout:
                setControlsVisible(false);
                break;
        }

        // Sent for every handled click, with a label taken from the clicked view.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_VIDEO_WEB_VIEWER, AnalyticsEvents.getViewLabel(v), null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3715 is the request code onMenuClick uses for the tagging screen. Its result replaces
        // feed.meta, a null parse gives an empty list, a parse failure keeps the old list, and the
        // views are rebuilt in every case.
        if (resultCode == RESULT_OK && 3715 == requestCode) {
            feed.meta = data.getStringExtra("EXTRA_VIDEO_META");
            try {
                ArrayList<VideoTag> parsed = new Gson().fromJson(feed.meta, new TypeToken<ArrayList<VideoTag>>() {
                }.getType());
                videoTags = parsed != null ? parsed : new ArrayList<VideoTag>();
            } catch (Exception e) {
            }
            refreshTags();
        } else if (requestCode == 1256 && resultCode == RESULT_OK) {
            Intent intentBroadcast = new Intent("NOTIFY_LOGIN");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
        }
    }

    private void setControlsVisible(boolean visible) {
        // An expanded menu is collapsed before the controls fade, so it does not stay open while
        // invisible.
        if (!visible && mFLoatMenu.isExpanded()) {
            mFLoatMenu.performMainClick();
        }
        // Acts as a toggle when asked to hide: with the controls at alpha 0, both true and false
        // give 1, and with them at 1, false gives 0 and true gives 1.
        float alpha = mainLayout.getAlpha() == 0f || visible ? 1f : 0f;
        fadeView(mainLayout, alpha);
        fadeView(mFLoatMenu, alpha);
        // Controls are disabled while faded out, so invisible buttons and the seek bar cannot be
        // touched.
        mSeekBar.setEnabled(alpha == 1f);
        findViewById(R.id.btn_close).setEnabled(alpha == 1f);
        findViewById(R.id.btn_create_tag).setEnabled(alpha == 1f);
    }

    private void showToast(String text) {
        CommonUtils.showToast(getApplicationContext(), text);
    }

    private void fadeView(View view, float alpha) {
        // Starts from the view's current alpha, so a fade that interrupts another one carries on
        // from where that one stopped.
        ObjectAnimator fader = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);
        fader.setDuration(200);
        fader.start();
    }

    public String formatTime(Number number) {
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        // the value is an elapsed time, so it must not be shifted by the device time zone
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only minutes and seconds are shown, and fractional milliseconds are cut off by intValue:
        // 75000.9 gives 01:15.
        return df.format(new Date(number.intValue()));
    }

    /**
     * Shows a tag while time lies in [start_time, start_time + duration] and hides it outside.
     * Alpha checks avoid restarting animations, and tags with no view yet are skipped.
     */
    void updateTags(Long time) {
        for (final VideoTag tag : videoTags) {
            // Views are found by start_time, so two tags with the same start_time both resolve to
            // the first view added with it.
            final View tagView = mContainerLayout.findViewWithTag(tag.start_time);
            if (tagView == null) {
                continue;
            }
            // With start_time 5000 and duration 3000, time 6000 shows a hidden view, 9000 hides a
            // shown one, and 4000 hides it again after a backward seek; the alpha checks stop a
            // running animation from restarting.
            if (time >= tag.start_time && time <= tag.start_time + tag.duration && tagView.getAlpha() == 0f) {
                animateTag(tagView, true, Long.valueOf(0));
            } else if (time > tag.start_time + tag.duration && tagView.getAlpha() == 1f) {
                animateTag(tagView, false, Long.valueOf(0));
            } else if (time < tag.start_time && tagView.getAlpha() == 1f) {
                animateTag(tagView, false, Long.valueOf(0));
            }
        }
    }

    /**
     * Builds the overlay view and the seek-bar marker for one tag, and sets up how the view opens
     * its link. The view starts hidden and not clickable, and updateTags decides when to show it.
     */
    private void addTagView(final int index) {

        final VideoTag tag = videoTags.get(index);
        View tagView = View.inflate(this, R.layout.image_tag, null);
        // The start_time tag is the key that updateTags uses to find this view.
        tagView.setTag(tag.start_time);

        String title;
        title = tag.title;
        ((TextView) tagView.findViewById(R.id.tv_meta_title)).setText(title);

        // Tags of type "wa" get the messaging icon, and every other type, null included, gets the
        // web icon.
        if (videoTags.get(index).type != null && videoTags.get(index).type.equals("wa")) {
            ((ImageView) tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_whatsapp);
        } else {
            ((ImageView) tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_web);
        }

        tagView.setAlpha(0f);
        tagView.setClickable(false);

        mContainerLayout.addView(tagView);
        tagView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldleft, int oldtop, int oldright, int oldbottom) {

                // The tag is centred on its fractional position and then kept inside the
                // container. With a width of 1000, x of 0.95 and a view width of 200, newX is 950
                // − 100 = 850, and since 850 + 200 overflows it becomes 800.
                float newX = mContainerLayout.getWidth() * videoTags.get(index).x;
                newX = newX - v.getWidth() / 2;
                if (newX + v.getWidth() > mContainerLayout.getWidth()) {
                    newX = mContainerLayout.getWidth() - v.getWidth();
                } else if (newX <= 0) {
                    newX = 0;
                }

                float newY = mContainerLayout.getHeight() * videoTags.get(index).y;
                newY = newY - v.getHeight() / 2;
                if (newY + v.getHeight() > mContainerLayout.getHeight()) {
                    newY = mContainerLayout.getHeight() - v.getHeight();
                } else if (newY <= 0) {
                    newY = 0;
                }

                v.setX(newX);
                v.setY(newY);

                // A view still hidden after layout is checked against the current seek position,
                // so a tag that should already be showing appears without waiting for the next
                // progress tick.
                if (v.getAlpha() == 0f) {
                    long time = mSeekBar.getProgress();
                    updateTags(Long.valueOf(time));
                } else {
                    v.animate().scaleX(1).scaleY(1).setDuration(100).setStartDelay(0);
                }
            }
        });

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps on a tag that is not fully visible, or is still fading, are ignored.
                if (v.getAlpha() < 1) return;

                youtubePlayerView.pause();

                // For "wa" tags, tag.link is a key into the app's JSON meta, and its value is the
                // phone number. An empty meta or a missing key shows "No number found" and opens
                // nothing.
                if (tag.type != null && tag.type.equals("wa")) {
                    String number;
                    AppInfo appInfo = AppInfo.getInstance();
                    Gson gson = new Gson();
                    JsonObject json = null;
                    if (TextUtils.isEmpty(appInfo.meta)) {
                        json = null;
                    } else {
                        json = gson.fromJson(appInfo.meta, JsonObject.class);
                    }
                    if (json != null) {
                        number = json.has(tag.link) ? json.get(tag.link).getAsString() : null;
                    } else {
                        number = null;
                    }

                    if (number == null) {
                        CommonUtils.showToast(v.getContext(), "No number found");
                        return;
                    }

                    // A leading "+" is dropped and separators are stripped, so "+123" is sent as
                    // "123" in the jid.
                    number = number.startsWith("+") ? number.substring(1) : number;

                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                        intent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");//phone number without "+" prefix
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.whatsapp"));
                            v.getContext().startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.whatsapp")));
                        }
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse(tag.link.startsWith("http://") || tag.link.startsWith("https://") ? tag.link
                                    : "http://" + tag.link));
                    v.getContext().startActivity(intent);
                }

                // The tapped tag, serialized to JSON, is sent with the event for this feed;
                // history entries send nothing.
                if (!isLiveStreamHistory) {
                    BillionsApplication.getInstance()
                            .sendEvent(AnalyticsEvents.storyScreen(feed.id), AnalyticsEvents.tagEvent(feed.id),
                                    new Gson().toJson(videoTags.get(index), VideoTag.class), null);
                }
            }
        });

        // Each marker is a 2×7 dp green bar on the seek-bar indicator row, keyed by the same
        // start_time as its overlay view.
        int indicatorWidth = (int) CommonUtils.dpToPx(2, this);
        int indicatorHeight = (int) CommonUtils.dpToPx(7, this);

        View tagIndicator = new View(this);
        tagIndicator.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, indicatorHeight));
        tagIndicator.setBackgroundColor(getResources().getColor(R.color.green_88CAA7));
        tagIndicator.setTag(videoTags.get(index).start_time);
        mLLTagIndicator.addView(tagIndicator);

        tagIndicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldleft, int oldtop, int oldright, int oldbottom) {

                // The marker is placed along the track without padding. With a track width of 500,
                // start_time 30000 and a max of 120000, x is 125 plus the left padding minus 2,
                // which centres the 2 dp bar.
                int width = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
                float startPosition = mSeekBar.getPaddingLeft() - 2;  // start of the seek bar track

                float x = (float) (width * videoTags.get(index).start_time) / mSeekBar.getMax() + startPosition;
                v.setX(x);
            }
        });
    }

    /**
     * Clears the old overlay views and markers together, then adds one of each per tag in list
     * order. The index given to addTagView is read again later by the layout and click listeners,
     * so the list must not be reordered while the views exist.
     */
    private void refreshTags() {
        if (mContainerLayout.getChildCount() > 0) {
            mContainerLayout.removeAllViews();
            mLLTagIndicator.removeAllViews();
        }
        for (int i = 0; i < videoTags.size(); i++) {
            addTagView(i);
        }
    }

    private void animateTag(final View view, boolean visible, Long startDelay) {

        // Showing starts from 0.9 scale and grows to 1, and hiding shrinks to 0.9 as the view
        // fades. The view is clickable only while it is being shown.
        final float newAlpha = visible ? 1.0f : 0f;
        final float newScaleX = newAlpha == 1f ? 1f : 0.9f;
        final float newScaleY = newAlpha == 1f ? 1f : 0.9f;
        view.setScaleX(newAlpha == 1f ? 0.9f : 1);
        view.setScaleY(newAlpha == 1f ? 0.9f : 1);
        view.setClickable(visible ? true : false);
        view.animate().alpha(newAlpha).scaleX(newScaleX).scaleY(newScaleY).setStartDelay(startDelay == null ? 0 : startDelay).setDuration(100).start();
    }

    private boolean hasVideo() {
        // True only outside history mode when the feed has a non-empty direct video URL; this is
        // the same rule the error fallback uses.
        return !isLiveStreamHistory && !android.text.TextUtils.isEmpty(feed.video);
    }

    /**
     * Each callback forwards to a named handler. Only start, resume and end change castSession,
     * and the other handlers are empty.
     */
    private SessionManagerListener<CastSession> createCastListener() {
        return new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                handleSessionEnded(session, error);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                handleSessionResumed(session, wasSuspended);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                handleSessionResumeFailed(session, error);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                handleSessionStarted(session, sessionId);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                handleSessionStartFailed(session, error);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                handleSessionStarting(session);
            }

            @Override
            public void onSessionEnding(CastSession session) {
                handleSessionEnding(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                handleSessionResuming(session, sessionId);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                handleSessionSuspended(session, reason);
            }

            public void handleSessionStarting(CastSession session) {
            }

            public void handleSessionStarted(CastSession session, String sessionId) {
                // When a session starts, the feed's direct video URL is loaded on the receiver as
                // buffered MP4, with the feed title, the app name and the first content item's
                // image as thumbnail.
                castSession = session;

                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                movieMetadata.putString(MediaMetadata.KEY_TITLE, feed.title);
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, AppInfo.getInstance().name);
                Uri thumb = Uri.parse(feed.contentArray.get(0).imagePath);
                if (thumb != null) {
                    movieMetadata.addImage(new WebImage(thumb));
                }
                MediaInfo mediaInfo = new MediaInfo.Builder(feed.video)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(movieMetadata)
                        .build();
                castSession.getRemoteMediaClient().load(mediaInfo);
                // Local playback is paused, so the video does not play on the phone and the
                // receiver at once.
                if (isPlaying) {
                    youtubePlayerView.pause();
                }
            }

            public void handleSessionStartFailed(CastSession session, int error) {
            }

            public void handleSessionEnding(CastSession session) {
            }

            public void handleSessionEnded(CastSession session, int error) {
                // castSession is cleared only when the session that ended is the tracked one, so
                // an older session ending does not drop a newer one.
                if (castSession == session) {
                    castSession = null;
                }
            }

            public void handleSessionResuming(CastSession session, String sessionId) {
            }

            public void handleSessionResumeFailed(CastSession session, int error) {
            }

            public void handleSessionSuspended(CastSession session, int reason) {
            }

            public void handleSessionResumed(CastSession session, boolean wasSuspended) {
                castSession = session;
            }
        };
    }

    private void setupMenu() {
        // Comment and share are left out of previews, comment also when the feed disables
        // comments, and tag is added only for publishers; bookmark is always added.
        if (!feed.disable_comments && !getIntent().getBooleanExtra("is_preview", false)) {
            reactionButtons.put("COMMENT", new MenuItem2(R.drawable.ic_reaction_comment));
        }
        if (!getIntent().getBooleanExtra("is_preview", false)) {
            reactionButtons.put("SHARE", new MenuItem2(R.drawable.ic_reaction_share));
        }
        if (FeatureFlags.isPublisher) {
            reactionButtons.put("TAG", new MenuItem2(R.drawable.icon_tag));
        }
        reactionButtons.put("BOOKMARK", new MenuItem2(R.drawable.ic_btn_bookmark));
        // Both arrays are filled from the same unchanged HashMap, so menuItems[i] and menuKeys[i]
        // belong to the same entry. Their order follows the map, not the order the items were
        // added.
        menuItems = new MenuItem2[reactionButtons.size()];
        menuKeys = new String[reactionButtons.size()];
        reactionButtons.values().toArray(menuItems);
        reactionButtons.keySet().toArray(menuKeys);
        mFLoatMenu.addMenuItems(menuItems, menuKeys);
        mFLoatMenu.setClickListener(this);

        // The menu gives each item a view tag equal to its key, and that lets the bookmark and tag
        // icons be found here.
        bookmarkIcon = ((ImageView) mFLoatMenu.findViewWithTag("BOOKMARK"));

        if (FeatureFlags.isPublisher) {
            ((ImageView) mFLoatMenu.findViewWithTag("TAG")).setColorFilter(Color.argb(255, 255, 255, 255));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On each orientation change the menu is rebuilt, its items added again, and a new
        // bookmark manager reloads the saved state, so the new layout shows the current bookmark.
        if (!isLiveStreamHistory) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mFLoatMenu.rebuildLayout();
                setupMenu();
                menuHelper = new BookmarkManager(activity, mFLoatMenu, preferences);
                menuHelper.loadState(feed.id);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFLoatMenu.rebuildLayout();
                setupMenu();
                menuHelper = new BookmarkManager(activity, mFLoatMenu, preferences);
                menuHelper.loadState(feed.id);
            }
        }
    }

    @Override
    public int getRightMarginDp() {
        return 16;
    }

    @Override
    public int getBottomMarginDp() {
        return 16;
    }

    @Optional
    @Override
    public void onMenuClick(int id) {
        handler.removeCallbacksAndMessages(null);
        hideControlsRunnable = null;

        // id indexes menuItems, and the action is chosen by the item's icon resource, not by its
        // key. Every action except bookmark collapses the menu first.
        MenuItem2 menuItem = menuItems[id];
        if (menuItem.iconResId == R.drawable.ic_reaction_share) {
            mFLoatMenu.performMainClick();
            ErrorHandler.shareFeed(activity, feed, null);
        } else if (menuItem.iconResId == R.drawable.ic_reaction_comment) {
            mFLoatMenu.performMainClick();
            Intent commentIntent = new Intent(appContext, CommentActivity.class);
            commentIntent.putExtra("feed", feed);
            startActivity(commentIntent);
        } else if (menuItem.iconResId == R.drawable.icon_tag) {
            mFLoatMenu.performMainClick();
            youtubePlayerView.pause();
            Intent createTagIntent = new Intent(this, VideoTaggingActivity.class);
            createTagIntent.putExtra("youtube", feed.youtube);
            createTagIntent.putExtra("EXTRA_STORY_ID", feed.id);
            createTagIntent.putExtra("EXTRA_VIDEO_META", feed.meta);
            createTagIntent.putExtra("EXTRA_DIRECT_UPDATE", true);
            // The result comes back to onActivityResult under this request code, carrying the
            // updated tag meta.
            startActivityForResult(createTagIntent, 3715);
        } else if (menuItem.iconResId == R.drawable.ic_btn_bookmark) {
            // The main menu icon is refreshed so it shows the new bookmark state.
            menuHelper.toggleBookmark(feed.id);
            mFLoatMenu.updateMainIcon();
        }
    }
}
