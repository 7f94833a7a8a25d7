/*
 * Checks each settings row on the publisher and subscriber side. Each test opens the row in the
 * running app, enters values, and checks the toast or screen text and the record in the server's
 * store. Where a value is saved, it restarts the app to see the value shown again. Screen content
 * is compared as the driver's texts with line breaks turned into bars, so each expected string
 * lists the visible texts in screen order. Sign-in, start, restart, menu and typing steps come
 * from the superclass.
 */
package com.elveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings menu on both sides and what each of its rows saves, seen again after a new start. */
public class SettingsTest extends AccountSteps {

    private JsonObject app1() {
        // Reads the server's record of app 1 on each call, so assertions see the latest save.
        return server.store().get("apps", "1");
    }

    private MainSettingActivity settings() {
        return (MainSettingActivity) menu("Settings");
    }

    @Test
    public void settingsMenuOnBothSides() {
        publisher();
        start();
        MainSettingActivity settings = settings();
        // The publisher's menu rows, in order.
        assertEquals("Settings|Subscription price|Bundles|Categories|Contact info|Splash screen|Reorder stories|About|Logout|",
                AppDriver.texts(settings, "").replace('\n', '|'));
        click(settings, "About");
        assertTrue(topWindowTexts(), topWindowTexts().contains("Version 2.2.29.20180611"));

        // All activities are closed before switching to the subscriber, whose menu has fewer rows.
        settings.finishAffinity();
        app.run(300);
        subscriber();
        start();
        assertEquals("Settings|Feedback|Notification|About|Logout|", AppDriver.texts(settings(), "").replace('\n', '|'));
    }

    @Test
    public void publisherSetsTheMonthlyPrice() {
        publisher();
        start();
        click(settings(), "Subscription price");
        type(R.id.et_price, "75000");
        click(app.front(), "Save");
        app.run(1000);
        assertEquals("Price has been updated", ShadowToast.getTextOfLatestToast());
        // The price is stored as the typed digits.
        assertEquals("75000", app1().get("monthly_price").getAsString());

        restart();
        click(settings(), "Subscription price");
        // After the restart the stored price is shown grouped, so 75000 appears as 75,000.
        assertTrue(topWindowTexts(), topWindowTexts().contains("75,000"));
    }

    @Test
    public void publisherEditsTheCategories() {
        publisher();
        start();
        click(settings(), "Categories");
        CategoryActivity categories = app.until(CategoryActivity.class, 3000);
        // Adds Sports, then renames News by tapping it.
        categories.findViewById(R.id.btn_add_category).performClick();
        type("Sports");
        click(categories, "OK");
        click(categories, "News");
        type("World news");
        click(categories, "OK");
        click(categories, "Save");
        app.run(1000);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        String saved = app1().get("categories").getAsString();
        // Categories are stored as JSON keyed by id: the renamed News keeps key 1 and the new
        // Sports takes key 3.
        assertTrue(saved, saved.contains("\"1\":{\"title\":\"World news\"") && saved.contains("\"3\":{\"title\":\"Sports\""));

        restart();
        click(settings(), "Categories");
        // After a restart the list keeps id order: World news, Lifestyle, Sports.
        assertEquals("Back|Categories|World news|Lifestyle|Sports|",
                AppDriver.texts(app.until(CategoryActivity.class, 3000), "").replace('\n', '|'));
    }

    @Test
    public void publisherEditsTheContactLinks() {
        publisher();
        start();
        click(settings(), "Contact info");
        MetaLinksActivity links = app.until(MetaLinksActivity.class, 3000);
        click(links, "Add link");
        click(links, "Whatsapp");
        ((TextView) links.findViewById(R.id.et_meta_value)).setText("628123456789");
        click(links, "Save");
        app.run(1000);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The first Whatsapp link is saved under the key wa0 in the app's meta JSON.
        assertEquals("{\"wa0\":\"628123456789\"}", app1().get("meta").getAsString());

        restart();
        click(settings(), "Contact info");
        links = app.until(MetaLinksActivity.class, 3000);
        // The saved number is filled back into the field after a restart.
        assertEquals("628123456789", ((TextView) links.findViewById(R.id.et_meta_value)).getText().toString());
    }

