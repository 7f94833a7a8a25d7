/*
 * Runs the live streaming features end to end: the publisher schedules, broadcasts, pages through
 * and deletes streams, and the subscriber asks for notice, watches and chats. Each test prepares
 * server rows through the app's own API calls, starts the app on one side with ScreenSteps.start,
 * and opens the live screen from the side menu with openLive. It then taps visible texts and waits
 * on screen() or on the server store. streamOnAir and say hold the repeated steps: a stream
 * scheduled around now, and a chat message sent from the front screen. A stream's broadcast state
 * is read from its youtube_broadcast_transition field, which moves from testing to live to
 * complete.
 */
package com.elveria.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.LiveHistoryAllActivity;
import com.elveria.app.LiveStreamWebViewerActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.feature.live_stream.LiveStreamBroadcasterActivity;
import com.elveria.app.feature.live_stream.LiveStreamingActivity;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The live stream jobs, each from the side menu of the running app. */
@RunWith(HostRunner.class)
public class LiveStreamJobsTest extends ScreenSteps {

    /** Opens the live streaming screen from the side menu and waits for its first state. */
    private void openLive(String shown) {
        // The label must match the menu item's text exactly, since tap looks it up by that text.
        menu("Live streaming");
        until(LiveStreamingActivity.class);
        // The text awaited tells which state the screen reached, because the screen depends on the
        // side and on the server's streams.
        app.until(() -> screen().contains(shown), 5000);
    }

    @Test
    public void publisherSchedulesALiveStreamAndSeesItsState() {
        start(true);
        openLive("Set schedule");
        tap("Set schedule");
        // The dialog is added asynchronously, so the looper runs before the dialog is looked up.
        app.run(300);
        View form = dialog(ChatTimeDialog.class).getView();
        ((EditText) form.findViewById(R.id.et_title)).setText("Friday live");
        form.findViewById(R.id.btn_save).performClick();

        // The quoted title shows the saved schedule is now displayed.
        app.until(() -> screen().contains("\"Friday live\""), 5000);
        assertTrue(screen().contains("Next live schedule"));
        assertTrue(screen().contains("Edit schedule"));
        assertTrue(screen().contains("Start now"));
        JsonObject stream = server.store().all("streams").get(0);
        assertEquals("Friday live", stream.get("name").getAsString());
        // The server is expected to give the new stream an ingestion name when it creates it.
        assertNotNull(stream.get("youtube_stream_ingestion_name").getAsString());
    }

    @Test
    public void publisherGoesLiveFromTheCameraAndEnds() {
        // Both permissions are granted beforehand so the broadcaster screen opens without a
        // runtime prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        start(true);
        openLive("Go live now");
        tap("Go live now");
        until(LiveStreamBroadcasterActivity.class);
        app.until(() -> screen().contains("Tap here to proceed"), 5000);
        // Chooses the orientation before proceeding.
        tap("Portrait");
        tap("Tap here to proceed");
        // creating the event, then the test stage once the stream is active (a 3 s check)
        app.until(() -> find(app.front().findViewById(R.id.start_button), "Start Live") != null
                && app.front().findViewById(R.id.start_button).isClickable(), 10000);
        // Before Start Live the stream must already be in testing, and the live icon must be
        // hidden.
        assertEquals("testing", server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString());
        assertEquals(View.GONE, app.front().findViewById(R.id.iconLive).getVisibility());

        tap("Start Live");
        app.until(() -> screen().contains("Tap here to Go LIVE"), 3000);
        tap("Tap here to Go LIVE");
        app.until(() -> app.front().findViewById(R.id.iconLive).getVisibility() == View.VISIBLE, 10000);
        // After 2.5 s the timer shows 00:02s, counting whole seconds.
        app.run(2500);
        assertTrue(screen().contains("00:02s"));
        assertEquals("live", server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString());
        say("Welcome to the show");
        app.until(() -> server.store().all("stream_chats").size() == 1, 3000);
        assertEquals("Welcome to the show", server.store().all("stream_chats").get(0).get("chat").getAsString());
        // The publisher's message is stored with a created_by that starts with a minus sign. A
        // subscriber's message carries the subscriber id instead, as the chat test below checks.
        assertTrue(server.store().all("stream_chats").get(0).get("created_by").getAsString().startsWith("-"));
        // The sender's own messages are labelled You.
        assertTrue(screen().contains("You"));

        // Going back does not leave at once; it asks for a second tap to quit.
        app.front().onBackPressed();
        app.until(() -> screen().contains("Tap here to Quit LIVE"), 3000);
        tap("Tap here to Quit LIVE");
        // The end screen follows a GL frame capture, which the host has no EGL to run.
        app.until(() -> "complete".equals(server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString()), 10000);
        // The failure message is the whole screen text, which helps show what appeared instead.
        assertFalse(screen(), screen().contains("Empty"));
    }

