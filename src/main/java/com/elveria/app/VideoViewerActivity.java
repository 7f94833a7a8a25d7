/*
 * Plays a feed's video full screen through ExoPlayerController, with fading controls, a seek bar,
 * timed overlay tags and a floating action menu, and hands playback to a Cast device when a
 * session starts. onCreate binds the views, reads the Feed from the intent and wires the player
 * listeners. The progress listener drives the seek bar, the time labels, the one-time parse of tag
 * JSON from feed.meta and the auto-hide of the controls. Tags live in the tags list and are
 * matched to their overlay and seek-bar marker views by start_time. Lifecycle methods prepare and
 * release the player and add or remove the Cast listener, and the SDK level decides whether
 * onStart/onStop or onResume/onPause does the player work.
 */
package com.elveria.app;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.elveria.app.util.ExoPlayerController;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.elveria.app.view.floatingbuttonmenu.MenuItem2;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.VideoTag;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serves as the click listener for the bound buttons and as the floating menu's click listener,
 * and gives the menu its margins.
 */
public class VideoViewerActivity extends FragmentActivity
        implements View.OnClickListener , FloatingMenuView.MenuClickListener , FloatingMenuView.MarginProvider {
    @BindView(R.id.root)
    RelativeLayout mainLayout;

    @BindView(R.id.simple_video)
    SimpleExoPlayerView simpleExoPlayerView;

    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.status_bar)
    FloatingMenuView mFLoatMenu;

    @BindView(R.id.textStart)
    TextView mTextStart;

    @BindView(R.id.textEnd)
    TextView mTextEnd;

    @BindView(R.id.llTagIndicator)
    RelativeLayout mLLTagIndicator;

    @BindView(R.id.mediaContainerLayout)
    RelativeLayout mContainerLayout;

    @BindView(R.id.pb_video)
    ProgressBar mProgress;

    /**
     * Cast state exists only when the feed has a video. castContext and castListener stay null
     * otherwise, so every use is guarded by hasVideo().
     */
    private CastContext castContext;
    /**
     * Current Cast session. It is fetched in onResume, set by the listener's started and resumed
     * callbacks, and cleared in onPause or when that same session ends.
     */
    private CastSession castSession;
    private SessionManagerListener<CastSession> castListener;
    private MediaRouteButton mediaRouteButton;

    /**
     * Owns the player. It is created once in onCreate, released by pausePlayer and prepared again
     * by startPlayer.
     */
    ExoPlayerController playerController;

    Feed feed;
    /**
     * Loads and toggles the bookmark state for feed.id on the floating menu. It is replaced
     * whenever the menu is rebuilt on rotation.
     */
    BookmarkManager menuHelper;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_viewer);

        ButterKnife.bind(this);
        userId = AppInfo.getId();

        analytics = AnalyticTracker.newInstance(getApplicationContext());

        // Later code reads feed fields such as id, meta and video directly, so the intent is
        // expected to carry this parcelable.
        feed = getIntent().getParcelableExtra( "feed" );

        preferences = SharedPrefs.getPreferences();
        activity = this;
        context = getApplicationContext();

        setupMenu();

        menuHelper = new BookmarkManager(activity , mFLoatMenu , preferences );
        menuHelper.loadState(feed.id);
        // An activity started in landscape has its menu laid out again and its items re-added.
        // These are the same steps onConfigurationChanged runs on a later rotation.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFLoatMenu.rebuildLayout();
            setupMenu();
        }

        // Preview mode hides the button bar here and the floating menu at the end of onCreate.
        if(getIntent().getBooleanExtra("is_preview" , false)) {
            findViewById(R.id.ll_buttons_bar).setVisibility(View.GONE);
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The elapsed label follows both user drags and progress pushed by the player
                // listener.
                mTextStart.setText(formatTime(progress));

                // During a drag the pending auto-hide is cancelled so the controls stay up. The
                // progress listener can schedule a new one once hideControlsTask is null again.
                if (fromUser) {
                    handler.removeCallbacksAndMessages(null);
                    hideControlsTask = null;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking waits for the finger to lift, so one drag issues a single seek. Tag
                // overlays are updated at once instead of on the next progress tick.
                if (playerController != null) {
                    playerController.seekTo(seekBar.getProgress());
                }

                updateTagVisibility((long) seekBar.getProgress());
            }
        });

        simpleExoPlayerView.getVideoSurfaceView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Sizes the media container to the video surface, so the fractional x and y of
                // each tag map onto the visible picture. The layout request is posted because this
                // callback runs inside a layout pass.
                mContainerLayout.getLayoutParams().width = v.getMeasuredWidth();
                mContainerLayout.getLayoutParams().height = v.getMeasuredHeight();
                mContainerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mContainerLayout.requestLayout();
                    }
                });
            }
        });

        // The controller takes the media to play from this activity's intent.
        playerController = new ExoPlayerController(this, getIntent(), simpleExoPlayerView);
        playerController.configureView(false, false);
        playerController.setStateListener(new ExoPlayerController.OnPlayerStateListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // On STATE_ENDED the controls are shown and the button flips to play. onClick then
                // restarts from 0, because isEnded() is true.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    setControlsVisible(true);
                    ((ImageView) findViewById(R.id.btn_play)).setImageResource(R.drawable.button_play);
                }else if(ExoPlayer.STATE_READY == playbackState ) {
                    mProgress.setVisibility(View.GONE);
                    if(playerController.isPlaying()){
                        ((ImageView) findViewById(R.id.btn_play)).setImageResource(R.drawable.button_pause);
                    }
                }else {
                    // idle or buffering
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
        playerController.setProgressListener(new ExoPlayerController.PositionListener() {
            @Override
            public void onProgress(Long position, Long duration) {
                // The max is set before loadTagsFromMeta runs. The seek-bar markers that it
                // creates compute their x from getMax(), so they need the real duration.
                mSeekBar.setMax(duration.intValue());
                mTextEnd.setText(formatTime(duration));

                // metaPending is true only until the first progress callback, so tags are parsed
                // once here and otherwise only reloaded from onActivityResult.
                if(metaPending){
                    loadTagsFromMeta();
                }

                // While the user holds the thumb, player updates must not move it out from under
                // the finger.
                if (!mSeekBar.isPressed()) {
                    mSeekBar.setProgress((int) position.intValue());
                }

                // Schedules one hide 2000 ms after the controls become fully visible. The field is
                // not set back to null when the task runs, so the next auto-hide is only scheduled
                // after a click, a menu click or a drag clears it.
                if (mainLayout.getAlpha() == 1 && hideControlsTask == null) {
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            setControlsVisible(false);
                        }
                    };
                    handler.postDelayed(hideControlsTask, 2000);
                }

                updateTagVisibility(position);
            }
        });

        // Any playback error ends the viewer after showing its message.
        playerController.setErrorListener(new ExoPlayerController.PlaybackErrorListener() {
            @Override
            public void onError(String message) {
                showToast(message);
                finish();
            }
        });

        // Cast setup happens only for a feed with a video URL. onResume and onPause rely on the
        // same check before touching castContext.
        if(hasVideo()){
            castListener = createCastListener();

            mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    mediaRouteButton);
            castContext = CastContext.getSharedInstance(this);
        }

        if( getIntent().getBooleanExtra("is_preview"  , false) ) {
            mFLoatMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Parses feed.meta as a JSON array of VideoTag into tags and rebuilds the tag views when the
     * result is non-empty.
     */
    void loadTagsFromMeta(){
        if( feed.meta != null) {
            try {
                Gson builder = new Gson();
                // A parse failure, or a null result, leaves the previous tags list in place.
                ArrayList<VideoTag> parsed = builder.fromJson(feed.meta, new TypeToken<ArrayList<VideoTag>>() {
                }.getType());
                if (parsed != null) {
                    tags = parsed;
                }
            } catch (Exception e) {
            }
        }
        // An empty or missing list leaves existing overlay views untouched. onActivityResult calls
        // rebuildTagViews itself so they are cleared in that case.
        if(feed.meta != null && tags != null && tags.size() != 0 ) {
            rebuildTagViews();
        }
        // This is cleared even when parsing failed, so the progress listener does not retry.
        metaPending = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releases the current player, disables seeking and hands the new intent to the controller
        // as its media source.
        pausePlayer();
        playerController.setSeekable(false);
        playerController.setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pausePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From SDK 24, playback starts in onStart and stops in onStop, so it continues while the
        // activity is visible but paused, as in multi-window. Older versions use onResume and
        // onPause instead.
        if (Util.SDK_INT > 23) {
            startPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On newer SDKs this also prepares the player when the view currently has none attached.
        if (Util.SDK_INT <= 23 || simpleExoPlayerView.getPlayer() == null) {
            startPlayer();
        }

        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.VIDEO_VIEWER);
        // Paired with endTracking in onPause, so each visible stretch is tracked once for feed.id.
        analytics.startTracking(AnalyticTracker.playVideoType , feed.id);

        if(hasVideo()){
            // The listener is added on every resume and removed in onPause. Any session already
            // running is picked up, since the started callback will not fire for it.
            castContext.getSessionManager().addSessionManagerListener(
                    castListener, CastSession.class);
            if (castSession == null) {
                castSession = castContext.getSessionManager()
                        .getCurrentCastSession();
            }
        }
        // Bookmark state is reloaded on every resume, so a change made on another screen shows
        // here.
        menuHelper.loadState(feed.id);
    }

    @Override
    public void onPause() {
        if (Util.SDK_INT <= 23) {
            pausePlayer();
        }
        analytics.endTracking();

        if(hasVideo()){
            // castSession is dropped as well, so onResume fetches whichever session is current
            // then.
            castContext.getSessionManager().removeSessionManagerListener(
                    castListener, CastSession.class);
            castSession=null;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            pausePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. An empty array, as when the request is cancelled,
        // counts as denied and closes the viewer.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlayer();
        } else {
            CommonUtils.showToast(this, R.string.storage_permission_denied);
            finish();
        }
    }

    @OnClick({R.id.btn_close, R.id.btn_play, R.id.root})
    @Override
    public void onClick(View v) {
        // Every click cancels the pending auto-hide, so controls the user touches do not vanish
        // mid-use.
        handler.removeCallbacksAndMessages(null);
        hideControlsTask = null;

        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;

            case R.id.btn_play:
                // Play and pause force the controls visible. An ended video is rewound to 0 before
                // play, so pressing play after the end restarts it.
                setControlsVisible(true);
                if (playerController != null) {
                    if (playerController.isPlaying()) {
                        playerController.pause();
                        ((ImageView) v).setImageResource(R.drawable.button_play);
                    } else {
                        if (playerController.isEnded()) {
                            playerController.seekTo(0);
                        }
                        playerController.play();
                        ((ImageView) v).setImageResource(R.drawable.button_pause);
                    }
                }
                break;

            case R.id.root:
                // With the controls hidden, the root's alpha is 0, so setControlsVisible(false)
                // shows them instead. A tap on the root therefore toggles.
                setControlsVisible(false);
                break;
        }

        // Sends one analytics event per click, labelled from the clicked view, including for
        // close.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.VIDEO_VIEWER, AnalyticsEvents.getViewLabel(v) , null ,null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3715 is the request code onMenuClick uses for VideoTaggingActivity. Its result replaces
        // feed.meta and the tags are reloaded from it.
        if (resultCode == RESULT_OK && requestCode == 3715){
            feed.meta = data.getStringExtra("EXTRA_VIDEO_META");
            loadTagsFromMeta();
            // This call runs even when the new list is empty, so old overlays and markers are
            // cleared. loadTagsFromMeta alone would not clear them.
            rebuildTagViews();
        } else if (requestCode == 1256 && resultCode == RESULT_OK){
            // notify login
            Intent receiverMessageIntent = new Intent("NOTIFY_LOGIN");
            // With a successful result for request 1256, a local NOTIFY_LOGIN broadcast goes to
            // any receivers registered in this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(receiverMessageIntent);
        }
    }

    /**
     * Releases the controller's player instead of only pausing it. startPlayer prepares it again.
     */
    public void pausePlayer() {
        if (playerController != null) {
            playerController.releasePlayer();
        }
    }

    public void startPlayer() {
        if (playerController != null) {
            playerController.preparePlayer();
        }
    }

    /**
     * Collapses an expanded floating menu before hiding, so it does not stay open while invisible.
     */
    private void setControlsVisible(boolean visible) {
        if( !visible && mFLoatMenu.isExpanded()){
            mFLoatMenu.performMainClick();
        }
        // Shows when visible is true or the controls are fully hidden, and hides otherwise. For
        // example, alpha 1 with false gives 0, and alpha 0 with false gives 1. The read is of the
        // current alpha, which may be mid-fade.
        float newAlpha = mainLayout.getAlpha() == 0 || visible ? 1 : 0;
        fadeView(mainLayout, newAlpha);
        fadeView(mFLoatMenu, newAlpha);
        // Controls at alpha 0 still receive touches, so the seek bar and buttons are disabled to
        // match the fade.
        mSeekBar.setEnabled(newAlpha == 1);
        findViewById(R.id.btn_close).setEnabled(newAlpha == 1);
        findViewById(R.id.btn_create_tag).setEnabled(newAlpha == 1 );
    }

    private void showToast(String message) {
        CommonUtils.showToast(getApplicationContext(), message);
    }

    /**
     * Fades from the view's current alpha over 200 ms, so a reversal mid-fade continues smoothly.
     */
    private void fadeView(View view, float newAlpha) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA,
                view.getAlpha(), newAlpha);
        alphaAnim.setDuration(200);
        alphaAnim.start();
    }

    public String formatTime(Number timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // the value is a duration, so the local zone offset must not be applied
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The value is cut to an int and shown as minutes and seconds: 65,000 ms gives "01:05".
        // Whole hours are not shown, so 3,725,000 ms also gives "02:05".
        return sdf.format(new Date(timeInMillis.intValue()));
    }

    /**
     * Each tag's view is found by its start_time, so start_time acts as a per-tag key. Tags with
     * no view yet are skipped.
     */
    void updateTagVisibility(final Long progress){
        // For a tag with start_time 5000 and duration 3000, progress 6000 shows it, 9000 hides it
        // and 4000 hides it. Views caught mid-fade, with alpha neither 0 nor 1, are left alone
        // until a later tick.
        for (VideoTag tag : tags) {
            View tagLayout = mContainerLayout.findViewWithTag(tag.start_time);
            if(tagLayout == null) {
                continue;
            }
            if (progress >= tag.start_time && progress <= tag.start_time + tag.duration && tagLayout.getAlpha() == 0) {
                animateTagView(tagLayout, true, 0L);
            }
            else if (progress > tag.start_time + tag.duration && tagLayout.getAlpha() == 1) {
                animateTagView(tagLayout, false, 0L);
            }
            else if( progress < tag.start_time  && tagLayout.getAlpha() == 1){
                animateTagView(tagLayout, false, 0L);
            }
        }
    }

    /**
     * Inflates the overlay for tags[index] and adds a marker on the seek bar. Both carry
     * start_time as their view tag so updateTagVisibility can find them.
     */
    private void addTagView(final int index){
        final VideoTag tag = tags.get(index);
        final View tagView = View.inflate(this, R.layout.image_tag, null);
        tagView.setTag( tag.start_time );
        String tagTile = tag.title;
        TextView titleTextView = ((TextView)tagView.findViewById(R.id.tv_meta_title));
        titleTextView.setText(tagTile);
        // Type "wa" gets the chat icon and opens a chat when tapped. Any other type, including
        // null, gets the web icon and opens tag.link in a browser.
        if(tags.get(index).type != null && tags.get(index).type.equals("wa")){
            ((ImageView)tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_whatsapp);
        }else {
            ((ImageView)tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_web);
        }

        // Tags start hidden and untappable. updateTagVisibility fades them in when playback
        // reaches them.
        tagView.setAlpha(0f);
        tagView.setClickable(false);
        mContainerLayout.addView(tagView);

        tagView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Centres the view on the tag's fractional position and clamps it inside the
                // container. With a container width of 1000 and a view width of 200: x 0.5 gives
                // 400, x 0.05 gives -50 and is clamped to 0, and x 0.95 overflows and gives 800.
                // The vertical axis works the same way.
                float xRatio = tags.get(index).x;
                float posX = xRatio * mContainerLayout.getWidth();
                float yRatio = tags.get(index).y;
                float posY = yRatio * mContainerLayout.getHeight();
                if ((posX - (v.getWidth() / 2) + v.getWidth()) > mContainerLayout.getWidth()) {
                    posX = mContainerLayout.getWidth() - v.getWidth();
                } else {
                    if ((posX - (v.getWidth() / 2)) <= 0f) {
                        posX = 0f;
                    } else {
                        posX = (posX - (v.getWidth() / 2));
                    }
                }
                if( (posY - (v.getHeight() / 2) + v.getHeight() ) > mContainerLayout.getHeight() ) {
                    posY = mContainerLayout.getHeight() - v.getHeight();
                }else {
                    if( (posY - (v.getHeight() / 2) ) <= 0f ) {
                        posY = 0;
                    }
                    else {
                        posY = (posY - (v.getHeight() / 2));
                    }
                }
                tagView.setX(posX);
                tagView.setY(posY);

                // After each layout a hidden tag is checked against the current seek position. A
                // visible one is eased back to full scale.
                if(tagView.getAlpha() == 0) {
                    updateTagVisibility((long)mSeekBar.getProgress()  );
                }else{
                    tagView.animate().scaleX(1f).scaleY(1f).setDuration(100).setStartDelay(0);
                }
            }
        });

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the tag is hidden or still fading in.
                if (v.getAlpha() < 1 ) {
                    return;
                }
                // Playback is paused before leaving for the external app.
                if(playerController != null) {
                    playerController.pause();
                }
                if(tag.type != null && tag.type.equals("wa")) {

                    String number = null;

                    // The chat number is looked up in the app's meta JSON object, with tag.link as
                    // the key. A blank meta string or a missing or JSON-null entry ends with a
                    // toast.
                    AppInfo appInfo = AppInfo.getInstance();
                    Gson gson = new Gson();
                    JsonObject info ;
                    if( !TextUtils.isEmpty(appInfo.meta) && (info = gson.fromJson(appInfo.meta, JsonObject.class)) != null ) {
                        JsonElement num_ref = info.get(tag.link);
                        if (num_ref != null && !num_ref.isJsonNull()) {
                            number = num_ref.getAsString();
                        }
                    }
                    if (number == null) {
                        CommonUtils.showToast(v.getContext(), "No number found");
                        return;
                    }
                    // The leading "+" and any separators are removed so the id built from the
                    // number contains digits only.
                    if(number.startsWith("+") ) {
                        number = number.substring(1);
                    }
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number)+"@s.whatsapp.net");//phone number without "+" prefix

                        v.getContext().startActivity(sendIntent);
                    }
                    catch(android.content.ActivityNotFoundException ex) {
                        // If the chat app cannot be opened, its store page is tried through the
                        // market scheme, then through the web store.
                        try {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                        }
                    }
                }else {
                    String url = !tag.link.startsWith("http://") && !tag.link.startsWith("https://") ? "http://" + tag.link : tag.link;
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    v.getContext().startActivity(intent);
                }

                // Logs the tap against this feed, with the whole tag serialized as JSON in the
                // event.
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(feed.id) ,
                        AnalyticsEvents.tagEvent(feed.id) ,
                        new Gson().toJson(tags.get(index), VideoTag.class), null);
            }
        });

        // Each marker is 2 dp wide and 7 dp tall and sits above the seek bar at the tag's start
        // time.
        final int width = (int) CommonUtils.dpToPx(2, this);
        final int height = (int) CommonUtils.dpToPx(7, this);
        final View indicator = new View(this);
        indicator.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        indicator.setBackgroundColor(getResources().getColor(R.color.green_88CAA7));
        indicator.setTag(tags.get(index).start_time);
        mLLTagIndicator.addView(indicator);

        indicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int totalPadding = (mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight());
                float startPadding = mSeekBar.getPaddingLeft() - 2;
                // Maps start_time onto the seek bar's track. With a width of 1040, 20 px of
                // padding on each side (a 1000 px track), start_time 30000 and max 60000, the
                // result is 500 + 18 = 518. The 2 px subtracted from the left padding shifts the
                // marker slightly left.
                float left_x = ((float) (totalPadding * tags.get(index).start_time) / mSeekBar.getMax()) + startPadding;
                indicator.setX(left_x  );
            }
        });
    }

    private void rebuildTagViews(){
        // Removes every child of the media container and of the indicator row before re-adding one
        // view per tag, so a reload does not duplicate them.
        if(mContainerLayout.getChildCount() > 0) {
            mContainerLayout.removeAllViews();
            mLLTagIndicator.removeAllViews();
        }

        for (int i=0; i < tags.size(); i++) {
            addTagView(i);
        }
    }

    /**
     * A tag being shown grows from 0.9 to full scale while fading in. One being hidden shrinks
     * from 1 to 0.9 while fading out. Both last 100 ms.
     */
    private void animateTagView(final View view, final boolean show,  Long startDelay){
        float newAlpha = show == true ? 1 : 0;
        float newScaleX = newAlpha == 1 ? 1 : 0.9f;
        float newScaleY = newAlpha == 1 ? 1 : 0.9f;
        view.setScaleX( newAlpha == 1 ? 0.9f : 1f );
        view.setScaleY( newAlpha == 1 ? 0.9f : 1f );

        // Clickability changes at the start, so a tag that is fading out stops taking taps
        // straight away.
        view.setClickable(show);
        view.animate().alpha(newAlpha).scaleX(newScaleX).scaleY(newScaleY ).setStartDelay( startDelay == null ? 0 : startDelay).setDuration(100).start();
    }

    /**
     * A null or empty feed.video counts as no video, which turns Cast off for this screen.
     */
    private boolean hasVideo() {
        return !TextUtils.isEmpty(feed.video);
    }

    /**
     * The overrides forward each Cast callback to a named method. Only the started, resumed and
     * ended callbacks change state.
     */
    private SessionManagerListener<CastSession> createCastListener() {
        return new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                sessionEnded(session, error);
            }

            @Override
            public void onSessionEnding(CastSession session) {
                sessionEnding(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                sessionResumeFailed(session, error);
            }

            @Override
            public void onSessionResumed(CastSession session,
                                         boolean wasSuspended) {
                sessionResumed(session, wasSuspended);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                sessionResuming(session, sessionId);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                sessionStartFailed(session, error);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                sessionStarted(session, sessionId);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                sessionStarting(session);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                sessionSuspended(session, reason);
            }

            public void sessionEnded(CastSession session ,int error){
                // The field is cleared only if it still refers to the session that ended.
                if( castSession == session ) {
                    castSession = null;
                }
            }

            public void sessionEnding(CastSession session){

            }

            public void sessionResuming(CastSession session, String sessionId) {
            }

            public void sessionResumeFailed(CastSession session, int error) {

            }

            // Sends the feed's video to the receiver as buffered MP4, titled with the feed title
            // and subtitled with the app name. Local playback is paused so the two do not play
            // together.
            public void sessionStarted(CastSession session, String sessionId) {
                castSession = session;
                MediaMetadata mediaMetadata;
                mediaMetadata = new MediaMetadata(
                        MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE,
                        feed.title);
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE,
                        AppInfo.getInstance().name);
                // Reads the first entry of contentArray as the thumbnail, so this expects the feed
                // to carry at least one content item.
                Uri uri = Uri.parse(feed.contentArray.get(0).imagePath );
                if (uri != null) {
                    mediaMetadata
                            .addImage(new WebImage(uri));
                }

                final MediaInfo mediaInfo = new MediaInfo.Builder(
                        feed.video)
                        .setStreamType(
                                MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(mediaMetadata).build();
                castSession.getRemoteMediaClient().load(mediaInfo);

                if(playerController != null && playerController.isPlaying()){
                    playerController.pause();
                    ((ImageView) findViewById(R.id.btn_play)).setImageResource(R.drawable.button_play);
                }
            }

            public void sessionStartFailed(CastSession session, int error) {

            }

            public void sessionStarting(CastSession session) {
            }

            public void sessionSuspended(CastSession session, int reason) {

            }

            // A resumed session becomes current again. onPause may have set castSession to null.
            public void sessionResumed(CastSession session, boolean wasSuspended) {
                castSession = session;
            }
        };
    }


    @Override
    @Optional
    public void onMenuClick(int position) {
        handler.removeCallbacksAndMessages(null);
        hideControlsTask = null;

        // position indexes menuItemArray, which holds items in the same order as the menu built in
        // setupMenu.
        MenuItem2 item  = menuItemArray[position];

        // Items are recognised by their icon resource. Each action except bookmark first collapses
        // the menu through performMainClick.
        if (item.iconResId == R.drawable.ic_reaction_share){
            mFLoatMenu.performMainClick();
            ErrorHandler.shareFeed(activity , feed ,null);
        }
        else if (item.iconResId == R.drawable.ic_reaction_comment){
            mFLoatMenu.performMainClick();
            final Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("feed", feed);
            startActivity(intent);
        }
        else if(item.iconResId == R.drawable.icon_tag ) {
            mFLoatMenu.performMainClick();
            playerController.pause();
            final Intent intent = new Intent(this, VideoTaggingActivity.class);
            intent.setData(getIntent().getData());
            intent.putExtra("extension", "mpd");
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            intent.putExtra("EXTRA_STORY_ID" , feed.id);
            intent.putExtra("EXTRA_VIDEO_META" , feed.meta);
            intent.putExtra("EXTRA_DIRECT_UPDATE" , true);
            startActivityForResult(intent , 3715);
        }
        else if(item.iconResId == R.drawable.ic_btn_bookmark) {
            // The main icon is refreshed so it reflects the new bookmark state.
            menuHelper.toggleBookmark(feed.id);
            mFLoatMenu.updateMainIcon();
        }
    }

    ImageView bookmarkButton;

    /**
     * Keyed by action name. Re-running setupMenu replaces entries under the same keys, so the map
     * never holds an action twice.
     */
    HashMap<String, MenuItem2> menuItemMap = new HashMap();
    SharedPreferences preferences;
    String userId;
    Activity activity;
    Context context;
    AnalyticTracker analytics;

    /**
     * Parallel arrays filled from menuItemMap. Index i in one matches index i in the other and the
     * menu position passed to onMenuClick.
     */
    MenuItem2[] menuItemArray ;
    String[] menuKeys;

    /**
     * Pending auto-hide task, or null when none is scheduled. Every cancellation clears it
     * together with handler.removeCallbacksAndMessages.
     */
    Runnable hideControlsTask;
    Handler handler = new Handler();

    /**
     * Starts empty, so updateTagVisibility can run before any meta has been parsed.
     */
    ArrayList<VideoTag> tags = new ArrayList<>();
    Set<String> visitedIds = new HashSet<>();

    boolean metaPending = true;

    private void setupMenu(){
        // Comments appear only when the feed allows them and this is not a preview. Share is also
        // hidden in preview, Tag needs the publisher flag, and Bookmark is always added.
        if(!feed.disable_comments && !getIntent().getBooleanExtra("is_preview" , false) ) {
            menuItemMap.put("COMMENT", new MenuItem2(R.drawable.ic_reaction_comment));
        }
        if(!getIntent().getBooleanExtra("is_preview" , false)){
            menuItemMap.put("SHARE", new MenuItem2(R.drawable.ic_reaction_share));
        }
        if(FeatureFlags.isPublisher ) {
            menuItemMap.put("TAG", new MenuItem2(R.drawable.icon_tag));
        }
        menuItemMap.put("BOOKMARK", new MenuItem2(R.drawable.ic_btn_bookmark));
        menuItemArray = new MenuItem2[menuItemMap.size()];
        menuKeys = new String[menuItemMap.size()];
        // HashMap gives no fixed order, but values() and keySet() iterate the same way, so the two
        // arrays stay aligned with each other.
        menuItemMap.values().toArray(menuItemArray);
        menuItemMap.keySet().toArray(menuKeys);
        mFLoatMenu.addMenuItems(menuItemArray , menuKeys);
        mFLoatMenu.setClickListener(this);

        bookmarkButton = (ImageView) mFLoatMenu.findViewWithTag("BOOKMARK");
        // The Tag icon is tinted opaque white.
        if( FeatureFlags.isPublisher ) {
            ((ImageView)mFLoatMenu.findViewWithTag("TAG")).setColorFilter(Color.argb(255, 255, 255, 255));
        }
    }

    /**
     * Runs only for configuration changes this activity handles itself. Both orientations rebuild
     * the menu and create a fresh BookmarkManager bound to the new item views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            mFLoatMenu.rebuildLayout();
            setupMenu();
            menuHelper = new BookmarkManager(activity , mFLoatMenu , preferences );
            menuHelper.loadState(feed.id);
        }else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFLoatMenu.rebuildLayout();
            setupMenu();
            menuHelper = new BookmarkManager(activity , mFLoatMenu , preferences );
            menuHelper.loadState(feed.id);
        }
    }

    /**
     * Fixed 16 dp right and bottom margins that the floating menu uses for its placement.
     */
    @Override
    public int getRightMarginDp() {
        return 16;
    }

    @Override
    public int getBottomMarginDp() {
        return 16;
    }
}
