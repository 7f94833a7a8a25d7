/*
 * Keeps the bookmark button in a floating menu in step with a set of ids stored in
 * SharedPreferences under "bookmarks", and sends add or remove requests to one of two backends
 * chosen by FeatureFlags.isPublisher. The constructor finds the icon by its "BOOKMARK" tag.
 * loadState reads the stored set and repaints the icon through refreshIcon. toggleBookmark reads
 * the set again and picks add or remove by membership. Its success callbacks change the set, write
 * it back through saveBookmarks, and call loadState so the icon follows the stored state.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import billions.subs.mager.R;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public class BookmarkManager {

    private Context context;
    private Activity activity;
    private SharedPreferences preferences;
    private FloatingMenuView menuView;
    /**
     * True when the id last passed to loadState is in the stored set; refreshIcon tints the icon
     * from it.
     */
    private boolean bookmarked;
    /**
     * Replaced by the stored set in loadState and by a fresh copy in toggleBookmark; the request
     * callbacks then add to or remove from whichever set is here when they run.
     */
    private Set bookmarks = new HashSet<>();
    private ImageView bookmarkIcon;

    /**
     * Read once, when the manager is built; every add or remove request sends this value.
     */
    private String userId = AppInfo.getId();

    public BookmarkManager(Context context, FloatingMenuView menuView, SharedPreferences preferences){
        this.context = context;
        this.menuView = menuView;
        // The cast means the context passed in must be an Activity, or construction throws
        // ClassCastException; the Activity is used for toasts, error display and starting login.
        this.activity = (Activity) context;
        this.preferences = preferences;

        // The menu view must already hold a child tagged "BOOKMARK" at construction, since
        // refreshIcon uses this reference with no null check.
        this.bookmarkIcon = (ImageView) this.menuView.findViewWithTag("BOOKMARK");
    }

    /**
     * Example: with {"a","b"} stored, loadState("b") sets bookmarked to true and tints the icon
     * green; loadState("c") clears the tint.
     */
    public void loadState(String trackId){

        // With no stored set, nothing is loaded and bookmarks stays the empty set.
        if (preferences.contains("bookmarks")){
            bookmarks = preferences.getStringSet("bookmarks", null);
            if (bookmarks.contains(trackId)){
                bookmarked = true;
            } else {
                bookmarked = false;
            }
            refreshIcon();
        }
    }

    /**
     * Both branches set the same drawable, so only the tint shows the state; updateMainIcon then
     * lets the menu's main button reflect the change.
     */
    private void refreshIcon(){
        if (bookmarked) {
            bookmarkIcon.setImageResource(R.drawable.ic_btn_bookmark);
            bookmarkIcon.setColorFilter(ContextCompat.getColor(context, R.color.green_88CAA7));
        } else {
            bookmarkIcon.setImageResource(R.drawable.ic_btn_bookmark);
            bookmarkIcon.clearColorFilter();
        }
        menuView.updateMainIcon();
    }

    public void toggleBookmark(String id){
        // Neighbouring pages each hold a manager, so the set is read again at the tap.
        bookmarks = new HashSet<>(preferences.getStringSet("bookmarks", new HashSet<String>()));

        // This local shadows the field, so the add-or-remove choice below follows the freshly read
        // set, not the field's last loaded state.
        boolean bookmarked = bookmarks.contains(id);

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // Right after add, the contains check below holds, so a successful add shows the
                // toast and reloads the icon state from the saved set.
                bookmarks.add(id);
                saveBookmarks(bookmarks);

                if (bookmarks.contains(id)) {
                    CommonUtils.showToast(activity, "Added to Bookmarks");
                    loadState(id);
                }
                AnalyticTracker.newInstance(context.getApplicationContext()).markTracking(AnalyticTracker.bookmarkType,id);
            }

            @Override
            public void onError(String[] errorString, Throwable throwable) {
                String errorCode = ErrorHandler.getErrorCode(errorString, throwable);

                // The icon is untinted and the field reset, so after a failed add the button shows
                // the not-bookmarked state.
                ImageView iv = (ImageView) menuView.findViewWithTag("BOOKMARK");
                iv.clearColorFilter();

                BookmarkManager.this.bookmarked = false;

                // In publisher mode a failed add shows nothing beyond the icon reset; otherwise a
                // login-required code opens LoginActivity for a result, and any other error is
                // shown.
                if (!FeatureFlags.isPublisher) {
                    if (errorCode.equals(ErrorHandler.LOGIN_REQUIRED)) {
                        CommonUtils.showToast(context, "Please Login First");
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivityForResult(intent, 1256);
                    } else {
                        ErrorHandler.showError(activity, errorString, throwable);
                    }
                }
            }

        };

        ApiCallback<JsonObject> callbackRemove = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // After a removal, a local broadcast goes out in this process with action 6 if no
                // bookmarks remain and 7 otherwise.
                Intent intent = new Intent("ACTION_STORIES_COLLECTION");
                bookmarks.remove(id);
                saveBookmarks(bookmarks);

                if (!bookmarks.contains(id)){
                    CommonUtils.showToast(activity, "Removed from Bookmarks");
                    loadState(id);
                }

                if (bookmarks.isEmpty()) {
                    intent.putExtra("action", 6);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else {
                    intent.putExtra("action", 7);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                AnalyticTracker.newInstance(context.getApplicationContext()).markTracking(AnalyticTracker.unbookmarkType,id);
            }

            @Override
            public void onError(String[] errorString, Throwable throwable) {
                // A failed removal changes neither the set nor the icon; it only shows the error.
                ErrorHandler.showError(activity, errorString, throwable);
            }

        };

        // Not bookmarked sends a save request, bookmarked sends a remove request; publisher mode
        // uses ApiRepository and otherwise BillionsApi, each with the matching callback.
        if (!bookmarked) {
            if (FeatureFlags.isPublisher) {
                ApiRepository.getInstance().saveReactionNow(userId, id, callback);
            } else
                BillionsApi.getInstance().saveReaction(userId, id, callback);
        } else if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().clearReaction(userId, id, callbackRemove);
        } else {
            BillionsApi.getInstance().removeReaction(userId, id, callbackRemove);
        }
    }

    /**
     * The set is copied into a new HashSet before it goes to the editor, so later edits by the
     * callbacks to the caller's set cannot reach the value being stored; apply writes in the
     * background.
     */
    private void saveBookmarks(Set<String> bookmarks){
        Set<String> tempBookmarks = new HashSet<>();
        SharedPreferences.Editor editor = preferences.edit();
        tempBookmarks.addAll(bookmarks);
        editor.putStringSet("bookmarks", tempBookmarks);
        editor.apply();
    }
}
