package com.elveria.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import billions.subs.mager.R;

import com.elveria.app.feature.live_stream.LiveStreamBroadcasterActivity;
import com.elveria.app.feature.live_stream.LiveStreamingActivity;
import com.elveria.app.view.LiveScheduleDialog;
import com.google.gson.JsonObject;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The live stream jobs (issue 14), each from the side menu of the running app. */
@RunWith(HostRunner.class)
public class LiveStreamJobsTest extends ScreenSteps {

    /** Opens the live streaming screen from the side menu and waits for its first state. */
    private void openLive(String shown) {
        menu("Live streaming");
        until(LiveStreamingActivity.class);
        app.until(() -> screen().contains(shown), 5000);
    }

    @Test
    public void publisherSchedulesALiveStreamAndSeesItsState() {
        start(true);
        openLive("Set schedule");
        tap("Set schedule");
        app.run(300);
        View form = dialog(LiveScheduleDialog.class).getView();
        ((EditText) form.findViewById(R.id.et_title)).setText("Friday live");
        form.findViewById(R.id.btn_done).performClick();

        app.until(() -> screen().contains("\"Friday live\""), 5000);
        assertTrue(screen().contains("Next live schedule"));
        assertTrue(screen().contains("Edit schedule"));
        assertTrue(screen().contains("Start now"));
        JsonObject stream = server.store().all("streams").get(0);
        assertEquals("Friday live", stream.get("name").getAsString());
        assertNotNull(stream.get("youtube_stream_ingestion_name").getAsString());
    }

    @Test
    public void publisherGoesLiveFromTheCameraAndEnds() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        start(true);
        openLive("Go live now");
        tap("Go live now");
        until(LiveStreamBroadcasterActivity.class);
        app.until(() -> screen().contains("Tap here to proceed"), 5000);
        tap("Portrait");
        tap("Tap here to proceed");
        // creating the event, then the test stage once the stream is active (a 3 s check)
        app.until(() -> find(app.front().findViewById(R.id.start_button), "Start Live") != null
                && app.front().findViewById(R.id.start_button).isClickable(), 10000);
        assertEquals("testing", server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString());
        assertEquals(View.GONE, app.front().findViewById(R.id.iconLive).getVisibility());

        tap("Start Live");
        app.until(() -> screen().contains("Tap here to Go LIVE"), 3000);
        tap("Tap here to Go LIVE");
        app.until(() -> app.front().findViewById(R.id.iconLive).getVisibility() == View.VISIBLE, 10000);
        app.run(2500);
        assertTrue(screen().contains("00:02s"));
        assertEquals("live", server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString());

        app.front().onBackPressed();
        app.until(() -> screen().contains("Tap here to Quit LIVE"), 3000);
        tap("Tap here to Quit LIVE");
        // The end screen follows a GL frame capture, which the host has no EGL to run.
        app.until(() -> "complete".equals(server.store().all("streams").get(0).get("youtube_broadcast_transition").getAsString()), 10000);
    }
}
