/*
 * Shows one story as a full-screen cover over a scrolling list of its content, and switches
 * between cover and reading mode by animating the cover's top margin. The lifecycle callbacks
 * create the presenter, the floating menu and the list. The presenter then calls back through the
 * FeedActionView methods to style the cover, load its poster, handle locked or paid content and
 * start a preview player. Touches on the root view, a gesture detector and the list's over-scroll
 * listener all end in animateCoverTo, whose end callback flips readingDetail and
 * StoryModes.isReading and broadcasts the change. Preview mode, read from the "is_preview"
 * argument, skips the menu and the bookmark controller.
 */
package com.elveria.app.feature.story;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.BookmarkManager;
import com.elveria.app.BundlesActivity;
import com.elveria.app.LoginActivity;
import com.elveria.app.VideoViewerActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.adapter.StoryAdapter;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.feature.story.locked.LockedActivity;
import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.ExoPlayerController;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.ImageLoader;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.elveria.app.view.floatingbuttonmenu.MenuItem2;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves at once as the adapter's action listener, the presenter's view and the floating menu's
 * click listener. The arguments must hold a Feed under "story" and a boolean "is_preview"; the
 * delete button also reads "index".
 */
public class StoryFragment extends Fragment implements StoryAdapter.ActionListener,
    FeedActionContract.FeedActionView, FloatingMenuView.MenuClickListener {

  /**
   * Codes passed to presenter.updateFeedState and received back in updateFeedView; handleAction
   * acts only on ACTION_PURCHASE and ACTION_SUBSCRIBE and ignores any other value.
   */
  final int ACTION_PURCHASE = 1;
  final int ACTION_NONE = 2;

  final int ACTION_SUBSCRIBE = 3;

  // Bound views
  @BindView(R.id.rv_story) RecyclerView mRvStory;
  @BindView(R.id.tv_category) TextView mTvCategory;
  @BindView(R.id.btn_back_to_top) View mBtnBackToTop;
  @BindView(R.id.cover_layout) View mCoverLayout;
  /**
   * Player surface for the cover preview; setCoverPreviewPlaying fades it in once the player
   * reports the ready state and fades or hides it when playback stops.
   */
  @BindView(R.id.cover_preview) SimpleExoPlayerView mCoverPreview;
  @BindView(R.id.cover_preview_progress) ProgressBar mPBCoverPreview;
  @BindView(R.id.tv_cover_label) TextView mTvCoverLabel;
  @BindView(R.id.iv_exclusive) ImageView mIvExclusive;
  @BindView(R.id.tv_exclusive) TextView mTvExclusive;
  @BindView(R.id.img_content) ImageView mIvContent;
  @BindView(R.id.iv_btn_read_more) ImageView mBtnReadMore;
  @BindView(R.id.ll_free_left) View mLlFreeLeft;
  @BindView(R.id.ll_free_right) View mLlFreeRight;
  @BindView(R.id.exclusive_divider) View mExclusiveDiv;
  @BindView(R.id.exclusive_bg) View mExclusiveBG;
  @BindView(R.id.ll_gradation) View mLlGradation;
  @BindView(R.id.btn_close_preview) View mBtnClosePreview;
  @BindView(R.id.btn_delete) View mBtnDelete;
  @BindView(R.id.btn_edit) View mBtnEdit;
  @BindView(R.id.float_menu) FloatingMenuView mFloatMenu;

  /**
   * animating stops the over-scroll listener from starting a second snap while a cover animation
   * runs; readingDetail is true while the cover is slid up and the list is being read.
   */
  boolean animating, readingDetail;
  Unbinder unbinder;
  LinearLayoutManager layoutManager;
  LoadingDialog loadingDialog;
  StoryAdapter adapter;
  /**
   * Owned by this fragment: released and set to null before a new one is built, whenever the
   * preview stops, and in onDestroyView.
   */
  ExoPlayerController videoPlayer;

  // Bookmark manager
  BookmarkManager bookmarkController;

  // UI Menu
  MenuItem2[] menuItems;
  String[] menuKeys;
  /**
   * menuItems and menuKeys are filled from this map in its own iteration order, so index i in both
   * arrays names the same entry, but the menu order is not the order of the put calls.
   */
  HashMap<String, MenuItem2> menuItemsMap = new HashMap<>();

  // Get the context of hosted activity
  Activity activity;

  String userId;
  String deviceId;
  Set<String> bookmarks = new HashSet<>();

  Feed feed;
  /**
   * Raw screen coordinates of the last ACTION_DOWN, used for the swipe-up tap and for the swipe
   * direction sent to analytics.
   */
  float touchStartY = 0.0f;
  float touchStartX = 0.0f;
  /**
   * Height of the cover; the cover is sized to it, and a top margin of -coverHeight means the
   * cover is fully slid away for reading.
   */
  int coverHeight;
  GestureDetector gestureDetector;
  /**
   * Drag distance in pixels that decides which way the cover snaps, compared both in touchListener
   * and in the over-scroll listener.
   */
  float swipeThreshold;
  float swipeOffset;

  FeedActionContract.FeedActionPresenter presenter;
  // Analytics track
  AnalyticTracker analytics, readingAnalytics;

  /**
   * Reads the arguments, preferences and trackers before any view exists; feed has to be set here
   * because onCreateView and onViewCreated use it right away.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = getActivity();
    this.feed = getArguments().getParcelable("story");
    // The second element of the screen size is taken as the height used for the cover.
    coverHeight = CommonUtils.getScreenSize(context)[1];
    analytics = AnalyticTracker.newInstance(getActivity().getApplicationContext());
    // A second tracker lets reading time be timed apart from cover time, since both can run and
    // end at different moments.
    readingAnalytics = AnalyticTracker.newInstance(getActivity().getApplicationContext());
    bookmarks = SharedPrefs.getPreferences().getStringSet("bookmarks", null);
    userId = AppInfo.getId();
    deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
    // Threshold of 48 dp turned into pixels so the snap decision does not depend on screen
    // density.
    swipeThreshold = CommonUtils.dpToPx(48.0f, getContext());
  }

  /**
   * Binds the views and creates the presenter, which is attached only later in onResume. In
   * preview mode no bookmark controller is made, which is why onResume skips loadState for
   * previews.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_story, container, false);
    unbinder = ButterKnife.bind(this, view);
    presenter = new StoryFeedPresenter2(this);
    if (!getArguments().getBoolean("is_preview")) {
      setupFloatingMenu();
      bookmarkController = new BookmarkManager(getContext(), mFloatMenu, SharedPrefs.getPreferences());
      bookmarkController.loadState(feed.id);
    } else if (mFloatMenu != null) {
      mFloatMenu.removeAllViews();
    }
    return view;
  }

  /**
   * Cover timing starts here only for the visible page; setUserVisibleHint handles pages that
   * become visible later. The three receivers registered here are unregistered in onStop, keeping
   * the pair balanced across start and stop.
   */
  @Override public void onStart() {
    super.onStart();
    if (getUserVisibleHint()) {
      analytics.startTracking(AnalyticTracker.coverType, feed.id);
    }
    IntentFilter filter = new IntentFilter("ACTION_BACK_PRESS");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hideCoverReceiver, filter);
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playbackFinishedReceiver, new IntentFilter("PLAYBACK_FINISHED"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(nextSongReceiver, new IntentFilter("NEXT_SONG"));
  }


  /**
   * Called only from the non-preview branch of onCreateView, so on this path SHARE is always added
   * and COMMENT depends on disable_comments alone; BOOKMARK is added in every case.
   */
  private void setupFloatingMenu () {
    if (!feed.disable_comments && !getArguments().getBoolean("is_preview")) {
      menuItemsMap.put("COMMENT", new MenuItem2(R.drawable.ic_reaction_comment));
    }
    if (!getArguments().getBoolean("is_preview")) {
      menuItemsMap.put("SHARE", new MenuItem2(R.drawable.ic_reaction_share));
    }
    menuItemsMap.put("BOOKMARK", new MenuItem2(R.drawable.ic_btn_bookmark));

    // Both arrays are sized from the map, and values() and keySet() of one HashMap walk the same
    // entries in the same order, which keeps each key beside its item.
    menuItems = new MenuItem2[menuItemsMap.size()];
    menuKeys = new String[menuItemsMap.size()];
    menuItemsMap.values().toArray(menuItems);
    menuItemsMap.keySet().toArray(menuKeys);

    mFloatMenu.addMenuItems(menuItems, menuKeys);
    mFloatMenu.setClickListener(this);
  }


  /**
   * Hides the back-to-top button and menu first, since they belong to reading mode and the page
   * opens on the cover.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    hideCoverControls();

    layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    mRvStory.setLayoutManager(layoutManager);
    mRvStory.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        updateBackToTop();
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        updateBackToTop();
      }
    });
    mRvStory.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item gets a 16 dp top offset and loses its own top padding, so the gap comes
        // only from the decoration.
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.top = (int) CommonUtils.dpToPx(16, view.getContext());
          view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        }
        // No bottom gap for locked stories
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
          if (!ErrorHandler.isLocked(feed)) {
            // Every story that is not locked gets an 88 dp gap under its last item.
            outRect.bottom = (int) CommonUtils.dpToPx(88, view.getContext());
          }
        }
      }
    });

    // Hands the feed to the presenter, which answers through the show methods below; the preview
    // video starts only if this page is the one on screen.
    presenter.onFeedSelected(feed);
    if (getUserVisibleHint()) {
      startCoverPreview();
    }
    adapter = new StoryAdapter(this, feed);
    adapter.setActionListener(this);
    mRvStory.setAdapter(adapter);

    if (getArguments().getBoolean("is_preview")) {
      mBtnClosePreview.setVisibility(View.VISIBLE);
    } else {
      mBtnClosePreview.setVisibility(View.GONE);
    }

    // Over-scroll on the story list is reported to coverTransitionListener, which moves the cover
    // and list with the pull.
    ui.scroll.bounce.swipe.decor.ScrollHelper.attach(mRvStory, 0).setOnSwipeListener(coverTransitionListener);
  }

  /**
   * Builds a fresh player for the cover preview from the given intent, releasing any earlier one
   * so at most one exists. The player's ready state fades the preview in and its ended state fades
   * it out; losing focus hides it at once. Any exception is printed and the preview just does not
   * appear.
   */
  void setupVideoPlayer(Intent intent) {
    if (mCoverPreview != null) {
      try {
        if (videoPlayer != null) {
          videoPlayer.releasePlayer();
          videoPlayer = null;
        }
        videoPlayer = new ExoPlayerController(activity, intent, mCoverPreview);
        videoPlayer.preparePlayer();
        videoPlayer.configureView(false, true);
        videoPlayer.setStateListener(new ExoPlayerController.OnPlayerStateListener() {
          @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
            // 4: ended, 3: ready
            if (playbackState == 4) {
              setCoverPreviewPlaying(false);
            } else if (playbackState == 3) {
              setCoverPreviewPlaying(true);
            }
          }
        });
        videoPlayer.setFocusListener(new ExoPlayerController.OnPlayerVisibilityListener() {
          @Override public void onFocusChanged(boolean visibility) {
            if (!visibility) {
              setCoverPreviewPlaying(false, true);
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only publishers or subscribers get a preview, and only when the feed has youtube_preview. The
   * spinner shown here stays until setCoverPreviewPlaying hides it.
   */
  public void startCoverPreview () {
    if ((FeatureFlags.isPublisher || SubscriptionStore.isSubscribed())) {
      if (!TextUtils.isEmpty(feed.youtube_preview)) {
        mPBCoverPreview.setVisibility(View.VISIBLE);
        String previewUrl = StringUtils.buildVideoInfoUrl(feed.youtube_preview);
        presenter.onFeedIdSelected(previewUrl);
      }
    }
  }

  void hideCoverControls() {
    mBtnBackToTop.setVisibility(View.GONE);
    mFloatMenu.setVisibility(View.GONE);
  }

  /**
   * Works only in reading mode. The button shows when the last item is visible and its bottom lies
   * within the list height plus one eighth: with a list 800 px high the limit is 900, so a bottom
   * at 880 shows the button and one at 950 hides it.
   */
  void updateBackToTop() {
    if (readingDetail && mRvStory != null && mRvStory.getLayoutManager() != null) {
      LinearLayoutManager lm = (LinearLayoutManager) mRvStory.getLayoutManager();
      int pos = lm.findLastVisibleItemPosition();
      if (pos != RecyclerView.NO_POSITION && pos >= adapter.getItemCount() - 1) {
        if (mRvStory.findViewHolderForAdapterPosition(pos).itemView.getBottom() <= mRvStory.getHeight() + (mRvStory.getHeight() / 8)) {
          setBackToTopVisible(true);
        } else {
          setBackToTopVisible(false);
        }
      } else {
        setBackToTopVisible(false);
      }
    }
  }

  /**
   * The early returns skip a fade already going the asked way: showing is skipped once alpha is
   * above 0, hiding is skipped while alpha is below 1. So a hide asked for during a fade-in, at
   * alpha 0.5, does nothing.
   */
  void setBackToTopVisible(boolean visible) {
    if (visible && mBtnBackToTop.getAlpha() > 0) {
      return;
    }
    if (!visible && mBtnBackToTop.getAlpha() < 1.0f) {
      return;
    }

    float targetAlpha = visible ? 1.0f : 0.0f;
    // The button starts GONE; it is made visible at alpha 0 so the fade starts from fully
    // transparent instead of jumping in.
    if (mBtnBackToTop.getVisibility() != View.VISIBLE) {
      mBtnBackToTop.setAlpha(0f);
      mBtnBackToTop.setVisibility(View.VISIBLE);
    }

    // The button takes taps only when fading to full alpha, so a button fading out cannot be
    // pressed.
    mBtnBackToTop.setClickable(targetAlpha == 1.0f);
    mBtnBackToTop.animate()
        .alpha(targetAlpha)
        .setInterpolator(new DecelerateInterpolator(1.5f))
        .setDuration(300)
        .start();

    // Reaching the end of the story ends the reading timer that onCoverTapped started.
    if (visible) {
      // Stop tracking the reading time
      readingAnalytics.endTracking();
    }
  }


  /**
   * The presenter is detached on pause and attached again on resume, so its callbacks come only
   * while the fragment is resumed.
   */
  @Override public void onPause() {
    presenter.detachView();
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    presenter.attachView(this);
    if (!getArguments().getBoolean("is_preview")) {
      // Reloads the bookmark state so a bookmark changed on another screen shows correctly on
      // return.
      bookmarkController.loadState(feed.id);
    }
  }

  @Override public void onStop() {
    if (hideCoverReceiver != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hideCoverReceiver);
    }
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackFinishedReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(nextSongReceiver);
    super.onStop();
  }

  /**
   * The player is released before unbind so it is stopped while its view is still bound.
   */
  @Override public void onDestroyView() {
    if (videoPlayer != null) {
      videoPlayer.releasePlayer();
      videoPlayer = null;
    }
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Called from showFeedDetail, so touch handling begins only once the presenter has delivered the
   * feed. The detector is created before the listener that feeds it is installed.
   */
  private void setupGestures() {
    gestureDetector = new GestureDetector(getContext(), gestureListener);
    getView().setOnTouchListener(touchListener);

    // Set cover layout height
    mCoverLayout.getLayoutParams().height = coverHeight;
  }

  /**
   * Stops the preview, then picks one of three outcomes. A text story with one content item, no
   * whispers and no exclusive flag ignores the tap. Any other story without video slides the cover
   * up from 0 to -coverHeight and starts the reading timer. A video story asks the presenter to
   * subscribe when locked, or plays the video otherwise.
   */
  private void onCoverTapped() {
    setCoverPreviewPlaying(false);
    if (feed.contentArray.size() == 1 && !feed.enable_whispers && !ErrorHandler.isExclusive(feed) &&
            TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
      // Don't allow swipe and tap
    } else {
      // Tap slide
      if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
        animateCoverTo(0, -coverHeight);

        // Start tracking the reading time
        readingAnalytics.startTracking(AnalyticTracker.readDetailType, feed.id);
      } else {
        if (ErrorHandler.isLocked(feed)) {
          presenter.updateFeedState(ACTION_SUBSCRIBE, true);
        } else {
          playVideo();
        }
      }
    }
  }

  /**
   * The optional flag chooses how the preview is hidden: true hides it at once, as on focus loss,
   * while no flag fades it out and sets it GONE at the end. Stopping always releases the player,
   * so the next preview needs a new one. The spinner is hidden in every case.
   */
  public void setCoverPreviewPlaying(boolean isPlaying, boolean... params)  {
    SimpleExoPlayerView cover = mCoverPreview;

    try {
      if (cover != null) {
        if (isPlaying) {
          fadeView(mCoverPreview, 1);
        } else {
          if (params.length > 0 && params[0]) {
            mCoverPreview.setVisibility(View.GONE);
          } else {
            fadeView(mCoverPreview, 0, true);
          }
          if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
          }
        }
        mPBCoverPreview.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Optional @OnClick ({
          R.id.btn_read_more, R.id.btn_close_preview, R.id.btn_back_to_top, R.id.btn_delete,
          R.id.btn_edit, R.id.btn_share, R.id.btn_comment
  }) public void actionClick(View view) {
    String provider = null;
    if (view.getId() == R.id.btn_read_more) {
      onCoverTapped();
      // Only the read-more button sends a provider label; it names the action from whether the
      // feed has any video.
      provider = (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) ? "Read story" : "Play video";
    } else if (view.getId() == R.id.btn_edit) {
      startActivityForResult(StoryMakerUtil.createCoverIntent(getContext(), feed), 1258);
    } else if (view.getId() == R.id.btn_delete) {
      // Asks the collection screen, through a local broadcast, to act on this page's index with
      // action code 1.
      Intent intent = new Intent("ACTION_STORIES_COLLECTION");
      intent.putExtra("index", getArguments().getInt("index"));
      intent.putExtra("action", 1);
      LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    } else if (view == mBtnClosePreview) {
      activity.onBackPressed();
      if (!TextUtils.isEmpty(feed.id)) {
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.PREVIEW_SCREEN, "Press button Back", null, null);
      }
    } else if (view == mBtnBackToTop) {
      //Collapse cover
      mBtnBackToTop.setVisibility(View.GONE);
      // The cover is animated from -(1.5 × coverHeight) to 0 whatever its current margin: with
      // coverHeight 1920 it drops from -2880 to 0, passing -1920 on the way.
      animateCoverTo(-(coverHeight + (coverHeight / 2)), 0);
      //Scroll to top
      mRvStory.scrollToPosition(0);
      mFloatMenu.setVisibility(View.GONE);
    } else if (view.getId() == R.id.btn_comment) {
      // Show comment
      Intent dummy = new Intent(getContext(), CommentActivity.class);
      dummy.putExtra("feed", feed);
      startActivity(dummy);
    } else if (view.getId() == R.id.btn_share) {
      ErrorHandler.shareFeed(activity, feed, null);
    }

    // The close-preview branch has already sent its own event, so it is left out here; a feed with
    // an empty id sends no event.
    if (view != mBtnClosePreview) {
      if (!TextUtils.isEmpty(feed.id)) {
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(feed.id), AnalyticsEvents.getViewLabel(view), provider, null);
      }
    }
  }

  /**
   * A YouTube link wins over a direct video; passing null to openVideo sends it to the web viewer.
   */
  private void playVideo() {
    if (!TextUtils.isEmpty(feed.youtube)) {
      openVideo(null, false);
    } else {
      openVideo(feed.video, false);
    }
  }

  /**
   * Puts the page back on the cover at once, with no animation, and leaves reading mode. A
   * NullPointerException is swallowed for calls made while the views are not bound.
   */
  private void resetCover() {
    try {
      ((ViewGroup.MarginLayoutParams) mCoverLayout.getLayoutParams()).topMargin = 0;
      mCoverLayout.requestLayout();
      // Scroll to top
      mRvStory.scrollToPosition(0);
      hideCoverControls();
      setCoverPreviewPlaying(false);
      readingDetail = false;
      StoryModes.isReading = false;
    } catch (NullPointerException e) {

    }
  }

  /**
   * Hiding the page stops the preview and resets the cover; showing it starts the preview only if
   * the views exist. The reading timer ends on any change, while the cover timer starts or ends to
   * match, and only once the fragment is added and its trackers exist.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      setCoverPreviewPlaying(false);
      resetCover();
    }  else if (mCoverPreview != null) {
      startCoverPreview();
    }

    if (analytics != null && feed != null && isAdded()) {
      if (isVisibleToUser) {
        analytics.startTracking(AnalyticTracker.coverType, feed.id);
      } else {
        analytics.endTracking();
      }
    }

    if (readingAnalytics != null && feed != null && isAdded()) {
      readingAnalytics.endTracking();
    }
  }

  /**
   * A non-null URL opens the native player with the URL as data and a view action, adding the
   * "mpd" extension when embed is set; null opens the web viewer. Every call in this class passes
   * false for embed.
   */
  void openVideo(String url, boolean embed) {
    Intent videoIntent;
    if (url != null) {
      videoIntent = new Intent(activity, VideoViewerActivity.class);
      videoIntent.setData(Uri.parse(url));
      videoIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
      if (embed) {
        videoIntent.putExtra("extension", "mpd");
      }
    } else {
      videoIntent = new Intent(activity, VideoWebViewerActivity.class);
    }
    videoIntent.putExtra("is_preview", getArguments().getBoolean("is_preview"));
    videoIntent.putExtra("feed", feed);
    startActivity(videoIntent);
  }

  /**
   * Fades a view to targetAlpha over 200 ms, first making a hidden view visible at alpha 0. A true
   * flag sets the view GONE when the fade ends.
   */
  private void fadeView(View v, float targetAlpha, boolean... params) {
    if (v != null) {
      if (v.getVisibility() != View.VISIBLE) {
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
      }


      // Starting from the current alpha lets a fade that was cut off continue from where it
      // stopped.
      ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, v.getAlpha(), targetAlpha);
      animator.setDuration(200);
      animator.start();
      animator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {

        }

        @Override public void onAnimationEnd(Animator animation) {
          if (params.length > 0 && params[0]) {
            v.setVisibility(View.GONE);
          }
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
      });
    }
  }

  /*
   * Touch handlers
   * */
  GestureDetector.SimpleOnGestureListener gestureListener =
      new GestureDetector.SimpleOnGestureListener() {
        // Fires only after a double tap has been ruled out. The analytics label checks feed.video
        // alone, so a YouTube-only story is reported as "Read story".
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
          onCoverTapped();
          BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(feed.id),
                  "Press button mCover", !TextUtils.isEmpty(feed.video) ?
                          "Play video" : "Read story", null);

          return true;
        }

        @Override public boolean onDoubleTap(MotionEvent e) {
          // Double taps are broadcast for another screen to handle.
          Intent intent = new Intent("ACTION_DOUBLE_CLICK_COVER");
          LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

          return true;
        }

        // Drags the cover only for text stories that onCoverTapped would also slide. distanceY is
        // positive when the finger moves up, so subtracting it raises the cover. At rest only an
        // upward drag starts: margin 0 with distanceY 12 gives -12, then distanceY -5 gives -7.
        // Between 0 and -coverHeight the cover follows the finger both ways.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          boolean handled = false;
          if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube) && (feed.contentArray.size() != 1 || feed.enable_whispers || ErrorHandler.isExclusive(feed))
                  && mCoverLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCoverLayout.getLayoutParams();
            if (params.topMargin == 0 && distanceY > 0) {
              params.topMargin -= distanceY;
              mCoverLayout.requestLayout();
            } else if (params.topMargin < 0 && params.topMargin > -coverHeight) {
              params.topMargin -= distanceY;
              mCoverLayout.requestLayout();
            }
            handled = true;
          }

          return handled;
        }

        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // Flings are consumed but do nothing; touchListener snaps the cover when the finger
          // lifts.
          return true;
        }
      };

  // Snaps the cover after a swipe and reports the swipe direction
  private View.OnTouchListener touchListener = (v, event) -> {
    // Any finger movement stops the cover preview.
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      setCoverPreviewPlaying(false);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      touchStartY = event.getRawY();
      touchStartX = event.getRawX();
    }
    // A lift more than 200 px above the down point counts as a tap: down at y 1000 and up at 780
    // opens the story. touchStartY > 0 requires that a down was recorded.
    if (event.getActionMasked() == MotionEvent.ACTION_UP && touchStartY > 0 && touchStartY - 200 > event.getRawY()) {
      onCoverTapped();
    }

    if (event.getActionMasked() == MotionEvent.ACTION_UP ||
        event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      try {
        int coverTopMargin = ((ViewGroup.MarginLayoutParams) mCoverLayout.getLayoutParams()).topMargin;
        // Snap rule: with a threshold of 96 px, a margin of -120 slides on to -coverHeight, while
        // -60 or any positive margin returns to 0.
        if (coverTopMargin < 0 && Math.abs(coverTopMargin) > swipeThreshold) {
          animateCoverTo(coverTopMargin, -coverHeight);
        } else {
          animateCoverTo(coverTopMargin, 0);
        }
        if (!TextUtils.isEmpty(feed.id)) {
          // A 30 px dead zone filters jitter; horizontal moves are checked first, so a diagonal
          // drag is reported as left or right.
          if (touchStartX + 30 < event.getRawX()) {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(
                    feed.id), "Swipe right", null, null);
          } else if (touchStartX - 30 > event.getRawX()) {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(
                    feed.id), "Swipe left", null, null);
          } else if (touchStartY + 30 < event.getRawY()) {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(
                    feed.id), "Swipe down", null, null);
          } else if (touchStartY - 30 > event.getRawY()) {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(
                    feed.id), "Swipe up", null, null);
          }
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }

    // Every event also goes to the gesture detector and is always consumed, so taps, scrolls and
    // double taps reach gestureListener.
    gestureDetector.onTouchEvent(event);
    return true;
  };

  /*
   * Animation handlers
   */
  private void animateCoverTo (final int from, final int to) {
    animating = true;
    if (mCoverLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
              mCoverLayout.getLayoutParams();
      // Cancels any running cover animation so two cannot fight over the margin.
      mCoverLayout.clearAnimation();
      Animation animation = new Animation() {
        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
          int listMargin = (int) (from + ((to - from) * interpolatedTime));
          params.topMargin = listMargin;
          mCoverLayout.requestLayout();
        }
      };
      animation.setDuration(300);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationEnd(Animation animation) {
          animating = false;
          if (to == 0 && readingDetail) {
            readingDetail = false;
            StoryModes.isReading = false;
            mFloatMenu.setVisibility(View.GONE);
            Intent intent = new Intent("ACT_READING_DETAIL");
            intent.putExtra(IntentExtras.isRead, readingDetail);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
          } else if (to != 0 && !readingDetail) {
            readingDetail = true;
            StoryModes.isReading = true;
            fadeView(mFloatMenu, 1);
            Intent intent = new Intent("ACT_READING_DETAIL");
            intent.putExtra(IntentExtras.isRead, readingDetail);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
          }
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      mCoverLayout.startAnimation(animation);
    }
  }

  // Moves the cover and the list along with the over-scroll of the story list
  private ui.scroll.bounce.swipe.decor.OnSwipeListener coverTransitionListener = new ui.scroll.bounce.swipe.decor.OnSwipeListener() {
    // -9000 marks the saved margins as not yet captured; the first callback records both starting
    // margins, and later offsets are measured from them.
    int savedCoverTop = -9000, savedListTop = -9000;

    @Override
    public void onSwipe(ui.scroll.bounce.swipe.decor.SwipeView swipeView, int isUp, float positionPercent) {
      if (mCoverLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) mCoverLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) mRvStory.getLayoutParams();
        if (savedCoverTop == -9000) {
          savedCoverTop = coverParams.topMargin;
          savedListTop = listParams.topMargin;
        }
        // Code 1: during the pull the cover and list move opposite ways by positionPercent pixels;
        // with savedCoverTop -1920 and position 50 the cover goes to -1870 and the list to
        // savedListTop - 50.
        if (isUp == 1) {
          coverParams.topMargin = (int) (savedCoverTop + positionPercent);
          mCoverLayout.requestLayout();
          listParams.topMargin = (int) (savedListTop - positionPercent);
          mRvStory.requestLayout();
          swipeOffset = positionPercent;
        } else if (isUp == 3) {
          if (positionPercent > 0) {
            listParams.topMargin = (int) (savedListTop - positionPercent);
            mRvStory.requestLayout();
          }
          if (!animating && positionPercent > swipeThreshold) {
            animateCoverTo(coverParams.topMargin, 0);
            mFloatMenu.setVisibility(View.GONE);
          } else if (!animating && positionPercent < swipeThreshold) {
            animateCoverTo(coverParams.topMargin, -coverHeight);
          }
        }
      }
    }
  };

  /**
   * With no SKU a dialog says subscribing is unavailable; an SKU already bought only shows a
   * toast. Otherwise a purchase starts, and on success the item is consumed and the collection
   * asked to refresh; a toast reports the result either way.
   */
  private void handleSubscribe() {
    final String sku = AppInfo.getSubscriptionSKU();
    if (!TextUtils.isEmpty(sku)) {
      if (BillingManager.isPurchased(sku)) {
        CommonUtils.showToast(activity, "Subscription is already done.");
      } else {
        BillingManager.purchase(sku,
          (success) -> {
            if (success) {
              BillingManager.consume(sku);
              // Refresh the stories after a successful purchase
              sendCollectionRefresh();
            }
            CommonUtils.showToast(activity, success ? "Item purchased" : "Purchasing failed");
          });
      }
    } else {
      YesNoDialog.showWithoutIcon(getActivity(), "Cannot Subscribe", "Subscription is not available for now. Please check again later.", null);
    }
  }

  /**
   * Broadcasts collection action code 2; sendCollectionRefresh below sends code 3.
   */
  private void sendCollectionUpdate () {
    Intent intent = new Intent("ACTION_STORIES_COLLECTION");
    intent.putExtra("action", 2);
    LocalBroadcastManager.getInstance(activity)
        .sendBroadcast(intent);
  }

  private void sendCollectionRefresh () {
    Intent intent = new Intent("ACTION_STORIES_COLLECTION");
    intent.putExtra("action", 3);
    LocalBroadcastManager.getInstance(activity)
        .sendBroadcast(intent);
  }

  /*
   * Floating menu
   * */
  @Override public void onMenuClick(int index) {
    MenuItem2 item = menuItems[index];
    if (item.iconResId == R.drawable.ic_reaction_share) {
      mFloatMenu.performMainClick();
      ErrorHandler.shareFeed(activity, feed, null);
    } else if (item.iconResId == R.drawable.ic_reaction_comment) {
      mFloatMenu.performMainClick();
      // Show comment
      Intent dummy = new Intent(getContext(), CommentActivity.class);
      dummy.putExtra("feed", feed);
      startActivity(dummy);
    } else if (item.iconResId == R.drawable.ic_btn_bookmark) {
      mFloatMenu.performMainClick();
      bookmarkController.toggleBookmark(feed.id);
    }
  }

  /*===============================Delegated functions ====================start*/
  /*
    *  Route to the presenter
    * */

  @Override public void onSubscribeClick() {
    // Passes false for the flag, while onCoverTapped passes true for a locked video.
    presenter.updateFeedState(ACTION_SUBSCRIBE, false);
  }

  @Override public void onBuyClick() {
    presenter.updateFeedState(ACTION_PURCHASE, false);
  }

  /**
   * With no "logged_id" stored, login starts through the activity, so its result goes to the
   * activity's onActivityResult; otherwise the bundles screen opens with this feed's custom items
   * when the bundle map exists.
   */
  @Override public void onBundleClick() {
    if (SharedPrefs.getInstance().getString("logged_id", (String) null) == null) {
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      getActivity().startActivityForResult(intent, 1256);
    } else {
      Intent intent = new Intent(getContext(), BundlesActivity.class);
      if (ErrorHandler.getFeedBundles() != null) {
        intent.putStringArrayListExtra("BUNDLES_CUSTOM_ITEMS", (ArrayList) ErrorHandler.getFeedBundles().get(feed.id));
      }
      startActivityForResult(intent, 3724);
    }
  }

  /**
   * A YouTube URL opens the web viewer with that URL; otherwise videoItemUrl goes to openVideo,
   * which picks the web viewer when it is null.
   */
  @Override public void onItemClick(PostStoryItem item) {
    if (!TextUtils.isEmpty(item.videoItemYTUrl)) {
      Intent videoIntent = new Intent(activity, VideoWebViewerActivity.class);
      videoIntent.putExtra("yt_url", item.videoItemYTUrl);
      videoIntent.putExtra("feed", feed);
      startActivity(videoIntent);
    } else {
      openVideo(item.videoItemUrl, false);
    }
  }

  private void handleAction(int action) {
    if (action == ACTION_SUBSCRIBE) {
      handleSubscribe();
    } else if (action == ACTION_PURCHASE) {
      // Purchase feature
      BillingManager.purchase(feed.google_sku, (success) -> {
        if (success) {
          BillingManager.consume(feed.google_sku);
          // Refresh the stories after a successful purchase
          sendCollectionRefresh();
        }
        CommonUtils.showToast(activity, success ? "Item purchased" : "Purchasing failed");
      });
    }
  }

  /**
   * true opens a new dialog and keeps it in loadingDialog; false dismisses the one stored there.
   */
  @Override public void setState(boolean isLoading, boolean cancelable) {
    if (isLoading) {
      loadingDialog = LoadingDialog.open(activity, cancelable);
    } else {
      loadingDialog.dismiss();
    }
  }

  /**
   * First resets the cover to its default look, then applies the exclusive style and the lock icon
   * on top. Delete and edit buttons show only for publishers outside preview mode.
   */
  @Override public void showFeedDetail(Feed feed) {
    setupGestures();
    mTvExclusive.setVisibility(View.VISIBLE);
    mIvExclusive.setVisibility(View.VISIBLE);
    mExclusiveDiv.setVisibility(View.VISIBLE);
    mLlGradation.setVisibility(View.VISIBLE);
    mBtnReadMore.setImageResource(R.drawable.selector_button_read_more);
    mBtnReadMore.setEnabled(true);
    mBtnReadMore.setColorFilter(null);
    mLlFreeLeft.setVisibility(View.GONE);
    mLlFreeRight.setVisibility(View.GONE);

    if (FeatureFlags.isPublisher && !getArguments().getBoolean("is_preview")) {
      mBtnDelete.setVisibility(View.VISIBLE);
      mBtnEdit.setVisibility(View.VISIBLE);
    } else {
      mBtnDelete.setVisibility(View.GONE);
      mBtnEdit.setVisibility(View.GONE);
    }

    if (ErrorHandler.isExclusive(feed)) {
      mExclusiveBG.setBackgroundResource(R.drawable.sh_yellow_border);
      mExclusiveBG.setPadding(
              (int) CommonUtils.dpToPx(12, getContext()),
              (int) CommonUtils.dpToPx(6,  getContext()),
              (int) CommonUtils.dpToPx(16, getContext()),
              (int) CommonUtils.dpToPx(6,  getContext() ));
      mTvExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_cfaa02));
      mIvExclusive.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow_cfaa02));
      mExclusiveDiv.setVisibility(View.GONE);
    }

    if (ErrorHandler.isLocked(feed)) {
      mBtnReadMore.setImageResource(R.drawable.ic_story_lock);
      mBtnReadMore.setColorFilter(Color.WHITE);
    }
  }

  @Override public void showPostedItem(PostStoryItem item) {
    if (item.coverTitle != null) {
      // Updating title
      String html = item.coverTitle.replace("\n", "<br/>");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        mTvCoverLabel.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
      } else {
        //noinspection deprecation
        mTvCoverLabel.setText(Html.fromHtml(html));
      }
    }

    // In preview mode the feed's title follows the cover title shown.
    if (getArguments().getBoolean("is_preview") && item.coverTitle != null) {
      feed.title = item.coverTitle;
    }

    // Updating the poster
    String picturePath = ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.GOOD ||
        ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.EXCELLENT ?
        item.imagePath : item.ico_picture;
    ImageLoader.loadImageInto(getContext(), picturePath, item.ico_width,
        item.ico_height, mIvContent);
  }

  /**
   * Exclusive video stories get a yellow "exclusive video" label; any other story gets a plain
   * "video" label and always loses the read-more button.
   */
  @Override public void showFeedShared(Feed feed) {
    if (ErrorHandler.isExclusive(feed)) {
      String txt = getString(R.string.exclusive) + " " + getString(R.string.video);
      mTvExclusive.setText(txt.toLowerCase());
      mIvExclusive.setImageResource(R.drawable.button_add_video);
      mIvExclusive.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow_cfaa02));
      // Equivalent to isPublisher or subscribed. Either way the read-more button is cleared and
      // disabled.
      if (FeatureFlags.isPublisher || (!FeatureFlags.isPublisher && SubscriptionStore.isSubscribed())) {
        mBtnReadMore.setImageDrawable(null);
        mBtnReadMore.setEnabled(false);
      }
    } else {
      mTvExclusive.setText(getString(R.string.video).toLowerCase());
      mIvExclusive.setImageResource(R.drawable.button_add_video);
      mBtnReadMore.setImageDrawable(null);
      mBtnReadMore.setEnabled(false);
    }
  }

  /**
   * Checks the passed feed for the exclusive style but reads title and content count from
   * this.feed. A non-exclusive story with a single content item loses its read-more button and
   * gradient.
   */
  @Override public void showFeedBookmarked(Feed feed) {
    if (ErrorHandler.isExclusive(feed)) {
      mTvExclusive.setText(getString(R.string.exclusive).toLowerCase());
      mIvExclusive.setImageResource(R.drawable.icon_star_empty);
    } else {
      mTvExclusive.setVisibility(View.GONE);
      mIvExclusive.setVisibility(View.GONE);
      if (TextUtils.isEmpty(this.feed.title)) {
        mExclusiveDiv.setVisibility(View.INVISIBLE);
        mLlGradation.setVisibility(View.INVISIBLE);
      }
      if (this.feed.contentArray.size() == 1) {
        mBtnReadMore.setImageDrawable(null);
        mBtnReadMore.setEnabled(false);
        mLlGradation.setVisibility(View.GONE);
      }
    }
  }

  @Override public void showFeedPurchased(Feed feed) {
    mTvExclusive.setText(getString(R.string.polling).toLowerCase());
    mIvExclusive.setImageResource(R.drawable.ic_polling);
  }

  /**
   * Restyles the label as sponsored, with a blue border, green text and a dollar icon.
   */
  @Override public void showFeedRemoved(Feed feed) {
    mExclusiveBG.setBackgroundResource(R.drawable.sh_border_blue);
    mExclusiveBG.setPadding(
            (int) CommonUtils.dpToPx(12, getContext()),
            (int) CommonUtils.dpToPx(6,  getContext()),
            (int) CommonUtils.dpToPx(16, getContext()),
            (int) CommonUtils.dpToPx(6,  getContext() ));
    mTvExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.green_88CAA7));
    mIvExclusive.setImageResource(R.drawable.ic_dollar);
    mIvExclusive.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_88CAA7));
    mExclusiveDiv.setVisibility(View.GONE);
    mTvExclusive.setText(getString(R.string.sponsored).toLowerCase());
  }

  @Override public void showMessage(String message) {
    mTvCategory.setText(message);
  }

  /*===============================Delegated functions ====================end*/

  @Override public void updateFeedView(boolean subscribed, int what, boolean free) {
    if (!subscribed) {
      if (free) {
        LockedActivity.start(getContext(), feed);
      } else {
        handleAction(what);
      }
    } else {
      if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
        sendCollectionUpdate();
      } else {
        playVideo();
        presenter.onFeedSelected(feed);
      }
    }
  }

  @Override public void showError(String[] codes, Throwable throwable) {
    // Publishers get no error UI. A login-required error opens login through the fragment with
    // request code 1256; every other error goes to ErrorHandler.showError.
    if (!FeatureFlags.isPublisher) {
      if (ErrorHandler.getErrorCode(codes, throwable).equals(ErrorHandler.LOGIN_REQUIRED)) {
        startActivityForResult(new Intent(activity, LoginActivity.class), 1256);
      } else {
        ErrorHandler.showError(activity, codes, throwable);
      }
    }
  }

  @Override public void showToast(String url) {
    // Builds a player intent for the given URL with the "mpd" extension and the view action, then
    // uses it to create the cover preview player.
    Intent intent = new Intent();
    intent.setData(Uri.parse(url));
    intent.putExtra("extension", "mpd");
    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
    setupVideoPlayer(intent);
  }

  /**
   * On a back press during reading the cover drops back in from -1.5 × coverHeight; on the cover
   * page the broadcast is ignored.
   */
  private BroadcastReceiver hideCoverReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (readingDetail) {
        animateCoverTo(-(coverHeight + (coverHeight / 2)), 0);
      }
    }
  };

  private BroadcastReceiver playbackFinishedReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Playback finishing elsewhere resets the adapter's audio state.
      adapter.resetPlayingAudio();
    }
  };

  private BroadcastReceiver nextSongReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A next-song broadcast rebinds every row so the adapter can show the new track.
      adapter.notifyDataSetChanged();
    }
  };
}
