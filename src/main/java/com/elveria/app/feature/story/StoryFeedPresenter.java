/*
 * Fills the shared StoryDataManager.mStoryFeeds list for the story feed in two passes: first from
 * cached stat and list JSON on a background thread, then from the network through fetchStat,
 * fetchStoryList and saveCache. Network results wait in statJson, listJson and pendingFeeds until
 * saveCache writes them to the cache and swaps them into the list. The isLoading flag makes
 * loadStories and loadMore return early while a load is running. Each request goes to
 * ApiRepository when FeatureFlags.isPublisher is set, and otherwise to BillionsApi with the stored
 * device id. removeStory deletes one item by position, and loadBookmarks chains a saves request
 * into a story-list request.
 */
package com.elveria.app.feature.story;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.BookmarkReaction;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.FeedStat;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StoryFeedPresenter extends BasePresenter<StoryContract.StoryView> implements StoryContract.StoryPresenter {

    /**
     * Raw stats response from the last fetchStat, kept until saveCache writes it to the cache;
     * saveCache nulls it afterwards.
     */
    JsonObject statJson;
    /**
     * Raw story-list response from fetchStoryList, pending in the same way as statJson.
     */
    JsonObject listJson;
    /**
     * Feeds parsed from listJson, waiting to replace mStoryFeeds.
     */
    ArrayList<Feed> pendingFeeds;
    /**
     * Set while the cache load or the network chain runs; loadStories and loadMore do nothing
     * while it is true, but removeStory and loadBookmarks do not check it.
     */
    boolean isLoading;

    public StoryFeedPresenter(StoryContract.StoryView view) {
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

                    // The cache is used only when both strings exist; otherwise the task returns
                    // null and the current list is left as it is.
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

                // Runs on the UI thread. The list is replaced only when the cache yielded a list
                // and a view is attached.
                protected void onPostExecute(ArrayList<Feed> result) {
                    isLoading = false;
                    if (result != null && view != null) {
                        StoryDataManager.getInstance().mStoryFeeds.clear();
                        StoryDataManager.getInstance().mStoryFeeds.addAll(result);

                        view.showFeeds();
                    }
                    // Called on every path, so a network refresh follows each cache load,
                    // including when there was no cache.
                    fetchStat();
                }
            }.execute();
        }
    }

    @Override
    public void saveCache() {
        try {
            String stat = statJson.toString();
            StoryDataManager.getInstance().setCacheStat(stat);
            StoryDataManager.getInstance().parseStat(statJson);

            String listIn = listJson.toString();
            StoryDataManager.getInstance().setCacheListIn(listIn);

            StoryDataManager.getInstance().mStoryFeeds.clear();
            StoryDataManager.getInstance().mStoryFeeds.addAll(pendingFeeds);

            if (view != null) {
                view.showFeeds();
            }
        } catch (NullPointerException e) {
            // No pending data to apply
        }


        // The pending fields are cleared on both the success and the failure path, so data is
        // committed at most once per fetch.
        statJson = null;
        listJson = null;
        pendingFeeds = null;
    }

    private void fetchStat() {
        // Stays true after the stats call succeeds, because fetchStoryList continues the chain and
        // clears the flag.
        isLoading = true;

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // The raw object is kept for caching, and a FeedStat copy supplies the story
                // order.
                statJson = result.value;

                FeedStat feedStat = new Gson().fromJson(statJson, FeedStat.class);
                fetchStoryList(feedStat);
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                isLoading = false;
                if (view != null) {
                    view.setRefreshing(false);
                    view.showError(errors, e);
                }
            }
        };

        // The publisher build calls getStats without a device id. Other builds pass the stored id,
        // which is null when the preference was never set.
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().getStats(AppInfo.getId(), callback);
        } else {
            String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
            BillionsApi.getInstance().getStats(AppInfo.getId(), deviceId, callback);
        }
    }

    /**
     * Takes the first min(50, size) ids from stat.orders. For example, 120 orders give index 49
     * and ids 0 to 49, 30 orders give ids 0 to 29, and 0 orders give index -1 and the array "[]".
     */
    private void fetchStoryList(FeedStat stat) {
        // Request at most the first 50 stories
        int index = 49;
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
                    view.setRefreshing(false);
                }

                // Bought data is parsed from the same response before the stories are.
                StoryDataManager.getInstance().parseBoughtData(result.value);

                listJson = result.value;
                pendingFeeds = StoryDataManager.getInstance().parseStory(listJson);

                // If stories are already shown, the new list is committed only when its first id
                // matches the current first id. A different first story, or an empty response,
                // leaves the data pending and only hides the empty state. If nothing is shown yet,
                // the data is committed at once.
                if (StoryDataManager.getInstance().mStoryFeeds.size() > 0) {
                    Feed oldF = StoryDataManager.getInstance().mStoryFeeds.get(0);
                    // A response without stories counts as a changed first story.
                    Feed newF = pendingFeeds.isEmpty() ? null : pendingFeeds.get(0);
                    if (newF == null || !oldF.id.equals(newF.id)) {
                        // First story changed: keep the new data pending instead of replacing the list
                        if (view != null) {
                            view.hideEmptyState();
                        }
                    } else {
                        saveCache();
                    }

                    // Open bundle after result
                    if (view != null && AppInfo.getInstance().getFeatures().keep_show_bundle
                            && !FeatureFlags.isPublisher) {
                        Intent intent = new Intent("search_open_bundle");
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                    }
                } else {
                    saveCache();
                }

            }

            @Override
            public void onError(String[] errors, Throwable e) {
                isLoading = false;
                if (view != null) {
                    view.setRefreshing(false);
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
     * Load more:
     */
    @Override
    public void loadMore(String storyId) {
        // Fetches the window after storyId, whose index comes from stat.ids; storyId must be
        // present there, because unboxing a missing entry throws. For example, index 10 with count
        // 100 gives start 11 and end 31, while index 10 with count 25 caps end at 24. Nothing is
        // fetched when the list already holds count items.
        if (!isLoading) {
            StoryDataManager sdm = StoryDataManager.getInstance();
            if (sdm.mStoryFeeds.size() == sdm.stat.getCount()) {
                isLoading = false;
            } else {
                isLoading = true;

                int id = sdm.stat.ids.get(storyId);
                int start = id + 1;
                int end = start + 20;
                if (end >= sdm.stat.getCount()) {
                    end = sdm.stat.getCount() - 1;
                }

                final String jsonIds = sdm.getJsonArraySequenceIds(start, end);

                ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        isLoading = false;
                        StoryDataManager.getInstance().parseBoughtData(result.value);

                        ArrayList<Feed> moreFeeds = StoryDataManager.getInstance().parseStory(result.value);
                        // New feeds are appended after the existing ones and are not checked for
                        // duplicates.
                        StoryDataManager.getInstance().mStoryFeeds.addAll(moreFeeds);

                        if (view != null) {
                            view.showLoading();
                        }
                    }

                    @Override
                    public void onError(String[] errors, Throwable e) {
                        isLoading = false;
                        if (view != null) {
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

    /**
     * position must be a valid index into mStoryFeeds when this is called; only the story id is
     * kept for the callback.
     */
    @Override
    public void removeStory(final int position) {
        if (view != null) {
            // Marks the view busy before the delete request; both callbacks reset it.
            view.setState(true, false);
        }

        final String storyId = StoryDataManager.getInstance().mStoryFeeds.get(position).id;

        // The delete always goes through ApiRepository, whatever the value of
        // FeatureFlags.isPublisher.
        ApiRepository.getInstance().deleteItem(AppInfo.getId(), storyId, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // The story is looked up again by id, because the list may have changed while the
                // request was pending.
                for (int i = 0; i < StoryDataManager.getInstance().mStoryFeeds.size(); i++) {
                    if (storyId.equals(StoryDataManager.getInstance().mStoryFeeds.get(i).id)) {
                        StoryDataManager.getInstance().mStoryFeeds.remove(i);
                        break;
                    }
                }
                if (view != null) {
                    view.setState(false, false);
                    view.hideLoading();
                }

            }

            @Override
            public void onError(String[] errors, Throwable e) {
                // On error the list is left unchanged.
                if (view != null) {
                    view.setState(false, false);
                    view.showError(errors, e);
                }
            }
        });
    }

    @Override
    public void loadBookmarks() {

        final StoryDataManager manager = StoryDataManager.getInstance();

        isLoading = true;

        final ApiCallback<JsonObject> searchCallback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                isLoading = false;

                // Passes the true flag that search also passes for a first page with no cursor.
                manager.parseStorySearch(result.value, true);

                if (view != null) {
                    view.setState(false, false);
                    view.showEmptyState();
                }
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                isLoading = false;

                if (view != null) {
                    view.setState(false, false);
                    view.showError(errors, e);
                }
            }
        };

        // Filled by bookmarkCallback and turned into the id list for the second request; a new
        // array is made on each call.
        final JsonArray storyIds = new JsonArray();
        final String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        // The first step: it gathers the story ids from the saved reactions, then requests those
        // stories. A failure here clears isLoading and the busy state and shows the error.
        final ApiCallback<JsonObject> bookmarkCallback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // Expects the saves response to carry its reactions in a "result" array.
                JsonArray pResult = result.value.get("result").getAsJsonArray();

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<BookmarkReaction>>() {
                }.getType();
                ArrayList<BookmarkReaction> saveds = gson.fromJson(pResult, type);

                // Ids are added in reaction order, and duplicates are kept.
                for (BookmarkReaction r : saveds) {
                    storyIds.add(r.story_id);
                }

                if (!FeatureFlags.isPublisher) {
                    BillionsApi.getInstance().listStoriesIn(AppInfo.getId(),
                            storyIds.toString(),
                            deviceId,
                            searchCallback);
                } else {
                    ApiRepository.getInstance().listByStoryIds(AppInfo.getId(), storyIds.toString(), searchCallback);
                }
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                searchCallback.onError(errors, e);
            }
        };

        if (view != null) {
            view.setState(true, false);
        }

        if (!FeatureFlags.isPublisher) {
            BillionsApi.getInstance().listSaves(AppInfo.getId(), deviceId, bookmarkCallback);
        } else {
            ApiRepository.getInstance().listSaves(AppInfo.getId(), deviceId, bookmarkCallback);
        }
    }

}
