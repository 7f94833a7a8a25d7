/*
 * A static toolbox with a little shared state. The error methods form a chain: getErrorType sorts
 * a failure by whether the server sent errors and by the exception's class, getErrorCode and
 * getErrorMessage build on it, and showError puts the message in a dialog. storeStoryBundles
 * replaces the static story-bundle map that getFeedBundles reads, and clearCache resets that map
 * to null along with the user's preferences and cache files. loadLoadingImage and clearCache do
 * their file work on a new thread and post their callbacks to the main looper, so listeners run on
 * the UI thread.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.feature.splashscreen.SplashScreenActivity;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.FileUtils;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.SharedPrefs;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's shared helpers for errors (classification and display), the lock state of stories, the
 * story-bundle map and catalog categories kept from the app info, the cached loading image, clearing
 * the signed-in user's data, and sharing stories (also to Facebook).
 */
public class ErrorHandler {

    /** The error code the server sends when an operation needs a signed-in user and has none. */
    public static final String LOGIN_REQUIRED = "login_required";

    /** Error types returned by getErrorType. */
    public static final String ERROR_TYPE_DIALOG = "dialog";
    public static final String ERROR_TYPE_ALERT = "alert";
    public static final String ERROR_NO_NETWORK = "no_network";
    public static final String ERROR_TIMEOUT = "timeout";

    private static final String PREF_FACEBOOK_TOKEN = "facebook_token";

    /** Preference keys that belong to the signed-in user; clearCache removes them. */
    private static final String[] USER_KEYS = {"PREF_COOKIE", "logged_id", "app_id", "subscr_dur", "active",
            "bookmarks", "subscriber_list", "complete_profile", "_stat", "_list_in", "BUNDLES_LIST",
            "TOPICS_LIST", "SEARCH_HISTORY_LIST", PREF_FACEBOOK_TOKEN};

    /**
     * Replaced as a whole by storeStoryBundles. It is null until that first runs and becomes null
     * again after clearCache.
     */
    private static Map<String, ArrayList<String>> storyBundles;

    public interface CacheCallback {
        void onCacheCleared();
    }

    public interface InputCallback {
        void onInput(String text);
    }

    // ---- errors ----

    /** True when the server answered with errors (a failed request without any is a network fault). */
    public static boolean hasError(String[] errors) {
        return errors != null && errors.length > 0;
    }

    /**
     * The server's errors are shown in a dialog (ERROR_TYPE_DIALOG); a request that never got an
     * answer is ERROR_TIMEOUT or ERROR_NO_NETWORK; anything else is ERROR_TYPE_ALERT.
     */
    public static String getErrorType(String[] errors, Throwable t) {
        // The order matters. SocketTimeoutException is itself an IOException, so the timeout test
        // must come before the general network test. Server errors win over any exception, so a
        // failure that has both counts as a dialog.
        if (hasError(errors)) {
            return ERROR_TYPE_DIALOG;
        } else if (t instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        } else if (t instanceof IOException) {
            return ERROR_NO_NETWORK;
        }
        return ERROR_TYPE_ALERT;
    }

    /** LOGIN_REQUIRED when the server sent it, else the server's first error, else the error type. */
    public static String getErrorCode(String[] errors, Throwable t) {
        // For example, ["bad_title", "login_required"] gives "login_required" wherever it appears
        // in the array, and ["bad_title"] gives "bad_title". No errors with an IOException gives
        // "no_network".
        if (hasError(errors)) {
            for (String error : errors) {
                if (LOGIN_REQUIRED.equals(error)) {
                    return LOGIN_REQUIRED;
                }
            }
            return errors[0];
        }
        return getErrorType(errors, t);
    }

    public static String getErrorMessage(Context context, String[] errors, Throwable t) {
        // A null context falls back to the application, so callers without an activity still get
        // localized text.
        if (context == null) {
            context = BillionsApplication.getInstance();
        }
        if (hasError(errors)) {
            StringBuilder message = new StringBuilder();
            // Each server error goes on its own line. LOGIN_REQUIRED is replaced by the localized
            // login text, while other codes are shown as sent.
            for (String error : errors) {
                if (message.length() > 0) {
                    message.append("\n");
                }
                message.append(LOGIN_REQUIRED.equals(error) ? context.getString(R.string.you_need_to_login) : error);
            }
            return message.toString();
        }
        String type = getErrorType(errors, t);
        // Timeouts and lost connections share one message. Other exceptions show their own
        // message, and an empty message falls back to the generic error text.
        if (type.equals(ERROR_NO_NETWORK) || type.equals(ERROR_TIMEOUT)) {
            return context.getString(R.string.error_connection);
        }
        if (t != null && !TextUtils.isEmpty(t.getMessage())) {
            return t.getMessage();
        }
        return context.getString(R.string.error);
    }