    @Test
    public void publisherSetsTheSplashImage() throws Exception {
        // The user picks a picture in the system's picker and allows the storage and camera access.
        CommerceBase.pickerAnswers("splash.png");
        // The application context gives the files directory where the copy of the splash image is
        // checked.
        Application context = RuntimeEnvironment.getApplication();
        publisher();
        start();
        click(settings(), "Splash screen");
        Activity splashImage = app.until(AddSplashImageActivity.class, 3000);
        splashImage.findViewById(R.id.btn_add_image).performClick();
        app.run(500);
        // Album leads to a screen whose btn_right confirms the picture and returns to the splash
        // image screen.
        click(app.front(), "Album");
        app.until(() -> app.front().findViewById(R.id.btn_right) != null, 5000);
        app.front().findViewById(R.id.btn_right).performClick();
        app.until(() -> app.front() == splashImage, 5000);
        splashImage.findViewById(R.id.btn_done).performClick();
        // Done uploads the image; the app record's loading field becomes a JSON primitive and
        // loading_time is set above zero.
        app.until(() -> app1().get("loading").isJsonPrimitive(), 5000);
        assertTrue(app1().get("loading_time").getAsDouble() > 0);

        // The next start keeps a copy of the uploaded image, and from then on the splash shows it in place of
        // the launcher icon.
        final File loading = new File(context.getFilesDir(), "loading");
        restart();
        // Waits for a file whose name holds loading_ in files/loading, written while the restarted
        // app starts.
        app.until(() -> loading.list() != null && String.join(",", loading.list()).contains("loading_"), 5000);
        app.front().finishAffinity();
        app.run(300);
        // A fresh launch: the icon text is hidden and the splash image view has a drawable.
        Activity splash = app.launch().front();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.tv_icon).getVisibility());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash_image)).getDrawable());
    }

    @Test
    public void publisherReordersTheStories() {
        publisher();
        // Stories made in this order get ids 1, 2 and 3; the reorder list shows them newest first.
        story("First");
        story("Second");
        story("Third");
        start();
        click(settings(), "Reorder stories");
        Activity reorder = app.until(StoryReorderActivity.class, 3000);
        assertEquals("Reorder stories|Third|Second|First|Done|", AppDriver.texts(reorder, "").replace('\n', '|'));
        moveFirstToTheEnd(reorder);
        app.until(MainSettingActivity.class, 3000);
        // Each story stores its new index as its position: Third, moved to the end, gets 2, and
        // Second, now first, gets 0.
        assertEquals(2, server.store().get("stories", "3").get("position").getAsInt());
        assertEquals(0, server.store().get("stories", "2").get("position").getAsInt());

        // At the next start the feed offers the new order ("Stories updated").
        restart();
        // OK accepts the offered list, after which the data manager's feed holds the new order.
        click(app.front(), "OK");
        assertEquals("[Second, First, Third]", feedTitles());
    }

    /** A long press on the first cover, a drag past the last one, and Done. */
    private void moveFirstToTheEnd(Activity reorder) {
        RecyclerView strip = reorder.findViewById(R.id.rv_stories);
        // y is the strip's vertical middle and right is the right edge of the third cover, so the
        // path ends 20 px past the last one.
        float y = strip.getHeight() / 2f;
        float right = strip.getChildAt(2).getRight();
        drag(strip, 1000, 10, y, 40, y, right / 2, y, right - 20, y, right + 20, y);
        // The strip is already reordered after the drag, before Done sends it.
        assertEquals("Reorder stories|Second|First|Third|Done|", AppDriver.texts(reorder, "").replace('\n', '|'));
        click(reorder, "Done");
    }

    private String feedTitles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the data manager's feed list in order, so the check sees what the app
        // holds without paging.
        for (Feed feed : StoryDataManager.getInstance().mStoryFeeds) titles.add(feed.title);
        return titles.toString();
    }

    @Test
    public void theStoryBrowsersReorderUpdatesTheFeed() {
        publisher();
        story("First");
        story("Second");
        story("Third");
        StoryActivity feed = start();
        // A pull down from the top half opens the story browser, with its reorder button for the publisher.
        drag(feed.findViewById(R.id.stories_view_pager), 0, 150, 100, 150, 200, 150, 350, 150, 350);
        click(feed, "Reorder stories");
        // The same reorder screen, opened from the browser; back on the feed, the new order shows
        // without a restart.
        moveFirstToTheEnd(app.until(StoryReorderActivity.class, 3000));
        app.until(StoryActivity.class, 3000);
        assertEquals("[Second, First, Third]", feedTitles());
    }

    @Test
    public void publisherAddsABundleOfStories() {
        publisher();
        story("First");
        story("Second");
        start();
        click(settings(), "Bundles");
        Activity bundles = app.until(BundlesActivity.class, 3000);
        ((SimpleBarView) bundles.findViewById(R.id.menuBar)).rightButton.performClick();
        app.run(500);
        type(R.id.et_title, "Weekend pack");
        type(R.id.et_desc, "Both stories");
        type(R.id.et_price, "15000");
        click(bundles, "Add stories");
        Activity pick = app.until(StoryReorderActivity.class, 3000);
        RecyclerView strip = pick.findViewById(R.id.rv_stories);
        // Newest first, children 0 and 1 are Second and First; the bundle keeps the order of the
        // taps.
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        click(pick, "Done");
        app.until(() -> app.front() == bundles, 3000);
        assertTrue(topWindowTexts(), topWindowTexts().contains("Stories (2)|Add stories|Second|First|"));
        click(bundles, "Create");
        app.run(1000);
        assertEquals("\"Weekend pack\" created", ShadowToast.getTextOfLatestToast());
        JsonObject bundle = server.store().all("bundles").get(0);
        // Stories are stored as a JSON string of ids in tap order: 2 for Second, then 1 for First.
        assertEquals("[\"2\",\"1\"]", bundle.get("bundle_stories").getAsString());
        assertEquals("15000", bundle.get("price").getAsString());

        restart();
        click(settings(), "Bundles");
        app.run(1000);
        // After a restart the bundles list shows the title, description and price.
        assertTrue(AppDriver.texts(app.front(), ""), AppDriver.texts(app.front(), "").contains("Weekend pack\nBoth stories\nIDR 15000"));
    }

    @Test
    public void subscriberTurnsPushNotificationsOff() {
        CompoundButton toggle = pushSwitch();
        toggle.performClick();
        app.run(1000);
        String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        // The device record is found by the id the app keeps in PREF_DEVICE_ID. Turning the switch
        // off sets disable_notif and leaves the 1_notif messaging topic.
        assertEquals("true", server.store().get("devices", deviceId).get("disable_notif").getAsString());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0)
                .getStringSet("topics", new java.util.HashSet<String>()).contains("1_notif"));

        restart();
        click(settings(), "Notification");
        // The off state survives a restart.
        assertFalse(((CompoundButton) app.until(NotificationSettingActivity.class, 3000).findViewById(R.id.notifSwitch)).isChecked());
    }

    /** A subscriber's Settings, Notification: the push switch, which starts on. */
    private CompoundButton pushSwitch() {
        subscriber();
        start();
        click(settings(), "Notification");
        CompoundButton toggle = app.until(NotificationSettingActivity.class, 3000).findViewById(R.id.notifSwitch);
        assertTrue(toggle.isChecked());
        return toggle;
    }

    @Test
    public void pushSwitchGoesBackWhenTheServerCannotBeReached() {
        CompoundButton toggle = pushSwitch();
        // The network is down: the server does not answer.
        server.stop();
        toggle.performClick();
        app.run(2000);
        assertTrue("the switch stays off though push notifications were not turned off", toggle.isChecked());
        // The stored state stays true; the default of true also passes when no value was stored.
        assertTrue(SharedPrefs.getInstance().getBoolean("notif_current_state", true));
    }

    @Test
    public void subscriberSendsFeedback() {
        subscriber();
        start();
        click(settings(), "Feedback");
        FeedbackActivity feedback = app.until(FeedbackActivity.class, 3000);
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("Great stories\n\n\n\nthanks");
        click(feedback, "Send");
        app.run(1000);
        assertTrue(topWindowTexts(), topWindowTexts().contains("Thank you for your input"));
        assertEquals("Great stories\n\nthanks", server.store().all("feedback").get(0).get("content").getAsString());
        view(R.id.btn_close).performClick();
        // Closing the thank-you view returns to the settings screen.
        app.until(MainSettingActivity.class, 3000);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        subscriber();
        start();
        click(settings(), "Feedback");
        FeedbackActivity feedback = app.until(FeedbackActivity.class, 3000);
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText(" \n ");
        click(feedback, "Send");
        app.run(1000);
        assertTrue(topWindowTexts(), topWindowTexts().contains("Message cannot be empty"));
        // Nothing reaches the server, and the feedback screen stays open.
        assertTrue(server.store().all("feedback").isEmpty());
        assertTrue(app.front() instanceof FeedbackActivity);
    }

    @Test
    public void editingABundleOffersItsStoriesFirstInTheirOrder() {
        publisher();
        story("First");
        story("Second");
        story("Third");
        // The bundle is created directly with stories 1 and 3. Its callback overrides nothing, so
        // the test waits on the server's store instead of await().
        ApiRepository.getInstance().saveBundle("1", null, "[\"1\",\"3\"]", "Pack", "Two", "9000", null, new ApiCallback<JsonObject>() { });
        app.until(() -> !server.store().all("bundles").isEmpty(), 5000);
        start();
        click(settings(), "Bundles");
        Activity bundles = app.until(BundlesActivity.class, 3000);
        app.run(1000);
        click(bundles, "Edit");
        click(bundles, "Add stories");
        Activity pick = app.until(StoryReorderActivity.class, 3000);
        // Editing lists the bundle's stories first in their stored order, First then Third, and
        // then the rest.
        assertEquals("Reorder stories|First|Third|Second|Done|", AppDriver.texts(pick, "").replace('\n', '|'));
        RecyclerView strip = pick.findViewById(R.id.rv_stories);
        // Stories in the bundle are drawn at full alpha, the others at 0.4.
        assertEquals(1f, strip.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.4f, strip.getChildAt(2).getAlpha(), 0f);
        // Third is dropped from the bundle.
        strip.getChildAt(1).performClick();
        click(pick, "Done");
        app.until(() -> app.front() == bundles, 3000);
        // Only First remains in the bundle.
        assertTrue(topWindowTexts(), topWindowTexts().contains("Stories (1)|Add stories|First|"));
    }
}
