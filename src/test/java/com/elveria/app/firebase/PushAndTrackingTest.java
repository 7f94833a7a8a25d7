/*
 * Drives the running app through Firebase pushes and analytics uploads, then checks the effects in
 * the server's store, the shared preferences and the shadow notification manager. Each test sets
 * up server data, launches the app, and injects pushes through push(), which starts FCMService
 * with an intent shaped like a Firebase delivery. It then waits with app.until for a notification,
 * an activity or a stored row. Broadcast routing is observed by a LocalBroadcastManager receiver
 * that records actions in order, so each route checks the first broadcast after a count taken
 * beforehand. The analytics tests depend on the tracker's upload triggers: a last_send time that
 * is over half an hour old, or a hundredth queued line.
 */
package com.elveria.app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import billions.subs.mager.R;

import com.elveria.app.AppRun;
import com.elveria.app.StoryActivity;
import com.elveria.app.chat.ChatActivity;
import com.elveria.app.chat.private_chat.PrivateChatSubFragment;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.feature.splashscreen.SplashScreenActivity;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.analytic.TrackerService;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.SharedPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Device registration at the start, push messages, and reading time sent to the server. */
public class PushAndTrackingTest extends AppRun {

    @Test
    public void theStartRegistersTheDeviceOnce() {
        // The first launch registers the device, and the id saved under PREF_DEVICE_ID is also the
        // key of its row in the devices collection.
        launch();
        String id = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        JsonObject device = server.store().get("devices", id);
        // The stored registration id must equal the current Firebase token, which is what lets the
        // server address this device.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("fcm_regid").getAsString());
        // The token's service subscribes the subscriber side to the app's topic.
        app.until(() -> FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_messaging",
                Context.MODE_PRIVATE).getStringSet("topics", java.util.Collections.<String>emptySet()).contains("1_notif"), 30000);

