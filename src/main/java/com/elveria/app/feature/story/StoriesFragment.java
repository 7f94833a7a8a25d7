/*
 * Hosts the story pager: a ViewPager over the shared StoryDataManager lists, a
 * StoryBrowserFragment child listing the same stories, and a pull-to-reload view. A
 * StoryFeedPresenter does the loading; it is attached in onResume, detached in onPause, and
 * reports back through the StoryView methods. Most of those methods refresh the pager adapter, the
 * browser list and the empty-state text together. Raw touches on the pager drive two gestures:
 * pulling down from the upper half expands the browser, and pulling right from the left third on
 * the first page shows the reload view. Local broadcasts, registered from onCreate to onDestroy,
 * trigger deletes, refreshes, reloads and bookmark loading.
 */
package com.elveria.app.feature.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.StoryActivity;
import com.elveria.app.fragment.StoryBrowserFragment;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.XReloadView;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.elveria.lib.view.XViewPager;

import java.util.ArrayList;
import java.util.Date;

public class StoriesFragment extends Fragment implements StoryContract.StoryView, StoryBrowserFragment.Listener {

    /**
     * Set in onCreateView and used in onDestroyView to null the bound views.
     */
    Unbinder unbinder;

    /**
     * Created once in onCreate, then attached in onResume and detached in onPause.
     */
    StoryContract.StoryPresenter presenter;

    @BindView(R.id.tv_empty_story)
    TextView mTvEmptyStory;

    @BindView(R.id.ll_progress_bar)
    XReloadView mSwipeReload;

    XViewPager viewPager;
    RelativeLayout rootLayout;
    LoadingDialog progressDialog;

    /**
     * Callers here run notifyDataSetChanged after each change to the shared story lists.
     */
    PagerAdapter pagerAdapter;


    /**
     * The latest delete-confirm dialog; each action 1 broadcast creates a new one.
     */
    Dialog dialog;
    /**
     * Each receiver field is non-null only while its receiver is registered.
     */
    BroadcastReceiver collectionReceiver;
    BroadcastReceiver publishedReceiver;

    int initialPosition;

    String pendingKeyword;
    Date[] dates;
    /**
     * Set by showEmptyState; once true, action 7 broadcasts reload the bookmarks.
     */
    boolean bookmarkMode;
    String deviceId;

