/*
 * Shared base for tests on a phone-sized screen. Before each test it starts a BackendServer with
 * port 0, points all base URLs at it, clears story data, and nulls AnalyticDbHelper's private
 * static instance by reflection so the next use builds a new one. After each test it stops the
 * server and resets the side flag. call() turns a callback-style API request into a blocking one
 * by running the app until an answer arrives. publisher(), subscriber() and story() build server
 * state with it, and launch(), openSideMenu() and click() drive the screens.
 */
package com.elveria.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.analytic.AnalyticDbHelper;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import backend.BackendServer;
import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The app on a phone-sized screen against the backend stand-in, with the steps its users take:
 * signing in on either side, the side menu, taps on what the screen shows.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppRun {
    protected BackendServer server;
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh driver.
     */
    protected AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        // A new process starts with fresh singletons.
        StoryDataManager.getInstance().clearData();
        // The private static field is cleared through reflection because the class offers no
        // reset.
        java.lang.reflect.Field tracked = AnalyticDbHelper.class.getDeclaredField("instance");
        tracked.setAccessible(true);
        tracked.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        FeatureFlags.isPublisher = false;
    }

    /** Makes the call with a callback and runs the app until it answers; returns the answer. */
    protected <T> T call(Consumer<ApiCallback<T>> call) {
        // answer[0] holds the value and answer[1] whether any answer came. An array lets the
        // anonymous callback write both.
        final Object[] answer = {null, false};
        call.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(ResultWrapper<T> result) {
                answer[0] = result.value;
                answer[1] = true;
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                // The flag is set before throwing, so the wait ends even on an error. The
                // AssertionError is raised inside the callback.
                answer[1] = true;
                throw new AssertionError(errors == null ? String.valueOf(throwable) : String.join(",", errors));
            }
        });
        // Runs the app for up to 60 s until either callback method has run.
        app.until(() -> (Boolean) answer[1], 60000);
        @SuppressWarnings("unchecked") T value = (T) answer[0];
        return value;
    }

    /** The publisher side signs in as its login screen does (session cookie and app id). */
    protected void publisher() {
        FeatureFlags.isPublisher = true;
        // The explicit type argument fixes T, which the implicitly typed lambda cannot supply by
        // itself.
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", cb));
        SharedPrefs.getInstance().putString("app_id", "1");
    }

    /** A subscriber signs in with a phone code and names itself, as the subscriber side does. */
    protected void subscriber(String code, String name) {
        FeatureFlags.isPublisher = false;
        this.<CommonResponse>call(cb -> BillionsApi.getInstance().login("1", "+0 0", code, cb));
        Map<String, Object> profile = new HashMap<>();
        // The map carries the fields updateSubscriber sends: the "a" entry and the name.
        profile.put("a", "save");
        profile.put("full_name", name);
        this.<SubscriberResponse>call(cb -> BillionsApi.getInstance().updateSubscriber("1", profile, cb));
    }

    /** A story the publisher published, with one text line per item; the current session is kept. */
    protected String story(String title, String... items) {
        // The current cookie set is saved first, and the publisher signs in only to save the
        // story. The old set is written back afterwards, so a subscriber signed in earlier keeps
        // its session.
        Set<String> session = SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", null);
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", cb));
        // Gson turns the items into a JSON array: ("One", "Two") gives ["One","Two"], and no items
        // gives [].
        String content = new Gson().toJson(items);
        CommonResponse saved = this.<CommonResponse>call(cb -> ApiRepository.getInstance().saveStoryWithSponsor("1", null, title,
                content, false, null, "now", null, null, false, false, null, null, false, false, null, cb));
        // commit() writes synchronously, so the restored cookie is in place before the next
        // request.
        SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", session).commit();
        return saved.id;
    }

    /** From the launcher to the main screen. */
    protected StoryActivity launch() {
        app.launch();
        return app.until(StoryActivity.class, 60000);
    }

    /** Drags the side menu out from the left edge of the main screen. */
    protected void openSideMenu(StoryActivity story) {
        // Presses 5 px from the left edge at half height, moves to the middle, and lifts at 80% of
        // the width, 20 ms apart. The app then runs a second for the menu to open.
        int width = story.getWindow().getDecorView().getWidth(), height = story.getWindow().getDecorView().getHeight();
        long time = SystemClock.uptimeMillis();
        story.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, height / 2, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, width / 2, height / 2, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, width * 0.8f, height / 2, 0));
        app.run(1000);
    }

    /** Taps the view (or its nearest clickable parent) that shows the text. */
    protected void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity, ""));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        app.run(500);
    }

    /** The shown view under the root that shows the text. */
    protected static View find(View view, String text) {
        // A null root is accepted and yields null.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
