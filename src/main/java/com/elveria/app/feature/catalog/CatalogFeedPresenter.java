/*
 * Fetches the catalog's stories for the bound view and passes it the parsed feed list or the
 * error. loadFeed first puts the view into its loading state and cancels any call still held in
 * request. It then starts a new call whose callback parses the JSON through StoryDataManager.
 * FeatureFlags.isPublisher decides which API client is asked.
 */
package com.elveria.app.feature.catalog;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

public class CatalogFeedPresenter extends BasePresenter<CatalogContract.View2> implements CatalogContract.Presenter {

    /**
     * Holds the most recent call so that the next loadFeed can cancel it before starting another.
     */
    Call request;

    CatalogFeedPresenter(CatalogContract.View2 v) {
        this.view = v;
    }

    @Override
    public void loadFeed() {
        if (view != null)
            view.setState(true, true);

        if (request != null) {
            request.cancel();
        }

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                ArrayList<Feed> feedList = StoryDataManager.getInstance().parseStory(result.value);
                if (view != null)
                    view.showFeeds(feedList);
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                if (view != null)
                    view.showError(errors, t);
            }
        };

        if (FeatureFlags.isPublisher) {
            request = ApiRepository.getInstance().searchCatalogStories(AppInfo.getId(), null, callback);
        } else {
            // The device id comes from shared preferences and is null when none was stored.
            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            request = BillionsApi.getInstance().getCatalogStories(FeatureFlags.DEFAULT_APP_ID, deviceId, null, callback);
        }
    }
}
