/*
 * Unit-tests ErrorHandler's static rules: how errors are classified, when stories and media are
 * locked, how catalog categories come from the app info and how the story-bundle map is kept.
 * Those rules read shared process-wide state, namely the shared preferences, the publisher flag,
 * the bought data of StoryDataManager and the subscription duration. setUp and tearDown therefore
 * reset that state around every test so no result leaks into the next. Feeds and media items are
 * built by small helpers that set only the fields the lock rules read.
 */
package com.elveria.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules ErrorHandler decides: error classification, the lock state of stories and media, the
 * catalog categories from the app info and the story-bundle map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorHandlerTest {

    @Before
    public void setUp() {
        // SharedPrefs must be initialised before any getInstance call, including those made inside
        // ErrorHandler.
        SharedPrefs.init(RuntimeEnvironment.getApplication());
        FeatureFlags.isPublisher = false;
        StoryDataManager.getInstance().clearData();
    }

    @After
    public void tearDown() {
        FeatureFlags.isPublisher = false;
        // A duration of -1 is the reset value used between tests; 30 and 0 are set only inside the
        // lock test.
        SubscriptionStore.setSubscriptionDuration(-1);
        StoryDataManager.getInstance().clearData();
    }

    @Test
    public void classifiesErrors() {
        String[] none = null;
        String[] loginRequired = {"Story is private", ErrorHandler.LOGIN_REQUIRED};

        // Both a null array and an empty array count as no error.
        assertFalse(ErrorHandler.hasError(none));
        assertFalse(ErrorHandler.hasError(new String[0]));
        assertTrue(ErrorHandler.hasError(loginRequired));

        // The login-required code turns the error into a dialog even when it is not the first
        // message.
        assertEquals(ErrorHandler.ERROR_TYPE_DIALOG, ErrorHandler.getErrorType(loginRequired, null));
        // SocketTimeoutException is itself an IOException, so the timeout result shows that the
        // narrower type is checked first.
        assertEquals(ErrorHandler.ERROR_TIMEOUT, ErrorHandler.getErrorType(none, new SocketTimeoutException()));
        assertEquals(ErrorHandler.ERROR_NO_NETWORK, ErrorHandler.getErrorType(none, new IOException()));
        assertEquals(ErrorHandler.ERROR_TYPE_ALERT, ErrorHandler.getErrorType(none, new Throwable("Response error")));

        assertEquals(ErrorHandler.LOGIN_REQUIRED, ErrorHandler.getErrorCode(loginRequired, null));
        // With no login code, the code is the first message.
        assertEquals("Title is empty", ErrorHandler.getErrorCode(new String[]{"Title is empty"}, null));
        assertEquals(ErrorHandler.ERROR_NO_NETWORK, ErrorHandler.getErrorCode(none, new IOException()));

        Application app = RuntimeEnvironment.getApplication();
        // Several messages are joined with newlines; with no messages, the throwable's own message
        // is used.
        assertEquals("Title is empty\nPrice is empty",
                ErrorHandler.getErrorMessage(app, new String[]{"Title is empty", "Price is empty"}, null));
        assertEquals("Response error", ErrorHandler.getErrorMessage(app, none, new Throwable("Response error")));
    }

    @Test
    public void locksExclusiveStoriesUntilSubscribedOrBought() {
        Feed free = story("1", false, null);
        Feed priced = story("2", false, "15000");
        Feed privateStory = story("3", true, null);

        // A story is exclusive when it is private or has a price, and exclusive stories start
        // locked.
        assertFalse(ErrorHandler.isExclusive(free));
        assertTrue(ErrorHandler.isExclusive(priced));
        assertTrue(ErrorHandler.isExclusive(privateStory));

        assertFalse(ErrorHandler.isLocked(free));
        assertTrue(ErrorHandler.isLocked(priced));
        assertTrue(ErrorHandler.isLocked(privateStory));

        JsonObject stories = new JsonParser().parse("{\"bought_stories\":[\"2\"],\"bought_medias\":[\"9\"]}").getAsJsonObject();
        // Buying unlocks only the bought story; the private story stays locked until there is a
        // subscription.
        StoryDataManager.getInstance().parseBoughtData(stories);
        assertFalse(ErrorHandler.isLocked(priced));
        assertTrue(ErrorHandler.isLocked(privateStory));

        SubscriptionStore.setSubscriptionDuration(30);
        assertFalse(ErrorHandler.isLocked(privateStory));

        // A duration of 0 counts as no subscription, yet the publisher sees every story unlocked.
        SubscriptionStore.setSubscriptionDuration(0);
        assertTrue(ErrorHandler.isLocked(privateStory));
        FeatureFlags.isPublisher = true;
        assertFalse(ErrorHandler.isLocked(privateStory));
    }

    @Test
    public void unlocksMediaThatIsFreeOrBought() {
        PostStoryItem free = media("8", "");
        PostStoryItem bought = media("9", "5000");
        PostStoryItem priced = media("10", "5000");
        StoryDataManager.getInstance().parseBoughtData(
                new JsonParser().parse("{\"bought_medias\":[\"9\"]}").getAsJsonObject());

        // An empty price counts as free. A priced item opens only when its id is in the bought
        // medias.
        assertTrue(ErrorHandler.isUnlocked(free));
        assertTrue(ErrorHandler.isUnlocked(bought));
        assertFalse(ErrorHandler.isUnlocked(priced));
    }

    @Test
    public void catalogCategoriesComeFromTheAppInfoInKeyOrder() {
        AppInfo appInfo = new AppInfo();
        // Keys are out of order and the titles are lower case.
        appInfo.ukm_catalog = "{\"10\":{\"title\":\"shoes\"},\"2\":{\"title\":\"bags\"},\"0\":{\"title\":\"food\"}}";
        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);

        ArrayList<String> categories = ErrorHandler.getCatalogCategories();
        // Sorted by key as numbers, giving 0, 2, 10 rather than the string order 0, 10, 2, with
        // each title capitalised.
        assertEquals(Arrays.asList("Food", "Bags", "Shoes"), categories);

        categories.add(0, "All products");
        // Each call builds a new list, so an "All products" entry added by a caller never shows up
        // in later results.
        assertEquals(3, ErrorHandler.getCatalogCategories().size());
        assertNotSame(categories, ErrorHandler.getCatalogCategories());

        appInfo.ukm_catalog = null;
        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
        // A null catalog gives an empty list instead of an error.
        assertTrue(ErrorHandler.getCatalogCategories().isEmpty());
    }

    @Test
    public void keepsTheStoryBundleMapOfTheAppInfo() {
        // A null map is kept as empty, not null.
        ErrorHandler.storeStoryBundles(null);
        assertTrue(ErrorHandler.getFeedBundles().isEmpty());

        ErrorHandler.storeStoryBundles(new JsonParser().parse("{\"7\":[\"3\",4],\"8\":[]}").getAsJsonObject());
        // Ids are kept as strings even when sent as numbers (4 becomes "4"). An empty array stays
        // an empty list, and a key that was never sent gives null.
        assertEquals(Arrays.asList("3", "4"), ErrorHandler.getFeedBundles().get("7"));
        assertTrue(ErrorHandler.getFeedBundles().get("8").isEmpty());
        assertNull(ErrorHandler.getFeedBundles().get("9"));
    }

    private static Feed story(String id, boolean isPrivate, String price) {
        // Sets only the id, privacy and price that the lock rules read.
        Feed feed = Feed.newInstance();
        feed.id = id;
        feed.is_private = isPrivate;
        feed.price = price;
        return feed;
    }

    private static PostStoryItem media(String id, String price) {
        // Media items are audio; only the id and price matter to the unlock rule.
        PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.AUDIO);
        item.id = id;
        item.price = price;
        return item;
    }
}