    /** The publisher's stream from now on for an hour, set up for broadcasting; its id. */
    private String streamOnAir(String title) {
        // The stream is created under the publisher's session.
        signInPublisher();
        // The stream starts 60 s before now and lasts an hour, so it is current while the test
        // runs.
        double now = CommonUtils.toUnixSeconds(new Date());
        String id = this.<JsonObject>call(cb -> ApiRepository.getInstance().saveLocation("1", null, title, now - 60, now + 3600, cb))
                .get("id").getAsString();
        // saveStream prepares the scheduled location for broadcasting; its answer is not used.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().saveStream("1", id, cb));
        return id;
    }

    @Test
    public void subscriberAsksToBeNotifiedThenWatchesTheStreamLive() {
        String id = streamOnAir("Morning live");
        signInSubscriber("viewer-token");
        // start(false) signs no one in, which is why the subscriber was signed in just before.
        start(false);
        openLive("Notify me");
        assertTrue(screen().contains("\"Morning live\""));
        tap("Notify me");
        assertTrue(screen().contains("Do not notify me"));
        // Asking for notice is recorded locally under notify_public_chat.
        assertTrue(SharedPrefs.getInstance().getBoolean("notify_public_chat", false));

        // the publisher goes live; the subscriber opens the screen again
        signInPublisher();
        // Moves through testing and then live, the same order the broadcaster screen follows.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().startBroadcast("1", id, "testing", cb));
        this.<JsonObject>call(cb -> ApiRepository.getInstance().startBroadcast("1", id, "live", cb));
        // Switches the session back so the subscriber's screens load as the subscriber.
        signInSubscriber("viewer-token");
        // Closing returns to the stories, so opening the live screen again reloads its state.
        app.front().findViewById(R.id.btn_close).performClick();
        app.until(StoryActivity.class, 3000);
        openLive("Start now");
        tap("Start now");

        LiveStreamWebViewerActivity viewer = until(LiveStreamWebViewerActivity.class);
        app.until(() -> viewer.findViewById(R.id.youtube_PlayerView).getVisibility() == View.VISIBLE, 5000);
        // The broadcast id is b followed by the stream id zero-padded to ten digits; for example,
        // id 7 gives b0000000007.
        assertEquals(String.format("b%010d", Long.parseLong(id)), viewer.getIntent().getStringExtra("broadcast_id"));
        assertTrue(screen().contains("billions's Live Streaming"));
        assertTrue(screen().contains("Open Chat"));
    }

    /** Opens the live chat of the front screen and sends a message. */
    private void say(String message) {
        // The viewer needs Open Chat tapped first. When the button isn't visible, as on the
        // broadcaster, the chat field is already shown and the tap is skipped.
        if (find(app.front().getWindow().getDecorView(), "Open Chat") != null) tap("Open Chat");
        app.run(200);
        ((EditText) app.front().findViewById(R.id.et_chat)).setText(message);
        app.front().findViewById(R.id.btn_send).performClick();
        app.run(200);
    }

