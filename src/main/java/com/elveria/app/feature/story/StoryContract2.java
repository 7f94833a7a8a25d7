/*
 * Declares the view and presenter pair that StorySearchPresenter implements, covering loading,
 * paging and searching stories and reporting results, loading state and errors.
 */
package com.elveria.app.feature.story;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;

public interface StoryContract2 {

    interface StoryView extends ViewHost {

        void showSearchResults(String keyword, boolean clean);

        void showStories();

        void showError(String[] errors, Throwable error);

        void setLoading(boolean loading);

        void showMoreStories();
    }

    interface StoryPresenter extends MvpPresenter<StoryView> {

        void loadStories();

        void search(String keyword, boolean clean);

        void loadMore(String lastId);

    }
}
