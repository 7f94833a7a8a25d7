/*
 * Lets the user place, edit and delete timed tags over a playing video, and returns them as JSON.
 * onCreate reads the incoming tags and chooses one of three players from the intent. Every player
 * feeds its position into onPosition, which keeps positionMs, the seek bar and the tag marks in
 * step, then shows only the tags whose time window covers the position. Any change to the tags
 * list is followed by redrawTags, which rebuilds the tag views keyed by list index. Done
 * serializes the list, saving it through ApiRepository first when asked, and returns it as the
 * activity result.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import billions.subs.mager.R;

import butterknife.ButterKnife;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.ExoPlayerController;
import com.elveria.app.view.AddTagDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.VideoTag;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.YTParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Screen for placing timed link tags on a video: a YouTube id ("youtube"), a picked file (data
 * Uri, in the plain video view), or a stream (the data Uri or the video of the "feed" extra). A tap on the video adds a tag there from the current time on; a tap on
 * a tag edits it and a long press deletes it. Tags come in and go out as EXTRA_VIDEO_META, the JSON
 * list of VideoTag (x/y as fractions of the video area, start_time and duration in ms); with
 * EXTRA_DIRECT_UPDATE they are saved on story EXTRA_STORY_ID first.
 */
public class VideoTaggingActivity extends Activity {
    /**
     * Seconds offered for a new tag. A dialog duration in seconds is stored as duration * 1000, so
     * 5 becomes 5000 ms.
     */
    static final int DEFAULT_TAG_SECONDS = 5;
    /**
     * Upper bound given to AddTagDialog, for new tags and for edited ones alike.
     */
    static final int MAX_TAG_SECONDS = 60;

    RelativeLayout mContainerLayout;
    SimpleExoPlayerView simpleExoPlayerView;
    VideoView videoView;
    YoutubePlayerView youtubePlayerView;
    RelativeLayout mainLayout;
    RelativeLayout mLLTagIndicator;
    ProgressBar mProgress;
    SeekBar mSeekBar;
    TextView mTextStart;
    TextView mTextEnd;

