/*
 * Declares the catalog feed's view and presenter pair: loadFeed on the presenter ends in either a
 * parsed feed list or an error array for the view.
 */
package com.elveria.app.feature.catalog;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.Feed;

import java.util.ArrayList;

public interface CatalogContract {
    interface View2 extends ViewHost {
        void showFeeds(ArrayList<Feed> feeds);

        void showError(String[] errors, Throwable t);
    }

    interface Presenter extends MvpPresenter<View2> {
        void loadFeed();
    }
}
