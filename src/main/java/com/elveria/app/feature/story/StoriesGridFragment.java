/*
 * Shows stories as a list or a two-column grid, with pull-to-refresh and paging on scroll, and
 * acts as the view for a StorySearchPresenter. The data lives in the StoryDataManager singleton.
 * Its isSearchMode flag decides whether mStoryFeeds or mStorySearch is shown, paged, refreshed and
 * opened on tap, and the adapter's positions index that same list. The presenter loads data and
 * calls back showStories, showMoreStories or showSearchResults, and the local broadcast
 * "search_story_result" triggers the same adapter update. The presenter is detached in onPause and
 * attached again in onResume.
 */
package com.elveria.app.feature.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.VideoViewerActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.GridSpacingItemDecoration;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;

public class StoriesGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        StoriesGridAdapter.OnItemClickListener, StoryContract2.StoryView {


    @BindView(R.id.rv_stories)
    RecyclerView mRvStories;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    StoryContract2.StoryPresenter presenter;
    StoriesGridAdapter adapter;

    Unbinder unbinder;
    /**
     * 0 selects the grid and 1 the list. The value is passed to the adapter so the layout manager
     * and the row layout match.
     */
    int layoutMode;
    String query;
    LinearLayoutManager linearLayoutManager;
    StaggeredGridLayoutManager gridLayoutManager;

    /**
     * Argument key for the layout mode that onCreate reads.
     */
    public static String LAYOUT_MODE_KEY = "LAYOUT_MODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StorySearchPresenter(this);
        layoutMode = 0;

        // A fragment created without arguments gets null from getArguments(). The
        // NullPointerException is caught and grid mode 0 is kept, and a missing key also reads as
        // 0.
        try {
            layoutMode = getArguments().getInt(LAYOUT_MODE_KEY);
        } catch (NullPointerException iae) {
            layoutMode = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories_grid, container, false);
        unbinder = ButterKnife.bind(this, view);

        IntentFilter filterPostCategoryResult = new IntentFilter();
        filterPostCategoryResult.addAction("search_story_result");
        // Registered here and unregistered in onDestroyView, so updates arrive only while the view
        // exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(storyResultReceiver, filterPostCategoryResult);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The adapter is built with the same layoutMode as the layout manager below. A mismatch
        // would size grid columns for a list, or the reverse.
        adapter = new StoriesGridAdapter(this, layoutMode);

        if (layoutMode == 1) {
            linearLayoutManager = new LinearLayoutManager(getContext());
            mRvStories.setLayoutManager(linearLayoutManager);
            RecyclerView.RecycledViewPool recycledViewPool = mRvStories.getRecycledViewPool();
            recycledViewPool.setMaxRecycledViews(R.layout.item_stories_list, 50);
        } else {
            // Two vertical spans. The scroll listener below reads exactly two last-visible
            // positions and depends on this count.
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRvStories.setLayoutManager(gridLayoutManager);
        }

        mRvStories.addItemDecoration(new GridSpacingItemDecoration(3, 2, 0, false, 0));
        mRvStories.setAdapter(adapter);
        // The first page is requested only after the adapter is set, so the result can be shown
        // through showStories.
        presenter.loadStories();