    StoryBrowserFragment browserFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StoryFeedPresenter(this);
        toggleReceivers(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Start of the current gesture. -1 marks a gesture already used, so the later move checks,
     * which need a value above 0, stop firing.
     */
    float touchStartY = 0;
    float touchStartX = 0;
    /**
     * Pulls count only when they start within these limits, set in onViewCreated.
     */
    int pullLimitY = 0;
    int pullLimitX = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        browserFragment = (StoryBrowserFragment) getChildFragmentManager().findFragmentById(R.id.frg_story_browser);
        // This fragment receives the browser's expand, item selection and search callbacks.
        browserFragment.setListener(this);

        viewPager = (XViewPager) view.findViewById(R.id.stories_view_pager);

        // With a screen size of {1080, 1920}, pullLimitY is 1920 / 2 = 960 and pullLimitX is 1080
        // / 3 = 360.
        pullLimitY = CommonUtils.getScreenSize(view.getContext())[1] / 2;
        pullLimitX = CommonUtils.getScreenSize(view.getContext())[0] / 3;

        viewPager.setOnDispatchTouchListener(new XViewPager.OnDispatchTouchListener() {
            @Override
            public void onDispatchTouch(MotionEvent motionEvent) {
                // Both gestures are off while StoryModes.isReading is set.
                if (!StoryModes.isReading) {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartX = motionEvent.getRawX();
                            touchStartY = motionEvent.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // On release the pager may intercept again, and a reload view still
                            // showing at release starts a reload.
                            viewPager.requestDisallowInterceptTouchEvent(false);
                            if (mSwipeReload.isReloadVisible()) {
                                setRefreshing(true);
                                presenter.loadStories();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // Moves flagged at the top or left edge are skipped.
                            if (motionEvent.getEdgeFlags() == MotionEvent.EDGE_TOP || motionEvent.getEdgeFlags() == MotionEvent.EDGE_LEFT) {
                                break;
                            }

                            // A rightward drag of more than 20 px that starts in the left third of
                            // page 0 stops the pager and its parents from intercepting the rest of
                            // the gesture.
                            if (touchStartX > 0 && touchStartX <= pullLimitX && (touchStartX + 20) < motionEvent.getRawX() && viewPager.getCurrentItem() == 0) {
                                viewPager.requestDisallowInterceptTouchEvent(true);
                            }

                            // A downward pull of more than 200 px from the top half expands the
                            // browser at the current page, and clearing both starts makes it fire
                            // once. With pullLimitY 960, moving from y 300 to y 520 expands the
                            // browser, while the same move from y 1000 does not.
                            if (touchStartY > 0 && touchStartY <= pullLimitY && (touchStartY + 200) < motionEvent.getRawY()) {
                                touchStartX = -1;
                                touchStartY = -1;
                                browserFragment.expand(viewPager.getCurrentItem());
                            } else if (touchStartX > 0 && touchStartX <= pullLimitX && (touchStartX + 100) < motionEvent.getRawX() && viewPager.getCurrentItem() <= 0 && !mSwipeReload.isReloadVisible()) {
                                touchStartY = -1;
                                mSwipeReload.show();
                            } else if (motionEvent.getRawX() < pullLimitX && viewPager.getCurrentItem() <= 0 && mSwipeReload.isReloadVisible()) {
                                if (touchStartX > 0)
                                    touchStartX = pullLimitX-100;
                                touchStartY = -1;
                                mSwipeReload.hide();
                            }
                            break;
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                int totalCount = pagerAdapter.getCount();
                // Position indexes the list the pager shows, as StoryPagerAdapter picks it.
                Feed feed = (StoryModes.isSearchMode ? StoryDataManager.getInstance().mStorySearch : StoryDataManager.getInstance().mStoryFeeds).get(position);

                // Reaching the last page of the feed asks for more stories after that feed.
                if (position == totalCount - 1 && !StoryModes.isSearchMode) {
                    presenter.loadMore(feed.id);
                }
                // Every page change sends ACT_READING_DETAIL with isRead set to false, the same
                // broadcast that action 2 sends while reading.
                Intent localBroadCastIntent = new Intent("ACT_READING_DETAIL");
                localBroadCastIntent.putExtra(IntentExtras.isRead, false);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localBroadCastIntent);

                // analytics
                if (!TextUtils.isEmpty(feed.id))
                    BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.storyScreen(feed.id));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Once the pager starts a drag, the reload view is hidden and both starts are
                // cleared, so no pull fires while paging.
                if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    mSwipeReload.hide();
                    touchStartX = -1;
                    touchStartY = -1;
                }
            }
        });

        readArguments();

        // The "Loading stories..." text stays until a StoryView callback runs updateEmptyView and
        // replaces or hides it.
        pagerAdapter = new StoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin((int) CommonUtils.dpToPx(5, getContext()));
        viewPager.setPageMarginDrawable(R.color.black_333333);
        mTvEmptyStory.setText("Loading stories...");
        mTvEmptyStory.setVisibility(View.VISIBLE);
        presenter.loadStories();

        if (initialPosition > 0)
            viewPager.setCurrentItem(initialPosition, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // A result may carry a full replacement for mStoryFeeds. Without that extra the list
            // is kept, but the browser and pager still refresh.
            case 2323:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Feed> feeds = data.getParcelableArrayListExtra("EXTRA_STORY_FEED");
                    if (feeds != null) {
                        // The list is cleared and refilled in place, so the same list object is
                        // kept.
                        StoryDataManager.getInstance().mStoryFeeds.clear();
                        StoryDataManager.getInstance().mStoryFeeds.addAll(feeds);
                    }

                    browserFragment.refreshList(false);
                    pagerAdapter.notifyDataSetChanged();

                }