    @Test
    public void subscriberReadsThePublishersChatAndAnswersOncePer3s() {
        String id = streamOnAir("Evening live");
        // The stream goes live before the subscriber signs in, so the live screen offers Start
        // now.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().startBroadcast("1", id, "live", cb));
        // Sent as the publisher, this message becomes the first chat row.
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().sendChatMessage("1", id, "Welcome everyone", cb));
        signInSubscriber("chat-token");
        start(false);
        openLive("Start now");
        tap("Start now");
        until(LiveStreamWebViewerActivity.class);
        app.until(() -> screen().contains("Open Chat"), 5000);
        tap("Open Chat");
        app.until(() -> screen().contains("Welcome everyone"), 8000);
        // The publisher's display name appears beside their message.
        assertTrue(screen().contains("Billions Demo"));

        say("Hello from the audience");
        // Sent right after the first answer, well within 3 s.
        say("And again");
        app.run(1000);
        assertTrue(screen().contains("You"));
        List<JsonObject> chats = server.store().all("stream_chats");
        // Two rows, the publisher's message and the first answer, because the second answer was
        // held back.
        assertEquals(2, chats.size());
        assertEquals("Hello from the audience", chats.get(1).get("chat").getAsString());
        // The answer is stored under the id of the subscriber saved at sign-in.
        assertEquals(SharedPrefs.getInstance().getObject(Subscriber.class).id, chats.get(1).get("created_by").getAsString());
        // the second message came within 3 s: it stays in the field
        assertEquals("And again", ((EditText) app.front().findViewById(R.id.et_chat)).getText().toString());
    }

    @Test
    public void publisherPagesThroughPastStreamsReplaysOneAndDeletesOne() {
        signInPublisher();
        // day is the number of seconds in a day and past is 30 days ago. Stream i starts i days
        // after past, so streams 1 to 25 run from 29 to 5 days ago.
        double day = 24 * 3600, past = CommonUtils.toUnixSeconds(new Date()) - 30 * day;
        for (int i = 1; i <= 25; i++) {
            double start = past + i * day;
            // The title number is worked back from start: (start - past) / day = i, so stream i is
            // titled Show i.
            this.<JsonObject>call(cb -> ApiRepository.getInstance().saveLocation("1", null, "Show " + (int) ((start - past) / day), start, start + 3600, cb));
        }
        // Location 12 is prepared for broadcasting and is the one replayed below.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().saveStream("1", "12", cb));
        start(true);
        openLive("Live history");
        tap("Live history");
        until(LiveHistoryAllActivity.class);
        RecyclerView list = app.front().findViewById(R.id.LiveHistoryRecycle);
        // scrolling to the end loads the next page of 10, until all 25 are there
        app.until(() -> {
            // Each poll scrolls to the last item, which loads the next page of 10, so the count
            // goes 10, 20, 25.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 25;
        }, 10000);
        // Another second shows no further page is loaded past 25.
        app.run(1000);
        assertEquals(25, list.getAdapter().getItemCount());

        // the twelfth, past the first nine, as YouTube's ids are shaped
        list.scrollToPosition(11);
        app.run(300);
        // Position 11 holds the twelfth stream.
        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.iv_playBtn).performClick();
        VideoWebViewerActivity replay = until(VideoWebViewerActivity.class);
        // b followed by 12 padded to ten digits.
        assertEquals("b0000000012", replay.getIntent().getStringExtra("live_streaming_id"));
        app.until(() -> replay.findViewById(R.id.youtube_PlayerView).getVisibility() == View.VISIBLE, 5000);
        replay.onBackPressed();
        until(LiveHistoryAllActivity.class);
        list.scrollToPosition(0);
        app.run(300);

        // Position 1 holds Show 2, which the server stores as stream 2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_DeleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        app.until(() -> list.getAdapter().getItemCount() == 24, 5000);
        // Deleting marks the row with is_deleted; the row itself stays.
        assertTrue(server.store().get("streams", "2").get("is_deleted").getAsBoolean());
        app.run(300);
        // Show 3 moving up to position 1 shows the list is in start order and Show 2 has gone.
        assertEquals("Show 3", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_Title)).getText().toString());
    }
}
