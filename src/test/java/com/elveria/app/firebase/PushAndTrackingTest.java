package com.elveria.app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import billions.subs.mager.R;

import com.elveria.app.AppRun;
import com.elveria.app.StoryActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.feature.splashscreen.SplashScreenActivity;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.SharedPrefs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Device registration at the start, push messages, and reading time sent to the server. */
public class PushAndTrackingTest extends AppRun {

    @Test
    public void theStartRegistersTheDeviceOnce() {
        launch();
        String id = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        JsonObject device = server.store().get("devices", id);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("fcm_regid").getAsString());
        // The token's service subscribes the subscriber side to the app's topic.
        app.until(() -> FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_messaging",
                Context.MODE_PRIVATE).getStringSet("topics", java.util.Collections.<String>emptySet()).contains("1_notif"), 30000);

        launch();
        assertEquals(1, server.store().all("devices").size());
        assertEquals(id, SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null));
    }

    @Test
    public void aCommentPushOpensTheStoryComments() {
        String storyId = story("Garden news", "Roses");
        publisher();
        this.<JsonObject>call(cb -> ApiRepository.getInstance().saveComment("1", storyId, "1", null, "Welcome to the garden", cb));
        subscriber("1111", "Ann Reader");
        launch();

        // The push arrives while the app runs: a notification whose tap opens the comments.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FCMService.class)
                .putExtra("type", "comment").putExtra("story_id", storyId)
                .putExtra("gcm.notification.title", "New comment").putExtra("gcm.notification.body", "Garden news");
        RuntimeEnvironment.getApplication().startService(push);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        app.until(() -> shadowOf(manager).size() == 1, 30000);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New comment", shadowOf(notification).getContentTitle().toString());
        app.start(shadowOf(notification.contentIntent).getSavedIntent());
        CommentActivity comments = app.until(CommentActivity.class, 5000);
        app.until(() -> find(comments.getWindow().getDecorView(), "Welcome to the garden") != null, 30000);

        // Tapped while the app is closed, the push starts the app, which opens the story's comments.
        app.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("type", "comment").putExtra("story_id", storyId));
        app.until(() -> app.front() instanceof CommentActivity && app.front() != comments, 60000);
        app.until(() -> find(app.front().getWindow().getDecorView(), "Welcome to the garden") != null, 30000);
    }

    @Test
    public void readingTimeReachesTheServer() throws InterruptedException {
        String[] lines = new String[40];
        for (int i = 0; i < lines.length; i++) lines[i] = "Flower " + i;
        String storyId = story("Garden news", lines);
        subscriber("1111", "Ann Reader");
        StoryActivity main = launch();
        app.until(() -> find(main.getWindow().getDecorView(), "Garden news") != null, 30000);
        // The last upload was 30 minutes ago, so the next finished line goes up at once.
        SharedPrefs.getPreferences().edit().putLong("last_send", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        main.findViewById(R.id.btn_read_more).performClick();
        app.run(1000);
        Thread.sleep(1000); // reading time is counted in whole seconds
        // Reading to the end of the story ends its reading time.
        RecyclerView items = main.findViewById(R.id.rv_story);
        items.scrollBy(0, items.computeVerticalScrollRange());
        app.until(() -> !server.store().all("analytics").isEmpty(), 30000);

        List<JsonObject> sent = server.store().all("analytics");
        assertEquals(1, sent.size());
        JsonObject line = sent.get(0);
        assertEquals("read_detail", line.get("cat").getAsString());
        assertEquals(storyId, line.get("story_id").getAsString());
        assertTrue(line.get("duration").getAsDouble() > 0);
        assertEquals(SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null), line.get("dev_id").getAsString());
        assertNotNull(line.get("subscriber_id"));
    }
}
