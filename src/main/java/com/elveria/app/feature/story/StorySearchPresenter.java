/*
 * Loads, pages and searches stories in the shared StoryDataManager. loadStories shows cached
 * stories first and then refreshes them through fetchStat, fetchStoryList and saveCache, holding
 * network data in pending fields until it is committed. The isLoading flag keeps loadStories,
 * loadMore and search from overlapping. search sends the query to a category, id-list or title
 * endpoint depending on whether it parses as a JSON object, a JSON array or neither. Each request
 * goes to ApiRepository for the publisher build and otherwise to BillionsApi with the stored
 * device id.
 */
package com.elveria.app.feature.story;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.FeedStat;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorySearchPresenter extends BasePresenter<StoryContract2.StoryView> implements StoryContract2.StoryPresenter {

    /**
     * Stats response pending until saveCache commits it.
     */
    JsonObject statJson;
    /**
     * Story-list response pending until saveCache commits it.
     */
    JsonObject listJson;
    /**
     * Parsed feeds that saveCache swaps into mStoryFeeds.
     */
    ArrayList<Feed> pendingFeeds;
    /**
     * Guards loadStories, loadMore and search against overlapping requests.
     */
    boolean isLoading;

    public StorySearchPresenter(StoryContract2.StoryView view) {
        this.view = view;
    }

    @Override
    public void loadStories() {
        if (!isLoading) {
            new AsyncTask<Void, Void, ArrayList<Feed>>() {
                @Override
                protected ArrayList<Feed> doInBackground(Void... params) {
                    isLoading = true;

                    ArrayList<Feed> list = null;
                    String stat = StoryDataManager.getInstance().getCacheStat();
                    String listIn = StoryDataManager.getInstance().getCacheListIn();

                    if (stat != null && listIn != null) {
                        Gson gson = new GsonBuilder().create();
                        JsonObject jStat = gson.fromJson(stat, JsonObject.class);
                        StoryDataManager.getInstance().parseStat(jStat);

                        JsonObject jListIn = gson.fromJson(listIn, JsonObject.class);
                        list = StoryDataManager.getInstance().parseStory(jListIn);
                        StoryDataManager.getInstance().parseBoughtData(jListIn);
                    }

                    return list;
                }

                protected void onPostExecute(ArrayList<Feed> result) {
                    isLoading = false;
                    if (result != null && view != null) {
                        StoryDataManager.getInstance().mStoryFeeds.clear();
                        StoryDataManager.getInstance().mStoryFeeds.addAll(result);

                        view.showStories();
                    }
                    // Always runs, so a network refresh follows the cache load even when no cache
                    // exists.
                    fetchStat();
                }
            }.execute();
        }
    }

    private void fetchStat() {
        isLoading = true;

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                statJson = result.value;

                FeedStat feedStat = new Gson().fromJson(statJson, FeedStat.class);
                fetchStoryList(feedStat);
            }

            // A stats failure only clears the loading state and shows no error.
            @Override
            public void onError(String[] errors, Throwable e) {
                isLoading = false;
                if (view != null) {
                    view.setLoading(false);
                }
            }
        };

        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().getStats(AppInfo.getId(), callback);
        } else {
            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            BillionsApi.getInstance().getStats(AppInfo.getId(), deviceId, callback);
        }
    }

    private void fetchStoryList(FeedStat stat) {
        // Request at most the first 50 stories
        int index = 49;
        // Sends at most 50 ids; for example, 120 orders send ids 0 to 49, and an empty orders list
        // sends "[]".
        if (stat.orders.size() <= 50) {
            index = stat.orders.size() - 1;
        }
        JsonArray jsonArray = new JsonArray();

        for (int i = 0; i <= index; i++) {
            jsonArray.add(stat.orders.get(i));
        }

        final String ids = jsonArray.toString();

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                isLoading = false;
                if (view != null) {
                    view.setLoading(false);
                }

                StoryDataManager.getInstance().parseBoughtData(result.value);

                listJson = result.value;
                pendingFeeds = StoryDataManager.getInstance().parseStory(listJson);

                // When stories are already shown, the new list is committed only if its first id
                // is unchanged; otherwise the data stays pending and the view is not told. An
                // empty current list commits straight away.
                if (StoryDataManager.getInstance().mStoryFeeds.size() > 0) {
                    Feed oldF = StoryDataManager.getInstance().mStoryFeeds.get(0);
                    Feed newF = pendingFeeds.isEmpty() ? null : pendingFeeds.get(0);
                    if (newF != null && oldF.id.equals(newF.id)) {
                        saveCache();
                    }
                } else {
                    saveCache();
                }
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                isLoading = false;
                if (view != null) {
                    view.setLoading(false);
                    view.showError(errors, e);
                }
            }
        };

        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().listByStoryIds(AppInfo.getId(), ids, callback);
        } else {
            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            BillionsApi.getInstance().listStoriesIn(AppInfo.getId(), ids, deviceId, callback);
        }
    }

    /**
     * Requires statJson, listJson and pendingFeeds to be set by a successful fetchStat and
     * fetchStoryList. With any of them null it throws NullPointerException, so a second call after
     * the fields are cleared also throws.
     */
    public void saveCache() {
        String stat = statJson.toString();
        StoryDataManager.getInstance().setCacheStat(stat);
        StoryDataManager.getInstance().parseStat(statJson);

        String listIn = listJson.toString();
        StoryDataManager.getInstance().setCacheListIn(listIn);

        StoryDataManager.getInstance().mStoryFeeds.clear();
        StoryDataManager.getInstance().mStoryFeeds.addAll(pendingFeeds);

        if (view != null) {
            view.showStories();
        }

        // Cleared so that the same response is never committed twice.
        statJson = null;
        listJson = null;
        pendingFeeds = null;
    }

    /**
     * Load more:
     */
    @Override
    public void loadMore(String lastId) {
        // Pages forward from lastId, whose index in stat.ids must exist. For example, index 40
        // with count 50 gives start 41 and end 61, which is capped to 49. It does nothing when the
        // list already holds count items.
        if (!isLoading) {
            StoryDataManager sdm = StoryDataManager.getInstance();
            if (sdm.mStoryFeeds.size() == sdm.stat.getCount()) {
                isLoading = false;
            } else {
                isLoading = true;

                int id = sdm.stat.ids.get(lastId);
                int start = id + 1;
                int end = start + 20;
                if (end >= sdm.stat.getCount()) {
                    end = sdm.stat.getCount() - 1;
                }

                final String jsonIds = sdm.getJsonArraySequenceIds(start, end);

                if (view != null) {
                    view.setLoading(true);
                }
                ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        isLoading = false;
                        StoryDataManager.getInstance().parseBoughtData(result.value);

                        ArrayList<Feed> moreFeeds = StoryDataManager.getInstance().parseStory(result.value);
                        StoryDataManager.getInstance().mStoryFeeds.addAll(moreFeeds);

                        if (view != null) {
                            view.setLoading(false);
                            view.showMoreStories();
                        }
                    }

                    @Override
                    public void onError(String[] errors, Throwable e) {
                        isLoading = false;
                        if (view != null) {
                            view.setLoading(false);
                            view.showError(errors, e);
                        }
                    }
                };

                if (FeatureFlags.isPublisher) {
                    ApiRepository.getInstance().listByStoryIds(AppInfo.getId(), jsonIds, callback);
                } else {
                    String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
                    BillionsApi.getInstance().listStoriesIn(AppInfo.getId(), jsonIds, deviceId, callback);
                }
            }
        }

    }

    @Override
    public void search(final String query, final boolean reset) {
        final StoryDataManager manager = StoryDataManager.getInstance();
        if (!TextUtils.isEmpty(query) && !isLoading) {
            if (!reset && manager.isAllSearchFetched()) {
                return;
            }
            isLoading = true;

            final boolean isObjectSearch = CommonUtils.isJsonObject(query);
            final boolean isStoryIdsSearch = CommonUtils.isJsonArray(query);
            final Float cursor;
            // A reset or an empty result list starts from a null cursor. Otherwise the last
            // result's position is the cursor; for example, a last result at position 12.5 sends
            // 12.5.
            if (manager.mStorySearch.isEmpty() || reset) {
                cursor = null;
            } else {
                cursor = manager.mStorySearch.get(manager.mStorySearch.size() - 1).position;
            }

            ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    isLoading = false;
                    // A null cursor tells parseStorySearch that this is a first page.
                    StoryDataManager.getInstance().parseStorySearch(result.value, cursor == null);

                    if (view != null) {
                        view.setLoading(false);
                        view.showSearchResults(query, reset);
                    }
                }

                @Override
                public void onError(String[] errors, Throwable e) {
                    isLoading = false;
                    if (view != null) {
                        view.setLoading(false);
                        view.showError(errors, e);
                    }
                }
            };

            // Only a reset search shows the loading indicator, while its callbacks clear it on
            // both paths.
            if (reset && view != null) {
                view.setLoading(true);
            }

            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            // The object check comes first, so a JSON object query always uses category search. An
            // array query sends ids without a cursor, and any other text is searched by title.
            if (isObjectSearch) {
                if (FeatureFlags.isPublisher) {
                    ApiRepository.getInstance().searchByCategory(AppInfo.getId(), query, cursor, callback);
                } else {
                    BillionsApi.getInstance().searchByCategory(AppInfo.getId(), deviceId, query, cursor, callback);
                }
            } else if (isStoryIdsSearch) {
                String cleanIds = keepNumericIds(query);

                if (FeatureFlags.isPublisher) {
                    ApiRepository.getInstance().listByStoryIds(AppInfo.getId(), cleanIds, callback);
                } else {
                    BillionsApi.getInstance().listStoriesIn(AppInfo.getId(), cleanIds, deviceId, callback);
                }
            } else {
                if (FeatureFlags.isPublisher) {
                    ApiRepository.getInstance().searchByTitle(AppInfo.getId(), query, cursor, callback);
                } else {
                    BillionsApi.getInstance().searchByTitle(AppInfo.getId(), deviceId, query, cursor, callback);
                }
            }
        }
    }

    /**
     * Keeps only ids made entirely of digits and returns them as a JSON array; for example,
     * ["12","a7","30"] becomes ["12","30"]. The input has already passed the JSON array check in
     * search.
     */
    private String keepNumericIds(String ids) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> storyIds = gson.fromJson(ids, type);

        ArrayList<String> removes = new ArrayList<>();
        for (String id : storyIds) {
            if (!TextUtils.isDigitsOnly(id)) {
                removes.add(id);
            }
        }
        // removeAll drops every occurrence of each rejected id.
        storyIds.removeAll(removes);
        return new Gson().toJson(storyIds);
    }
}
