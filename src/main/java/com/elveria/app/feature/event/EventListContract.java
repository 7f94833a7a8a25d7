/*
 * Pairs the event list presenter, which loads, edits and deletes feeds, with its view, which shows
 * feeds or errors, opens the editor and reloads on refresh.
 */
package com.elveria.app.feature.event;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.Feed;

import java.util.ArrayList;

public class EventListContract {
    public interface Presenter extends MvpPresenter<View2> {
        void loadEvents();

        void editEvent(Feed item);

        void deleteEvent(Feed item);
    }

    public interface View2 extends ViewHost {

        void showFeeds(ArrayList<Feed> list);

        void showError(String[] errors, Throwable e);

        void openEditor(Feed item);

        void refresh();

    }
}
