package com.elveria.app.feature.catalog;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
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

/**
 * Runs catalog searches by keyword and category, with one request kept at a time.
 */
public class SearchResultPresenter extends BasePresenter<SearchResultContract.View2> implements SearchResultContract.Presenter {

    Call request;

    public SearchResultPresenter(SearchResultContract.View2 v) {
        this.view = v;
    }

    /**
     * A null cursor marks a fresh search, so the results replace the list. Products keep their
     * category in lower case (as the product form saves it); the screens show it capitalised.
     */
    public void search(final String keyword, final String category) {
        fetchStories(keyword, category == null ? null : category.toLowerCase(), null);
    }

    private void fetchStories(final String keyword, final String category, final Float cursor) {
        if (view != null)
            view.setState(true, true);

        // A new search cancels the older one, so its results never arrive after the new query.
        if (request != null) {
            request.cancel();
        }

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                ArrayList<Feed> feedList = StoryDataManager.getInstance().parseStory(result.value);
                if (view != null) {
                    view.setState(false, false);
                    // without a cursor this is a fresh search, otherwise a next page
                    if (cursor == null) {
                        view.showFeeds(feedList);
                    } else {
                        view.appendFeeds(feedList);
                    }
                }
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                // The view ends the loading state and shows the failure.
                if (view != null)
                    view.showError(errors, t);
            }
        };

        if (FeatureFlags.isPublisher) {
            request = ApiRepository.getInstance().searchCatalogByTitle(AppInfo.getId(), keyword, category, cursor, callback);
        } else {
            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            // Both branches send the same search fields; only the endpoint and device id differ.
            request = BillionsApi.getInstance().searchCatalog(AppInfo.getId(), deviceId, keyword, category, cursor, callback);
        }
    }
}
