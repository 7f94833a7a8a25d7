/*
 * Loads upcoming events for the list screen and deletes single items, reporting back through the
 * View2 it was given. loadEvents cancels any pending search, shows loading, and issues one of two
 * searches depending on FeatureFlags.isPublisher. On success it parses the JSON with
 * StoryDataManager and calls showFeeds; on failure it calls showError. deleteEvent shows loading
 * and then calls view.refresh on either outcome, which leads back into loadEvents.
 */
package com.elveria.app.feature.event;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

public class EventListPresenter extends BasePresenter<EventListContract.View2> implements EventListContract.Presenter {

    /**
     * Holds the latest search call so that a new load or a delete can cancel it first.
     */
    Call request;

    public EventListPresenter(EventListContract.View2 view2) {
        view = view2;
    }

    @Override
    public void loadEvents() {
        // Any earlier search still in flight is cancelled before a new one starts.
        if (request != null) request.cancel();
        view.setState(true, true);
        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                super.onSuccess(result);
                // result.value is the raw JSON response; parseStory turns it into the Feed list,
                // which is handed to the view as is.
                ArrayList<Feed> list = StoryDataManager.getInstance().parseStory(result.value);
                view.showFeeds(list);
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                super.onError(errors, e);
                view.showError(errors, e);
            }
        };
        // With the flag set, the signed-in app id is used. Otherwise a guest search runs with
        // FeatureFlags.DEFAULT_APP_ID and the stored device id. That id may be null if it was never saved.
        if (FeatureFlags.isPublisher) {
            request = ApiRepository.getInstance().searchUpcomingEvents(AppInfo.getId(), null, callback);
        } else {
            String id = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            request = BillionsApi.getInstance().searchUpcoming(FeatureFlags.DEFAULT_APP_ID, id, null, callback);
        }
    }

    @Override
    public void editEvent(Feed item) {
        // Opening the editor is delegated to the view; no request is made here.
        view.openEditor(item);
    }

    @Override
    public void deleteEvent(Feed item) {
        // A pending search is cancelled before deleting; the delete call itself is not kept in
        // request.
        if (request != null) request.cancel();
        view.setState(true, true);
        ApiRepository.getInstance().deleteItem(AppInfo.getId(), item.id, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                super.onSuccess(result);
                // Success and failure both call refresh, so the list is reloaded from the server
                // after any delete attempt.
                view.refresh();
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                super.onError(errors, e);
                view.refresh();
            }
        });
    }
}