        // A second launch must reuse the stored id rather than register again. One row in devices
        // and an unchanged preference together show the registration happens only once.
        launch();
        assertEquals(1, server.store().all("devices").size());
        assertEquals(id, SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null));
    }

    @Test
    public void aCommentPushOpensTheStoryComments() {
        String storyId = story("Garden news", "Roses");
        publisher();
        // The comment is saved before the subscriber signs in, so it is already on the server when
        // either comments screen loads. Its text is what both screens are later searched for.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().saveComment("1", storyId, "1", null, "Welcome to the garden", cb));
        subscriber("1111", "Ann Reader");
        launch();

        // The push arrives while the app runs: a notification whose tap opens the comments.
        push("New comment", "type", "comment", "story_id", storyId);
        // Waits for exactly one posted notification, since a second one would mean the push was
        // shown twice.
        app.until(() -> shadowOf(notifications()).size() == 1, 30000);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New comment", shadowOf(notification).getContentTitle().toString());
        // Starting the intent saved in the notification's PendingIntent reproduces a tap without
        // any status bar.
        app.start(shadowOf(notification.contentIntent).getSavedIntent());
        CommentActivity comments = app.until(CommentActivity.class, 5000);
        // The comment text appearing shows that the story id travelled from the push data to the
        // screen's request.
        app.until(() -> find(comments.getWindow().getDecorView(), "Welcome to the garden") != null, 30000);

        // Tapped while the app is closed, the push starts the app, which opens the story's comments.
        app.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("type", "comment").putExtra("story_id", storyId));
        // The front screen must be a new CommentActivity and not the one opened above, so the
        // route through the splash screen is what gets checked. The longer timeout covers the
        // app's full start.
        app.until(() -> app.front() instanceof CommentActivity && app.front() != comments, 60000);
        app.until(() -> find(app.front().getWindow().getDecorView(), "Welcome to the garden") != null, 30000);
    }

    @Test
    public void readingTimeReachesTheServer() throws InterruptedException {
        String[] lines = new String[40];
        // Forty lines make the story long enough to scroll, so reaching its end takes a real
        // scroll.
        for (int i = 0; i < lines.length; i++) lines[i] = "Flower " + i;
        String storyId = story("Garden news", lines);
        subscriber("1111", "Ann Reader");
        StoryActivity main = launch();
        app.until(() -> find(main.getWindow().getDecorView(), "Garden news") != null, 30000);
        // The last upload was 30 minutes ago, so the next finished line goes up at once.
        SharedPrefs.getPreferences().edit().putLong("last_send", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        // The read-more tap opens the story's detail, whose reading time this test expects to be
        // sent.
        main.findViewById(R.id.btn_read_more).performClick();
        app.run(1000);
        Thread.sleep(1000); // reading time is counted in whole seconds
        // Reading to the end of the story ends its reading time.
        RecyclerView items = main.findViewById(R.id.rv_story);
        // Scrolling by the whole scroll range reaches the last item whatever the item heights are.
        items.scrollBy(0, items.computeVerticalScrollRange());
        app.until(() -> !server.store().all("analytics").isEmpty(), 30000);

        List<JsonObject> sent = server.store().all("analytics");
        // Exactly one line is expected: the detail read is sent once, not once per scroll step.
        assertEquals(1, sent.size());
        JsonObject line = sent.get(0);
        assertEquals("read_detail", line.get("cat").getAsString());
        assertEquals(storyId, line.get("story_id").getAsString());
        // A positive duration confirms that the second waited above was counted.
        assertTrue(line.get("duration").getAsDouble() > 0);
        // The line carries the registered device id, which ties the upload to this device's row.
        assertEquals(SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null), line.get("dev_id").getAsString());
        assertNotNull(line.get("subscriber_id"));
    }

    @Test
    public void eachPushTypeGoesToItsScreenOrBroadcast() {
        subscriber("1111", "Ann Reader");
        launch();
        final List<String> broadcasts = new ArrayList<>();
        // An exception on any of the app's threads would end the app.
        final List<Throwable> crashes = new ArrayList<>();
        // The system handler is kept so it can be restored before the final assertion. If it were
        // restored after, a failing assertion would leave the collecting handler in place.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // One receiver hears the auth action, the subscription action and each screen's class
        // name. These are the actions the routes below expect the service to broadcast.
        IntentFilter filter = new IntentFilter("intent.filter.auth");
        for (String action : new String[]{"intent.filter.subscription", PublicChatSubActivity.class.getName(),
                PrivateChatSubFragment.class.getName(), StoryActivity.class.getName(), CommentActivity.class.getName()}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        // Each route gives the push type, the activity class the tap must open (null when the tap
        // intent has no component), and the first broadcast action expected. A private chat push
        // opens ChatActivity but broadcasts to PrivateChatSubFragment, and an auth push opens no
        // screen.
        String[][] routes = {
                {"public_chat", PublicChatSubActivity.class.getName(), PublicChatSubActivity.class.getName()},
                {"private_chat", ChatActivity.class.getName(), PrivateChatSubFragment.class.getName()},
                {"story", StoryActivity.class.getName(), StoryActivity.class.getName()},
                {"comment", CommentActivity.class.getName(), CommentActivity.class.getName()},
                {"auth", null, "intent.filter.auth"}};
        for (String[] route : routes) {
            // Taking the count before each push lets the check pick out this push's broadcast,
            // because the earlier ones stay in the list.
            int before = broadcasts.size();
            // The title equals the type, so this route's notification can be told apart from the
            // previous route's in slot 0.
            push(route[0], "type", route[0], "subtype", "logout");
            // Both conditions are needed. Slot 0 keeps the previous route's notification until the
            // new one replaces it, so a new broadcast alone could be checked against a stale
            // notification.
            app.until(() -> broadcasts.size() > before && shadowOf(notifications()).getNotification(0) != null
                    && route[0].equals(shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE)), 30000);
            assertEquals(route[2], broadcasts.get(before));
            Intent tap = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
            // A tap intent with no component maps to null, which matches the auth row.
            assertEquals(route[1], tap.getComponent() == null ? null : tap.getComponent().getClassName());
        }
        // The private chat opens on its tab.
        push("private", "type", "private_chat");
        app.until(() -> "private".equals(shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE)), 30000);
        // The private chat tap carries SET_TO_PRIVATE_TAB, which is false when absent.
        assertTrue(shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent()
                .getBooleanExtra("SET_TO_PRIVATE_TAB", false));

        // A subscription message stores the server's remaining time and shows nothing; a data-only
        // message still reaches its broadcast.
        push(null, "type", "subscription");
        app.until(() -> broadcasts.contains("intent.filter.subscription"), 30000);
        // -1 is the value returned when the key is absent, so reading 0 shows a value was written.
        assertEquals(0, SharedPrefs.getInstance().getLong("subscr_dur", -1));
        int before = broadcasts.size();
        push(null, "type", "story", "subtype", "published");
        app.until(() -> broadcasts.size() > before, 30000);
        // The extra half second lets any late notification post. Slot 0 must still hold the
        // private push's title, which shows neither data-only message posted one.
        app.run(500);
        assertEquals("private", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        // Restored before asserting, so the list of crashes is the failure message, not a leaked
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(system);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void trackedLinesWaitForAHundredAndEachEndFindsItsStart() throws InterruptedException {
        launch();
        Context context = app.front().getApplicationContext();
        // Starts a read_detail line for story 5; ending it later gives that line its duration.
        AnalyticTracker reading = AnalyticTracker.newInstance(context);
        reading.startTracking(AnalyticTracker.readDetailType, "5");
        // Another start of the same story within 10 seconds is not a new line; an order without
        // "a" is ignored.
        AnalyticTracker.newInstance(context).startTracking(AnalyticTracker.readDetailType, "5");
        // The tracker service is started here so the queued lines have something to upload them.
        context.startService(new Intent(context, TrackerService.class));
        app.run(1000);
        // A whole second passes, so the ended line's duration is at least 1.
        Thread.sleep(1000);
        reading.endTracking();
        // Ninety-eight marks plus the reading line make 99 queued lines (the repeated start added
        // none). That is one short of the hundred that triggers an upload, so nothing reaches the
        // server yet.
        for (int i = 0; i < 98; i++) {
            AnalyticTracker.newInstance(context).markTracking(AnalyticTracker.playVideoType, "6");
        }
        app.run(3000);
        assertTrue(server.store().all("analytics").isEmpty());

        // The hundredth line sends them all.
        AnalyticTracker.newInstance(context).markTracking(AnalyticTracker.playVideoType, "6");
        app.until(() -> !server.store().all("analytics").isEmpty(), 30000);
        List<JsonObject> sent = server.store().all("analytics");
        // 100 lines = 1 reading line + 99 video lines.
        assertEquals(100, sent.size());
        // The reading line comes first because it was queued first.
        JsonObject read = sent.get(0);
        assertEquals("read_detail", read.get("cat").getAsString());
        assertTrue(read.get("duration").getAsDouble() >= 1);
    }

    /** A push as Firebase delivers it: the data pairs, and a notification part when title is set. */
    void push(String title, String... data) {
        // Targets FCMService directly, so the intent reaches the service as a delivered message
        // would.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FCMService.class);
        // data must hold key, value pairs in order; each pair becomes a string extra.
        for (int i = 0; i < data.length; i += 2) push.putExtra(data[i], data[i + 1]);
        // The gcm.notification keys form the notification part. Without a title the push is
        // data-only, and only the pairs reach the service.
        if (title != null) push.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", "Open it");
        RuntimeEnvironment.getApplication().startService(push);
    }

    static NotificationManager notifications() {
        // Tests pass this manager to shadowOf to read the notifications that have been posted.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
