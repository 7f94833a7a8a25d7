/*
 * Declares the search-results view, which is given a replacing list, an appended page or an error,
 * and a presenter type that adds no methods.
 */
package com.elveria.app.feature.catalog;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.Feed;

import java.util.ArrayList;

public interface SearchResultContract {
    interface View2 extends ViewHost {
        void showFeeds(ArrayList<Feed> feeds);

        void showError(String[] errors, Throwable t);

        void appendFeeds(ArrayList<Feed> feeds);
    }

    interface Presenter extends MvpPresenter<View2> {
    }
}