                break;
        }
    }

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);

        ConnectionMonitor.getInstance().refresh();
    }


    /**
     * true registers two local receivers and false unregisters them. They are switched on in
     * onCreate and off in onDestroy, so they outlive view recreation. Nulling each field after
     * unregistering makes a repeated off call do nothing.
     */
    private void toggleReceivers(boolean on) {
        if (on) {
            collectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action is -1 when the extra is missing. That value, like 4 or any value
                    // outside 1, 2, 3, 5, 6 and 7, matches no branch.
                    int value = intent.getIntExtra("action", -1);
                    if (value == 1) {
                        dialog = new Dialog(getActivity());
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
                        dialog.setContentView(R.layout.dialog_delete_post);
                        dialog.show();

                        final int index = intent.getIntExtra("index", 0);

                        // Close and no only dismiss the dialog; yes also removes the story at the
                        // broadcast's index, which is 0 when the extra is missing.
                        View.OnClickListener sendClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                if (view.getId() == R.id.btn_yes) {
                                    presenter.removeStory(index);
                                }

                            }
                        };

                        dialog.findViewById(R.id.btn_close).setOnClickListener(sendClickListener);
                        dialog.findViewById(R.id.btn_yes).setOnClickListener(sendClickListener);
                        dialog.findViewById(R.id.btn_no).setOnClickListener(sendClickListener);

                    } else if (value == 2) {
                        try {
                            // Action 2 refreshes the pager and browser list, first sending the
                            // page-change reading broadcast if a story is being read.
                            if (StoryModes.isReading) {
                                Intent localBroadCastIntent = new Intent("ACT_READING_DETAIL");
                                localBroadCastIntent.putExtra(IntentExtras.isRead, false);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localBroadCastIntent);
                            }

                            pagerAdapter.notifyDataSetChanged();

                            browserFragment.refreshList(false);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }

                    else if (value == 3) {
                        // Action 3 reloads with the reload spinner, like the published receiver
                        // and a release after a pull.
                        setRefreshing(true);
                        presenter.loadStories();
                    }
                    else if (value == 5) {
                        // Action 5 refreshes the current browser item whenever
                        // StoryModes.isPlaying is set, since canLoadMore also requires it.
                        if (canLoadMore() || StoryModes.isPlaying)
                            refreshBrowser();
                    }

                    else if (value == 6) {
                        // Action 6 loads bookmarks and expands the browser at the current page.
                        // Action 7 reloads bookmarks only after showEmptyState has set
                        // bookmarkMode.
                        presenter.loadBookmarks();
                        browserFragment.expand(viewPager.getCurrentItem());
                    }

                    else if (value == 7) {
                        if (bookmarkMode)
                            presenter.loadBookmarks();
                    }
                }
            };
            IntentFilter collectionFilter = new IntentFilter("ACTION_STORIES_COLLECTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(collectionReceiver, collectionFilter);

            publishedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String subType = intent.getStringExtra("subtype");
                    // Only a "published" subtype, compared ignoring case, triggers a reload; a
                    // missing or other subtype does nothing.
                    if (!TextUtils.isEmpty(subType) && subType.equalsIgnoreCase("published")) {
                        setRefreshing(true);
                        presenter.loadStories();

                    }
                }
            };
            // The filter action is StoryActivity's class name, so only broadcasts sent with
            // exactly that action arrive.
            IntentFilter intentFilter = new IntentFilter(StoryActivity.class.getName());
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(publishedReceiver, intentFilter);
        } else {
            if (collectionReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(collectionReceiver);
                collectionReceiver = null;
            }

            if (publishedReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(publishedReceiver);
                publishedReceiver = null;
            }
        }
    }


    @Override
    public void onDestroy() {
        toggleReceivers(false);
        super.onDestroy();
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        String storyId = arguments.getString(IntentExtras.pushId);
    }

    @Optional
    @OnClick(R.id.tv_empty_story)
    public void actionClick(View v) {
        // Tapping the empty text leaves search only while search mode is on. The keyword is
        // dropped, and onSearchResult copies the cleared flag into StoryModes and redraws from the
        // feed list.
        if (v.getId() == R.id.tv_empty_story && StoryModes.isSearchMode) {
            // show all stories

            StoryDataManager.getInstance().isSearchMode = false;
            StoryDataManager.getInstance().searchKeyword = null;
            onSearchResult(true);
            mTvEmptyStory.setVisibility(View.GONE);
        }

        // Tap analytics use the feed at the current page of mStoryFeeds and are skipped when that
        // list is empty.
        if (StoryDataManager.getInstance().mStoryFeeds.size() > 0)
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyScreen(StoryDataManager.getInstance().mStoryFeeds.get(viewPager.getCurrentItem()).id), AnalyticsEvents.getViewLabel(v), null, null);
    }


    public boolean canLoadMore() {
        return (browserFragment.isShowing() && StoryModes.isPlaying);
    }

    public void refreshBrowser() {
        browserFragment.refreshCurrentItem();
    }

    /**
     * Shared by showFeeds, showLoading and hideLoading. It redraws the pager and browser, then
     * shows the no-story text only when mStoryFeeds is empty, with FeatureFlags.isPublisher
     * choosing the wording.
     */
    private void updateEmptyView() {
        pagerAdapter.notifyDataSetChanged();
        browserFragment.refreshList(false);

        if (StoryDataManager.getInstance().mStoryFeeds.size() > 0) {
            mTvEmptyStory.setText("");
            mTvEmptyStory.setVisibility(View.GONE);
        } else {
            mTvEmptyStory.setText(getString(FeatureFlags.isPublisher ? R.string.dont_have_story : R.string.dont_have_story_subs));
            mTvEmptyStory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setState(boolean loading, boolean cancelable) {
        // A loading state opens a LoadingDialog; a finished state dismisses and clears it, doing
        // nothing when none is open.
        if (loading) {
            progressDialog = LoadingDialog.open(getActivity(), cancelable);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void showFeeds() {
        updateEmptyView();
    }

    @Override
    public void showLoading() {
        updateEmptyView();
    }

    @Override
    public void hideLoading() {
        updateEmptyView();
    }

    @Override
    public void showError(String[] messages, Throwable throwable) {
        String reason = ErrorHandler.getErrorType(messages, throwable);
        // Only missing-network and timeout errors are shown to the user; other error types are not
        // shown here.
        if (reason.equals(ErrorHandler.ERROR_NO_NETWORK) || reason.equals(ErrorHandler.ERROR_TIMEOUT))
            ErrorHandler.showError(getActivity(), messages, throwable);
    }

    @Override
    public void showEmptyState() {
        // Switches to bookmark search: the flags are set, pending search input is cleared, and the
        // browser searches the quoted "Bookmarks" term before the empty message updates.
        bookmarkMode = true;
        StoryModes.isSearchMode = true;
        pendingKeyword = null;
        dates = null;
        pagerAdapter.notifyDataSetChanged();
        browserFragment.refreshList(true);
        browserFragment.search("\"Bookmarks\"");
        updateEmptyMessage();
    }

    void updateEmptyMessage() {
        int totalCount = pagerAdapter.getCount();

        String message = getString(R.string.no_story_found) + "\n\n\nTap to return";

        // show search message
        mTvEmptyStory.setText(message);
        // The message shows only when the adapter has no pages. A search with zero results shows
        // the not-found text plus "Tap to return", which actionClick answers.
        mTvEmptyStory.setVisibility(totalCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // true shows the reload view's progress, and false hides the reload view entirely.
        if (refreshing)
            mSwipeReload.showProgress();
        else
            mSwipeReload.hide();
    }

    @Override
    public void hideEmptyState() {
        // The indefinite snackbar stays on the activity's content view until it is dismissed or
        // its action is tapped.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), "Stories updated", Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(0);
                        // The "OK" action jumps to the first page and applies the pending refresh.
                        presenter.saveCache();
                    }
                });
        snackbar.setActionTextColor(0xFF00FF00);
        snackbar.show();
    }

    @Override
    public void onExpandChanged(boolean isExpanded) {

    }

    @Override
    public void onItemSelected(int position) {
        // A browser selection moves the pager there without animation.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onSearchResult(boolean isSuccess) {
        // StoryModes.isSearchMode decides which list onPageSelected reads, so it is copied before
        // the redraw; isSuccess is passed through to refreshList.
        StoryModes.isSearchMode = StoryDataManager.getInstance().isSearchMode;
        pagerAdapter.notifyDataSetChanged();
        browserFragment.refreshList(isSuccess);

        updateEmptyMessage();
    }
}