        mRvStories.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int itemCount = 0;
            int lastVisible = 0;
            Boolean atEnd = false;
            int[] lastPositions;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach a new last row, so upward or still scrolls are
                // ignored.
                if (dy > 0) {
                    if (layoutMode == 1) {
                        itemCount = linearLayoutManager.getItemCount();
                        lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    } else {
                        itemCount = gridLayoutManager.getItemCount();

                        if (lastPositions == null) {
                            // Allocated once with one slot per span, then reused on every scroll.
                            lastPositions = new int[gridLayoutManager.getSpanCount()];
                        }
                        lastPositions = gridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        // The staggered grid reports one last visible position per span, and the
                        // larger one is the lowest item on screen. For example, spans at 17 and 18
                        // give 18.
                        lastVisible = Math.max(lastPositions[0], lastPositions[1]);
                    }

                    // In list mode atEnd is cleared while the last row is not reached, so the
                    // condition below fires at the last row as it does in grid mode.
                    if (lastVisible < itemCount - 1 && layoutMode == 1) {
                        atEnd = false;
                    }

                    // Fires when the final item is visible, for example itemCount 20 and
                    // lastVisible 19. An empty list never pages.
                    if (itemCount > 0 && lastVisible == itemCount - 1 && !atEnd) {
                        if (!StoryDataManager.getInstance().isSearchMode) {
                            // The id of the last loaded feed is the cursor for the next page.
                            Feed feed = StoryDataManager.getInstance().mStoryFeeds.get(lastVisible);
                            presenter.loadMore(feed.id);
                        } else {
                            // Search paging asks for the next results with refresh set to false,
                            // while onRefresh passes true to start the search over.
                            presenter.search(StoryDataManager.getInstance().searchKeyword, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before super and the unbinder runs last. A second unbind would
        // throw, because bindings can be cleared only once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(storyResultReceiver);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void setState(boolean enableRefresh, boolean enableFab) {

    }

    @Override
    public void onPause() {
        // Pairs with attachView in onResume.
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);

        // Refreshes the connection monitor that the adapter consults to choose between the two
        // cover image fields.
        ConnectionMonitor.getInstance().refresh();
    }


    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void showStories() {
        // Replaces the whole adapter list with the data manager's feed list, which redraws every
        // row.
        adapter.setFeeds(StoryDataManager.getInstance().mStoryFeeds);
    }

    @Override
    public void setLoading(boolean loading) {
        mSwipeRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void showMoreStories() {
        // More pages are shown by resetting the whole list, not by inserting the new range.
        adapter.setFeeds(StoryDataManager.getInstance().mStoryFeeds);
    }

    @Override
    public void showError(String[] params, Throwable e) {
        String type = ErrorHandler.getErrorType(params, e);

        // Only dialog or alert error types reach the user, and any other type is dropped here.
        if (type.equals(ErrorHandler.ERROR_TYPE_DIALOG) || type.equals(ErrorHandler.ERROR_TYPE_ALERT)) {
            ErrorHandler.showError(getActivity(), params, e);
        }
    }

    @Override
    public void showSearchResults(String query, boolean isRefresh) {
        adapter.setFeeds(StoryDataManager.getInstance().mStorySearch);

        if (isRefresh) {
            // A refreshed search starts at the top, while paged results keep the scroll position.
            mRvStories.scrollToPosition(0);
        }
    }

    // Onclick item
    @Override
    public void onItemClick(int position) {
        Feed feed;
        // The position comes from the adapter, so the list chosen here must be the one last passed
        // to setFeeds.
        if (!StoryDataManager.getInstance().isSearchMode) {
            feed = StoryDataManager.getInstance().mStoryFeeds.get(position);
        } else {
            feed = StoryDataManager.getInstance().mStorySearch.get(position);
        }

        // Unlocked feeds with a youtube value open the web video viewer. Otherwise, unlocked feeds
        // with a direct video open the player on its URI. Locked feeds and all others open
        // SingleStoryActivity.
        if (!TextUtils.isEmpty(feed.youtube) && !ErrorHandler.isLocked(feed)) {
            Intent intent = new Intent(getActivity(), VideoWebViewerActivity.class);
            intent.putExtra("feed", feed);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(feed.video) && !ErrorHandler.isLocked(feed)) {
            Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
            intent.setData(Uri.parse(feed.video));
            intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            intent.putExtra("feed", feed);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), SingleStoryActivity.class);
            intent.putExtra("feed", feed);
            startActivity(intent);
        }
    }


    // On refresh
    @Override
    public void onRefresh() {
        StoryDataManager dataManager = StoryDataManager.getInstance();

        // The search-or-feed choice comes from the data manager's flag, as for paging and clicks.
        if (dataManager.isSearchMode) {
            presenter.search(dataManager.searchKeyword, true);
        } else {
            presenter.loadStories();
        }
    }

    BroadcastReceiver storyResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the adapter from whichever list the data manager's search flag selects.
            if (intent.getAction().equals("search_story_result")) {
                if (StoryDataManager.getInstance().isSearchMode) {
                    adapter.setFeeds(StoryDataManager.getInstance().mStorySearch);
                } else {
                    adapter.setFeeds(StoryDataManager.getInstance().mStoryFeeds);
                }
            }
        }
    };
}
