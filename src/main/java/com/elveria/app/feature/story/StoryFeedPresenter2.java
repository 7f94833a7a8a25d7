/*
 * Presents a selected story feed to its view and runs two asynchronous lookups. onFeedSelected
 * builds a header line from the feed's category and creation date, each gated by an app-wide cover
 * flag, then picks exactly one of four display modes. updateFeedState shows loading while the
 * trial expiry is checked, then reports the result with the original position and favourite flag.
 * onFeedIdSelected fetches raw content, extracts a manifest URL and caches it in a field for later
 * calls; detachView cancels that fetch if it is still running.
 */
package com.elveria.app.feature.story;

import android.text.TextUtils;

import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.FreeTrialApi;
import com.elveria.app.util.StringUtils;
import com.elveria.lib.api.ApiClient;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryFeedPresenter2 extends BasePresenter<FeedActionContract.FeedActionView>
        implements FeedActionContract.FeedActionPresenter {

    /**
     * Manifest URL from the first successful fetch; once set, onFeedIdSelected shows it directly
     * instead of calling the network again.
     */
    String cachedContent;
    Call call;

    public StoryFeedPresenter2(FeedActionContract.FeedActionView view) {
        this.view = view;
    }

    // Resolves the feed's category title, using the app's category tree when the entry is a nested object
    private String buildCategoryPrefix(String category) {
        // Stays empty for an empty category. Any exception, such as bad JSON or a missing tree
        // node or title, returns whatever was built before it, usually still empty.
        String prefix = "";
        if (!TextUtils.isEmpty(category)) {
            try {
                AppInfo info = SharedPrefs.getInstance().getObject(AppInfo.class);
                JsonObject tree = new Gson().fromJson(info.categories, JsonObject.class);

                JsonObject cat = new Gson().fromJson(category, JsonObject.class);

                String categoryName = null;
                if (tree != null && cat != null) {
                    Iterator<Map.Entry<String, JsonElement>> iterator = cat.entrySet().iterator();
                    // Only the first entry of the category object is used. A null value means the
                    // key names a node in the app's category tree, and that node's title is used;
                    // otherwise the value itself is the name. Example: {"12":null} reads the title
                    // of tree node "12", while {"12":"News"} gives News.
                    if (iterator.hasNext()) {
                        Map.Entry<String, JsonElement> item = iterator.next();
                        if (item.getValue().isJsonNull()) {
                            categoryName = tree.getAsJsonObject(item.getKey()).get("title").getAsString();
                        } else {
                            categoryName = item.getValue().getAsString();
                        }
                    }
                }

                if (!TextUtils.isEmpty(categoryName)) {
                    prefix += categoryName;
                }

                // The separator is added whenever both flags are on, even if no name was found, so
                // the date that onFeedSelected appends follows it, as in "News  |  " plus the dd
                // MMM yyyy text.
                if (AppInfo.getInstance().show_cover_category && AppInfo.getInstance().show_cover_date) {
                    prefix += "  |  ";
                }

            } catch (Exception e) {

            }
        }
        return prefix;
    }

    @Override
    public void onFeedSelected(Feed feed) {
        if (view != null) {
            view.showFeedDetail(feed);
            // Assumes contentArray holds at least one item; only the first is shown as posted.
            view.showPostedItem(feed.contentArray.get(0));

            String feedMessage = "";
            Date date = CommonUtils.fromUnixSeconds(feed.created_at);
            if (AppInfo.getInstance().show_cover_category) {
                feedMessage += buildCategoryPrefix(feed.category);
            }
            if (AppInfo.getInstance().show_cover_date) {
                feedMessage += new SimpleDateFormat("dd MMM yyyy").format(date);
            }

            view.showMessage(feedMessage);

            // Only the first match is shown, in this order: video or YouTube link, then choices,
            // then sponsored, else bookmarked. A choices or sponsored value of "{}" counts as
            // empty.
            if (!TextUtils.isEmpty(feed.video) || !TextUtils.isEmpty(feed.youtube)) {
                view.showFeedShared(feed);
            } else if (!TextUtils.isEmpty(feed.choices) && !feed.choices.equals("{}")) {
                view.showFeedPurchased(feed);
            } else if (!TextUtils.isEmpty(feed.sponsored) && !feed.sponsored.equals("{}")) {
                view.showFeedRemoved(feed);
            } else {
                view.showFeedBookmarked(feed);
            }
        }
    }

    @Override
    public void updateFeedState(int position, boolean isFavorite) {
        if (view != null) {
            // Loading is switched on here and off in both callbacks, which skip all view work if
            // the view was cleared in the meantime.
            view.setState(true, false);
            FreeTrialApi.checkExpiry(new FreeTrialApi.ResultCallback() {
                @Override
                public void onExpiryChecked(boolean verified) {
                    if (view != null) {
                        view.setState(false, false);
                        view.updateFeedView(verified, position, isFavorite);
                    }
                }

                @Override
                public void onError(String[] ids, Throwable error) {
                    if (view != null) {
                        view.setState(false, false);
                        view.showError(ids, error);
                    }
                }
            });
        }
    }

    @Override
    public void onFeedIdSelected(String feedId) {
        // The cache is only used while a view is attached. With no view, a new request is made
        // even if a value is cached, and it overwrites the cache.
        if (cachedContent != null && view != null) {
            view.showToast(cachedContent);
        } else {
            call = ApiClient.createAlternateService().fetchRaw(feedId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // An IOException while reading the body is ignored, as are
                            // unsuccessful responses and failures, so the cache keeps its old
                            // value.
                            cachedContent = StringUtils.getDashManifestUrl(response.body().string());
                            if (view != null) {
                                view.showToast(cachedContent);
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels a raw-content fetch still in flight so its result is not delivered after
        // detaching.
        if (call != null) {
            call.cancel();
        }
    }
}
