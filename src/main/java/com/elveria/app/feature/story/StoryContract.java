/*
 * Declares the view and presenter pair for a story feed screen. The presenter loads, pages,
 * removes, bookmarks and caches stories, and the view shows feeds, loading, empty and error
 * states.
 */
package com.elveria.app.feature.story;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

public interface StoryContract {

    interface StoryView extends ViewHost {
        void showFeeds();

        void setRefreshing(boolean refreshing);

        void showLoading();

        void hideLoading();

        void showEmptyState();

        void hideEmptyState();

        void showError(String[] params, Throwable e);
    }

    interface StoryPresenter extends MvpPresenter<StoryView> {
        void loadStories();

        void removeStory(int position);

        void loadBookmarks();

        void loadMore(String storyId);

        void saveCache();
    }

}