    /** Shows the error message in a dialog over the activity (nothing when it is gone). */
    public static void showError(Activity activity, String[] errors, Throwable t) {
        // A finishing activity gets no dialog, because it is about to lose its window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(getErrorMessage(activity, errors, t))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showInputDialog(Activity activity, String title, final InputCallback callback) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives the text trimmed, so input of only spaces arrives
                        // as an empty string. Cancel calls nothing.
                        callback.onInput(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** True when Google Play services can be used; otherwise optionally shows the system's dialog. */
    public static boolean check(Activity activity, boolean showDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        // The system dialog is shown only when requested and only when the user can resolve the
        // problem, for example by updating Play services. The result is false either way. The 0
        // passed to getErrorDialog is the request code the activity would get back.
        if (showDialog && availability.isUserResolvableError(result)) {
            Dialog dialog = availability.getErrorDialog(activity, result, 0);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }

    // ---- lock state ----

    /** A private or priced story: its content is for subscribers or buyers. */
    public static boolean isExclusive(Feed feed) {
        // Both a private story and one with any non-empty price count as exclusive, so a free
        // public story is never locked.
        return feed.is_private || !TextUtils.isEmpty(feed.price);
    }

    /** An exclusive story that this user may not read: not the publisher, not subscribed, not bought. */
    public static boolean isLocked(Feed feed) {
        // Any one of these unlocks the story: being the publisher, any running subscription, or
        // having bought this story. For example, a priced story is exclusive but not locked for a
        // subscriber.
        return isExclusive(feed) && !FeatureFlags.isPublisher && !SubscriptionStore.isSubscribed()
                && !StoryDataManager.getInstance().hasBought(feed);
    }

    /** A media item that is free, bought, or seen by the publisher. */
    public static boolean isUnlocked(PostStoryItem item) {
        // Unlike isLocked, a subscription alone does not unlock a priced item. Only the publisher
        // flag, an empty price, or the item's id among the bought media do.
        return FeatureFlags.isPublisher || TextUtils.isEmpty(item.price)
                || StoryDataManager.getInstance().mBoughtMedias.contains(item.id);
    }

    // ---- story bundles and catalog categories from the app info ----

    /** Keeps the app info's story_bundle_map: story id -> ids of the bundles that hold it. */
    public static void storeStoryBundles(JsonObject storyBundleMap) {
        Map<String, ArrayList<String>> bundles = new HashMap<>();
        // A null map still leaves an empty map rather than null, so getFeedBundles can tell "info
        // came with no bundles" apart from "no info yet".
        if (storyBundleMap != null) {
            for (Map.Entry<String, JsonElement> entry : storyBundleMap.entrySet()) {
                ArrayList<String> ids = new ArrayList<>();
                // A value that is not an array, such as null, keeps its story in the map with an
                // empty list.
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        ids.add(id.getAsString());
                    }
                }
                bundles.put(entry.getKey(), ids);
            }
        }
        // The map is built completely before this assignment, so a reader sees either the old map
        // or the full new one.
        storyBundles = bundles;
    }

    /** The stored map, or null before any app info arrived. */
    public static Map<String, ArrayList<String>> getFeedBundles() {
        return storyBundles;
    }

    /**
     * A new list of the catalog category titles in AppInfo.ukm_catalog ({"0":{"title":..},..}),
     * in key order, each with its first letter in upper case.
     */
    public static ArrayList<String> getCatalogCategories() {
        ArrayList<String> categories = new ArrayList<>();
        String catalog = AppInfo.getCatalog();
        if (TextUtils.isEmpty(catalog)) {
            return categories;
        }
        try {
            final JsonObject json = new Gson().fromJson(catalog, JsonObject.class);
            ArrayList<String> keys = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                keys.add(entry.getKey());
            }
            // Keys are compared as numbers, so "2" comes before "10", where string order would put
            // "10" first. A key that is not a number throws here, and the catch returns the empty
            // list.
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                }
            });
            for (String key : keys) {
                // A category without a title object throws and ends the loop in the catch, keeping
                // the titles added before it. An empty title is skipped, and "rice" becomes
                // "Rice".
                String title = json.getAsJsonObject(key).get("title").getAsString();
                if (!TextUtils.isEmpty(title)) {
                    categories.add(title.substring(0, 1).toUpperCase() + title.substring(1));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return categories;
    }

    // ---- the loading (splash) image ----

    /**
     * Hands the local copy of the loading image to the listener: the copy kept for this key, or else
     * the image at url (a local file or a server path) copied or downloaded first. Only one copy is
     * kept. The listener is called on the main thread, and only when a copy exists.
     */
    public static void loadLoadingImage(Context context, final String url, String key,
                                        final ImageUtils.OnImageSavedListener listener) {
        final File dir = new File(context.getFilesDir(), "loading");
        final File file = new File(dir, "loading_" + key);
        // A copy stored under this key is used as it is, without checking url again.
        if (file.exists()) {
            listener.onSaved(file.getPath());
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dir.mkdirs();
                    File tmp = new File(dir, "download.tmp");
                    InputStream in;
                    HttpURLConnection connection = null;
                    // url may be a path on the device, which is read directly, or an address. A
                    // relative address is joined to ApiConfig.baseUrl after dropping one leading
                    // slash, so "/img/a.png" becomes baseUrl + "img/a.png".
                    if (new File(url).isFile()) {
                        in = new FileInputStream(url);
                    } else {
                        String path = url.startsWith("http://") || url.startsWith("https://") ? url
                                : ApiConfig.baseUrl + (url.startsWith("/") ? url.substring(1) : url);
                        connection = (HttpURLConnection) new URL(path).openConnection();
                        // Any answer other than 200 ends the work silently, with no file written
                        // and no listener call.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            connection.disconnect();
                            return;
                        }
                        in = connection.getInputStream();
                    }
                    // The data goes to a temporary file first, so an interrupted transfer never
                    // leaves a half-written loading_ file that a later call would take as
                    // complete.
                    FileUtils.copy(in, tmp);
                    in.close();
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Every older loading_ file is removed before the rename, which is what keeps
                    // only one copy. A rename that fails leaves no copy and makes no callback.
                    File[] old = dir.listFiles();
                    if (old != null) {
                        for (File f : old) {
                            if (f.getName().startsWith("loading_")) {
                                f.delete();
                            }
                        }
                    }
                    if (tmp.renameTo(file)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSaved(file.getPath());
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // ---- clearing the signed-in user's data ----

    /**
     * Removes the signed-in user's data (session cookie, login, subscription state, bookmarks,
     * cached lists, app info, Facebook connection) and the app's cache files, then calls back on the
     * main thread. The device registration and the remembered login stay.
     */
    public static void clearCache(final CacheCallback callback) {
        SharedPreferences.Editor editor = SharedPrefs.getPreferences().edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.remove(AppInfo.class.getSimpleName());
        editor.remove(Subscriber.class.getSimpleName());
        // commit writes immediately, so the preferences are already cleared before the file work
        // starts and before the callback runs.
        editor.commit();
        StoryDataManager.getInstance().clearData();
        // getFeedBundles returns null again until new app info is stored.
        storyBundles = null;

        final Context context = BillionsApplication.getInstance();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both directories are emptied on the new thread. The callback is posted to the
                // main looper only after both are done.
                FileUtils.clearDirectory(context.getCacheDir().getPath());
                FileUtils.clearDirectory(new File(context.getFilesDir(), "loading").getPath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCacheCleared();
                        }
                    }
                });
            }
        }).start();
    }

    /** The session was ended elsewhere: clears the user's data and starts the app over. */
    public static void logout(final Activity activity) {
        clearCache(new CacheCallback() {
            @Override
            public void onCacheCleared() {
                Context context = BillionsApplication.getInstance();
                Intent intent = new Intent(context, SplashScreenActivity.class);
                // The activity is started from the application context, which needs NEW_TASK.
                // CLEAR_TASK also drops every screen left in the old task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    // ---- sharing ----

    /** The web address of a story of this app. */
    private static String storyUrl(String storyId) {
        // The address is baseUrl + "story/" + app id + "/" + story id. shareFeed and
        // shareStoryToFacebook both build on it.
        return ApiConfig.baseUrl + "story/" + AppInfo.getId() + "/" + storyId;
    }

    /** Offers the story's title and address (with the item, when given) to the apps that share text. */
    public static void shareFeed(Context context, Feed feed, String itemId) {
        // When an item is given, it is added as the item query parameter, for example "?item=5".
        String url = storyUrl(feed.id) + (TextUtils.isEmpty(itemId) ? "" : "?item=" + itemId);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, feed.title);
        // Without a title the shared text is just the address; otherwise it is the title, a line
        // break and the address.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(feed.title) ? url : feed.title + "\n" + url);
        Intent chooser = Intent.createChooser(intent, "Share");
        // A context that is not an activity, such as the application, can only start the chooser
        // in a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** True when the user connected the app with Facebook (the story makers' Facebook box). */
    public static boolean isFacebookConnected() {
        // Connected means a non-empty token is stored, so a stored empty string counts as not
        // connected.
        return !TextUtils.isEmpty(SharedPrefs.getInstance().getString(PREF_FACEBOOK_TOKEN, null));
    }

    /** Keeps the Facebook login's token; null removes the connection. */
    public static void saveFacebookToken(AccessToken token) {
        SharedPrefs.getInstance().putString(PREF_FACEBOOK_TOKEN, token != null ? token.getToken() : null);
    }

    /**
     * Shares the story's address through the Facebook share dialog; the result reaches callback
     * through callbackManager, which the activity feeds from onActivityResult.
     */
    public static void shareStoryToFacebook(Activity activity, String storyId, CallbackManager callbackManager,
                                            FacebookCallback callback) {
        try {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The callback is registered before show, so a result arriving through callbackManager
            // finds it.
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(storyUrl(storyId))).build());
        } catch (RuntimeException e) {
            // Any runtime failure while building or showing the dialog reaches the same callback
            // as a FacebookException, so callers handle a single error path.
            callback.onError(new FacebookException(e.getMessage()));
        }
    }
}