    /**
     * The dialogs change this list and a long press removes from it. Each entry's index is also
     * the view tag of its on-screen view, so every change must be followed by redrawTags.
     */
    ArrayList<VideoTag> tags = new ArrayList<>();
    ExoPlayerController playerController;
    /**
     * Set by the YouTube state callback; the play button reads it to choose between pause and play
     * for that player.
     */
    boolean youtubePlaying;
    /**
     * Last known position in ms, from the active player or the seek bar. A new tag starts here,
     * and tag visibility is judged against it.
     */
    long positionMs;
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tag);
        ButterKnife.bind(this);

        String tagData = getIntent().getStringExtra("EXTRA_VIDEO_META");
        if (tagData != null) {
            try {
                // The anonymous TypeToken keeps the generic list type, so Gson builds VideoTag
                // items instead of maps.
                tags = new Gson().fromJson(tagData, new TypeToken<ArrayList<VideoTag>>() {
                }.getType());
            } catch (Exception e) {
                // unreadable meta starts with no tags
            }
        }
        // Gson can return null, for example for the text null. Later code iterates this list, so
        // it must never be null.
        if (tags == null) {
            tags = new ArrayList<>();
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the elapsed label on every change, whether from a drag or from
                // onPosition.
                mTextStart.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only when the thumb is released, not during the drag.
                // positionMs is set at once, so tags added or shown before the next player
                // callback use the new time.
                positionMs = seekBar.getProgress();
                // Exactly one player is active: the ExoPlayer controller when it was created, else
                // the plain video view when visible, else the YouTube view.
                if (playerController != null) {
                    playerController.seekTo(seekBar.getProgress());
                } else if (videoView.getVisibility() == View.VISIBLE) {
                    videoView.seekTo(seekBar.getProgress());
                } else {
                    // The value is divided by 1000 to pass seconds, so 90500 ms becomes 90.5.
                    youtubePlayerView.seekToMillis(seekBar.getProgress() / 1000d);
                }
                updateTagVisibility();
            }
        });

        String youtubeId = getIntent().getStringExtra("youtube");
        Uri data = getIntent().getData();
        // A YouTube id wins over a data Uri. Only a Uri with the file scheme goes to the plain
        // video view; any other Uri, or none, goes to ExoPlayer.
        if (!TextUtils.isEmpty(youtubeId)) {
            loadYoutube(youtubeId);
        } else if (data != null && "file".equals(data.getScheme())) {
            loadFile(data);
        } else {
            Feed feed = getIntent().getParcelableExtra("feed");
            // ExoPlayerController receives the intent itself, so the feed's video address is put
            // where a data Uri would be.
            if (data == null && feed != null) {
                getIntent().setData(Uri.parse(feed.video));
            }
            playerController = new ExoPlayerController(this, getIntent(), simpleExoPlayerView);
            playerController.setStateListener(new ExoPlayerController.OnPlayerStateListener() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    // The spinner is hidden only in the ready and ended states, so it shows while
                    // idle or buffering.
                    mProgress.setVisibility(playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_ENDED ? View.GONE : View.VISIBLE);
                    showPlaying(playerController.isPlaying());
                }
            });
            playerController.setProgressListener(new ExoPlayerController.PositionListener() {
                @Override
                public void onProgress(Long position, Long duration) {
                    onPosition(position, duration);
                }
            });
            playerController.setErrorListener(new ExoPlayerController.PlaybackErrorListener() {
                @Override
                public void onError(String message) {
                    CommonUtils.showToast(getApplicationContext(), message);
                    // A playback error closes the screen without setting a result.
                    finish();
                }
            });
        }

        mContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift ends a tap. The point is stored as a fraction of the container, so
                // a tap at 540 px in a 1080 px wide area gives x = 0.5 on any screen size.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    final float x = event.getX() / mContainerLayout.getWidth();
                    final float y = event.getY() / mContainerLayout.getHeight();
                    // Copied now, so the tag starts where the video was at the tap, not where it
                    // is when the dialog is submitted.
                    final long start = positionMs;
                    AddTagDialog dialog = new AddTagDialog(VideoTaggingActivity.this);
                    dialog.enableDuration(DEFAULT_TAG_SECONDS, MAX_TAG_SECONDS);
                    dialog.setListener(new AddTagDialog.OnTagSubmitListener() {
                        @Override
                        public void onTagSubmitted(String title, String url, String type, int duration) {
                            // The dialog duration is in seconds; the tag stores ms.
                            tags.add(new VideoTag(title, url, x, y, type, start, duration * 1000L));
                            redrawTags();
                        }
                    });
                    dialog.show();
                }
                // consumed so that ACTION_UP arrives
                return true;
            }
        });

        // Runs after the first layout pass, so the container and seek bar have sizes for placing
        // tag views and marks.
        mContainerLayout.post(new Runnable() {
            @Override
            public void run() {
                redrawTags();
            }
        });
    }

    /**
     * A file picked in the editor plays in the plain video view, whose position is read every
     * 200 ms once its length is known.
     */
    private void loadFile(Uri uri) {
        simpleExoPlayerView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgress.setVisibility(View.GONE);
                videoView.start();
                showPlaying(true);
            }
        });
        videoView.setVideoURI(uri);
        // The runnable reposts itself every 200 ms without condition. Until the video is prepared
        // getDuration is not positive, so no position is reported.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                if (videoView.getDuration() > 0) {
                    onPosition(videoView.getCurrentPosition(), videoView.getDuration());
                }
                videoView.postDelayed(this, 200);
            }
        });
    }

    /**
     * Plays a YouTube id with autoplay and no controls, related videos or info. Its callbacks give
     * time in seconds, which are turned into ms here for the seek bar and onPosition.
     */
    private void loadYoutube(String videoId) {
        simpleExoPlayerView.setVisibility(View.GONE);
        youtubePlayerView.setVisibility(View.VISIBLE);
        YTParams params = new YTParams();
        params.setRel(0);
        params.setControls(0);
        params.setShowinfo(0);
        params.setAutoplay(1);
        youtubePlayerView.initialize(videoId, params, new YoutubePlayerView.YouTubeListener() {
            @Override
            public void onReady() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onStateChange(YoutubePlayerView.STATE state) {
                // Buffering counts as playing, so the button shows pause and a press pauses
                // instead of starting again.
                youtubePlaying = state == YoutubePlayerView.STATE.PLAYING || state == YoutubePlayerView.STATE.BUFFERING;
                showPlaying(youtubePlaying);
            }

            @Override
            public void onPlaybackQualityChange(String arg) {
            }

            @Override
            public void onPlaybackRateChange(String arg) {
            }

            @Override
            public void onError(String error) {
                CommonUtils.showToast(getApplicationContext(), "Video not found");
                finish();
            }

            @Override
            public void onApiChange(String arg) {
            }

            @Override
            public void onCurrentSecond(double second) {
                // This callback gives no length, so the seek bar max set in onDuration is passed
                // back. That keeps onPosition from resetting the bar on every second.
                onPosition((long) (second * 1000), (long) mSeekBar.getMax());
            }

            @Override
            public void onDuration(double duration) {
                // Set before any onPosition call sees it: a length of 125.5 s gives max 125500 and
                // the label 02:05.
                mSeekBar.setMax((int) (duration * 1000));
                mTextEnd.setText(formatTime(duration * 1000));
                placeIndicators();
            }

            @Override
            public void logs(String log) {
            }
        });
    }

    /**
     * Shared sink, in ms, for position updates from all three players.
     */
    void onPosition(long position, long duration) {
        positionMs = position;
        // The seek bar max doubles as the known length. When the length changes, the end label is
        // rewritten and the tag marks move, because their x depends on it.
        if (mSeekBar.getMax() != duration) {
            mSeekBar.setMax((int) duration);
            mTextEnd.setText(formatTime(duration));
            placeIndicators();
        }
        // While the user holds the seek bar, player updates leave the thumb where the finger is.
        if (!mSeekBar.isPressed()) {
            mSeekBar.setProgress((int) position);
        }
        updateTagVisibility();
    }

    /**
     * Only swaps the play button icon; playback itself is not touched.
     */
    void showPlaying(boolean playing) {
        ((ImageView) findViewById(R.id.btn_play)).setImageResource(playing ? R.drawable.button_pause : R.drawable.button_play);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the ExoPlayer path is prepared here; the other players start from their own load
        // calls.
        if (playerController != null) {
            playerController.preparePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerController != null) {
            // ExoPlayer is released on stop and prepared again in onStart, while the other players
            // are only paused.
            playerController.releasePlayer();
        } else if (videoView.getVisibility() == View.VISIBLE) {
            videoView.pause();
        } else {
            youtubePlayerView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        youtubePlayerView.onDestroy();
    }

    /**
     * Handles the screen's buttons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // For a direct update the tags are saved as the story's meta first; on error the
                // screen stays open.
                if (getIntent().getBooleanExtra("EXTRA_DIRECT_UPDATE", false)) {
                    progressDialog = LoadingDialog.open(this, false);
                    String storyId = getIntent().getStringExtra("EXTRA_STORY_ID");
                    // Only the story id and the serialized tags are passed; every other event
                    // field is null.
                    ApiRepository.getInstance().saveSimpleEvent(AppInfo.getId(), storyId, null, null, null, null, null, null, null,
                            null, serializeTags(), null, null, null, null, null, null, new ApiCallback<JsonObject>() {
                                @Override
                                public void onSuccess(ResultWrapper<JsonObject> result) {
                                    super.onSuccess(result);
                                    progressDialog.dismiss();
                                    // The result is returned only after the server accepts the
                                    // tags.
                                    finishWithResult();
                                }

                                @Override
                                public void onError(String[] errors, Throwable error) {
                                    super.onError(errors, error);
                                    ErrorHandler.showError(VideoTaggingActivity.this, errors, error);
                                    progressDialog.dismiss();
                                }
                            });
                    break;
                }
                // Without a direct update, the tags are simply handed back to the caller.
                finishWithResult();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_play:
                if (playerController != null) {
                    if (playerController.isPlaying()) {
                        playerController.pause();
                    } else {
                        // An ended ExoPlayer is rewound so that play starts from 0 again.
                        if (playerController.isEnded()) {
                            playerController.seekTo(0);
                        }
                        playerController.play();
                    }
                } else if (videoView.getVisibility() == View.VISIBLE) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    // The plain video view has no state callback, so the icon is set here.
                    showPlaying(videoView.isPlaying());
                } else if (youtubePlaying) {
                    youtubePlayerView.pause();
                } else {
                    youtubePlayerView.play();
                }
                break;
            case R.id.tvInstruction:
                // Animates the instruction text away; nothing on this screen shows it again.
                TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
                findViewById(R.id.tvInstruction).setVisibility(View.GONE);
                break;
        }
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        // The incoming intent is reused, so its other extras go back to the caller with the new
        // meta.
        intent.putExtra("EXTRA_VIDEO_META", serializeTags());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A "wa" tag keeps only the meta key before the first "|" (the viewers look the number up by
     * it); a link loses its spaces.
     */
    String serializeTags() {
        // The tags are changed in place, so the list on screen also gets the normalized links. For
        // example, "a b.com" becomes "ab.com", and a "wa" link "key|rest" becomes "key".
        for (VideoTag tag : tags) {
            // A missing type becomes link before the equals call, which would otherwise throw on
            // null.
            if (tag.type == null) {
                tag.type = "link";
            }
            if (tag.type.equals("wa")) {
                tag.link = tag.link.contains("|") ? tag.link.substring(0, tag.link.indexOf("|")) : tag.link;
            } else {
                tag.link = tag.link.replace(" ", "");
            }
        }
        return new Gson().toJson(tags, new TypeToken<ArrayList<VideoTag>>() {
        }.getType());
    }

    /**
     * One view per tag, found again by its index as the view tag.
     */
    void redrawTags() {
        // The views are rebuilt from scratch because their view tags are list indexes, and those
        // shift after a removal.
        mContainerLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addTagView(i);
        }
        // The marks and visibility depend on the list, so they are refreshed with it.
        placeIndicators();
        updateTagVisibility();
    }

    /**
     * One mark per tag on the seek bar at start_time, once the length is known.
     */
    void placeIndicators() {
        mLLTagIndicator.removeAllViews();
        // Max stays 0 until a length is known, and each mark's x divides by it.
        if (mSeekBar.getMax() <= 0) {
            return;
        }
        int width = (int) CommonUtils.dpToPx(2, this);
        // The track is the seek bar's usable width between its paddings. On a 120000 ms video with
        // a 400 px track, a tag at 30000 lies 100 px in, shifted by the left padding and back by
        // half the mark width to centre it.
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        for (VideoTag tag : tags) {
            View indicator = new View(this);
            indicator.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) CommonUtils.dpToPx(7, this)));
            indicator.setBackgroundColor(getResources().getColor(R.color.green_88CAA7));
            indicator.setX((float) track * tag.start_time / mSeekBar.getMax() + mSeekBar.getPaddingLeft() - width / 2);
            mLLTagIndicator.addView(indicator);
        }
    }

    private void addTagView(final int index) {
        final VideoTag tag = tags.get(index);
        final View view = View.inflate(this, R.layout.image_tag, null);
        // This index is how updateTagVisibility finds the view again.
        view.setTag(index);
        ((TextView) view.findViewById(R.id.tv_meta_title)).setText(tag.title);
        ((ImageView) view.findViewById(R.id.iv_meta_icon)).setImageResource("wa".equals(tag.type) ? R.drawable.icon_social_whatsapp : R.drawable.icon_social_web);
        mContainerLayout.addView(view);
        // The view is placed after each layout because its own size is needed to centre it. For
        // example, x 0.5 in a 1000 px container with a 200 px view gives 400.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // centred on its point, kept inside the video area
                float x = tag.x * mContainerLayout.getWidth() - v.getWidth() / 2;
                float y = tag.y * mContainerLayout.getHeight() - v.getHeight() / 2;
                // Clamped to [0, container - view]: x 0.95 in 1000 px with a 200 px view gives
                // 850, which is clamped to 800.
                v.setX(Math.max(0, Math.min(x, mContainerLayout.getWidth() - v.getWidth())));
                v.setY(Math.max(0, Math.min(y, mContainerLayout.getHeight() - v.getHeight())));
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens filled with the tag's values; the position and start time stay as they
                // were.
                AddTagDialog dialog = new AddTagDialog(VideoTaggingActivity.this, tag.title, tag.link, tag.type);
                // Stored ms go back to whole seconds, truncated, so 7500 becomes 7.
                dialog.enableDuration((int) (tag.duration / 1000), MAX_TAG_SECONDS);
                dialog.setListener(new AddTagDialog.OnTagSubmitListener() {
                    @Override
                    public void onTagSubmitted(String title, String url, String type, int duration) {
                        // The tag is replaced rather than changed, and it keeps x, y and
                        // start_time.
                        tags.set(index, new VideoTag(title, url, tag.x, tag.y, type, tag.start_time, duration * 1000L));
                        redrawTags();
                    }
                });
                dialog.show();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Removing a tag shifts the later indexes, so redrawTags renumbers every view.
                tags.remove(index);
                redrawTags();
                return true;
            }
        });
    }

    /**
     * A tag shows while the position lies in [start_time, start_time + duration].
     */
    void updateTagVisibility() {
        for (int i = 0; i < tags.size(); i++) {
            // The index is boxed to an Integer and matched by equals against the view tag set in
            // addTagView.
            View view = mContainerLayout.findViewWithTag(i);
            if (view != null) {
                VideoTag tag = tags.get(i);
                // Both ends are included: a tag at 10000 with 5000 ms shows from 10000 through
                // 15000.
                boolean shown = positionMs >= tag.start_time && positionMs <= tag.start_time + tag.duration;
                view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public String formatTime(Number timeInMillis) {
        // UTC keeps the local offset out, so the ms count reads as elapsed time. mm wraps at an
        // hour, so 3725000 ms shows 02:05.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timeInMillis.longValue()));
    }
}
