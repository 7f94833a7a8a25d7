/*
 * Exercises the app's publisher client (ApiRepository) and subscriber client (BillionsApi) end to
 * end over HTTP under HostRunner. Each test chains calls through Result callbacks: it logs in,
 * writes data through one client, then reads it back through the other and asserts on the parsed
 * JSON. setUp starts a new server and points every ApiConfig base URL at it before any call is
 * made. It also initialises SharedPrefs, where the session cookie is stored, and tearDown stops
 * the server after each test.
 */
package com.elveria.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A publisher call (ApiRepository) and a subscriber call (BillionsApi) against the backend stand-in.
 */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // All three URL fields get the same address, so every request either client sends reaches
        // this server.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        SharedPrefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void publisherSchedulesAChatThatSubscribersFind() throws Exception {
        Result<CommonResponse> login = new Result<>();
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", login);
        assertTrue(login.await());
        // The empty default set makes a missing PREF_COOKIE entry fail this assertion instead of
        // throwing.
        assertFalse(SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", new HashSet<String>()).isEmpty());

        long now = System.currentTimeMillis();
        String start = String.valueOf(CommonUtils.toUnixSeconds(new Date(now)));
        // The end is one hour after the start (3600 * 1000 ms), and both are sent as Unix-second
        // strings.
        String end = String.valueOf(CommonUtils.toUnixSeconds(new Date(now + 3600 * 1000)));
        Result<CommonResponse> save = new Result<>();
        ApiRepository.getInstance().saveSimple("1", null, "Weekly questions", start, end, save);
        assertTrue(save.await());

        Result<JsonObject> search = new Result<>();
        // The schedule just saved must come back as the first row. ended_at is compared as a
        // double within 0.001 because the JSON returns it as a number.
        BillionsApi.getInstance().searchStories("1", 0, "[\"+ended_at\"]", search);
        assertTrue(search.await());
        JsonObject row = search.value.getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("Weekly questions", row.get("title").getAsString());
        assertEquals(Double.parseDouble(end), row.get("ended_at").getAsDouble(), 0.001);

        Result<AppInfoResponse> info = new Result<>();
        BillionsApi.getInstance().getAppInfo("1", info);
        assertTrue(info.await());
        // The expected name depends on the app with id "1" that the server provides.
        assertEquals("billions", info.value.result.name);
    }

    @Test
    public void storySavedByThePublisherIsReadAndCommentedByASubscriber() throws Exception {
        Result<CommonResponse> login = new Result<>();
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", login);
        assertTrue(login.await());
        Result<CommonResponse> story = new Result<>();
        ApiRepository.getInstance().saveStoryWithSponsor("1", null, "Hello", "[\"First words\"]", false, null,
                "now", null, null, false, true, null, null, false, false, null, story);
        assertTrue(story.await());
        // The id the server assigns to the saved story is reused by the read, the comment and the
        // comment listing below.
        String storyId = story.value.id;

        Result<CommonResponse> subscriber = new Result<>();
        BillionsApi.getInstance().login("1", "+0 0", "code-1", subscriber);
        assertTrue(subscriber.await());
        Result<CommonResponse> device = new Result<>();
        BillionsApi.getInstance().registerDevice("1", "token-1", "save", device);
        assertTrue(device.await());
        Result<JsonObject> read = new Result<>();
        // listStoriesIn takes a JSON array of story ids and the device id returned by
        // registerDevice.
        BillionsApi.getInstance().listStoriesIn("1", "[\"" + storyId + "\"]", device.value.id, read);
        assertTrue(read.await());
        assertTrue(read.value.get("stories").toString().contains("First words"));
        Result<JsonObject> comment = new Result<>();
        BillionsApi.getInstance().saveComment("1", storyId, null, null, "Nice story", comment);
        assertTrue(comment.await());

        // A fresh Result is needed here. The latch of the earlier one is already at zero, so its
        // await would return at once.
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", login = new Result<>());
        assertTrue(login.await());
        Result<JsonObject> comments = new Result<>();
        ApiRepository.getInstance().getComments("1", storyId, null, false, false, comments);
        assertTrue(comments.await());
        assertEquals("Nice story", comments.value.getAsJsonArray("result").get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void adminCallWithoutSessionAsksForLogin() throws Exception {
        Result<JsonObject> search = new Result<>();
        ApiRepository.getInstance().searchActive("1", 0, "[\"+ended_at\"]", search);
        // With no publisher session the call ends in onError, so await returns false and errors
        // holds the server's reason.
        assertFalse(search.await());
        assertEquals("login_required", search.errors[0]);
    }

    /**
     * Turns one asynchronous callback into a blocking wait. Its one-shot latch means each instance
     * serves exactly one call.
     */
    static class Result<T> extends ApiCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        T value;
        String[] errors;

        @Override
        public void onSuccess(ResultWrapper<T> result) {
            value = result.value;
            success = true;
            done.countDown();
        }

        @Override
        public void onError(String[] errors, Throwable err) {
            this.errors = errors;
            done.countDown();
        }

        boolean await() throws InterruptedException {
            // Callbacks arrive on the main looper, as on a device.
            for (int i = 0; i < 200 && done.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                done.await(50, TimeUnit.MILLISECONDS);
            }
            // A callback that never arrives fails the test here, rather than being reported as a
            // false result.
            assertEquals(0, done.getCount());
            // success is set only in onSuccess, so any error returns false.
            return success;
        }
    }
}
