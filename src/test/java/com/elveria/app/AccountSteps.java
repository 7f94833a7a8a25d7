/*
 * Shared base for the account tests. Before each test it resets the side flag, starts a
 * BackendServer with port 0 and points all three API base URLs at it, clears story data, and makes
 * a new driver. After each test it stops the server. publisher(), subscriber() and story() build
 * signed-in state through the real API clients. They wait on callbacks through done() and await(),
 * which share the finished and last fields. The screen helpers search visible view trees for shown
 * text across the activity and every window root, then tap or type as a user would and run the app
 * afterwards.
 */
package com.elveria.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * What the account and settings tests share: the backend stand-in, a side, the app started from its
 * launcher (on a screen tall enough for the whole side menu), and taps on what the user sees.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public abstract class AccountSteps {

    protected BackendServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        // A new process starts on the default side.
        FeatureFlags.isPublisher = false;
        server = BackendServer.start(0);
        // The chained assignment gives all three base URL fields this test's server URL, so a
        // client reading any of them reaches it.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        // StoryDataManager is a JVM-wide singleton, so its cached stories would otherwise carry
        // over from an earlier test.
        StoryDataManager.getInstance().clearData();
        app = new AppDriver();
    }

    @After
    public void stopServer() {
        server.stop();
        FeatureFlags.isPublisher = false;
    }

    /** The publisher side with a session, as the login screen leaves it. */
    protected void publisher() {
        FeatureFlags.isPublisher = true;
        // done() resets finished before the request starts, and await() then runs the app until
        // the callback sets it.
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", done());
        await();
        // The app id is written by hand, as the login screen leaves it. The login response is not
        // read for it.
        SharedPrefs.getInstance().putString("app_id", "1");
    }

    /** A subscriber signed in with a phone code whose profile is complete, as the login screen leaves it. */
    protected void subscriber() {
        FeatureFlags.isPublisher = false;
        BillionsApi.getInstance().login("1", "+0 0", "2468", done());
        await();
        // This second request uses its own callback rather than done(), so finished has to be
        // reset here before it.
        finished = false;
        BillionsApi.getInstance().getCurrentSubscriber("1", new ApiCallback<SubscriberResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                // Stores the returned profile as the signed-in subscriber, the object the app
                // later reads back with getObject.
                SharedPrefs.getInstance().putObject(result.value.profile, com.elveria.lib.model.Subscriber.class);
                finished = true;
            }
        });
        await();
        SharedPrefs.getInstance().putBoolean("complete_profile", true);
    }

    /** A story the signed-in publisher publishes; returns its id. */
    protected String story(String title) {
        ApiRepository.getInstance().saveStoryWithSponsor("1", null, title, "[\"" + title + " text\"]", false, null, "now",
                null, null, false, false, null, null, false, false, null, done());
        await();
        // last is the response that done()'s callback saved, so this is the id the server gave the
        // new story.
        return last.id;
    }

    /** From the launcher to the story feed. */
    protected StoryActivity start() {
        // Waits up to 15 s for the feed, then runs 2 s more so its first loading can settle.
        StoryActivity story = app.launch().until(StoryActivity.class, 15000);
        app.run(2000);
        return story;
    }

    /** Opens the side menu of the feed and taps the item; returns the screen that comes up. */
    protected Activity menu(String item) {
        StoryActivity story = app.until(StoryActivity.class, 15000);
        story.sideMenu.openMenu();
        // Lets the menu open for half a second before its item is searched. find() skips anything
        // not VISIBLE.
        app.run(500);
        click(story, item);
        app.run(500);
        return app.front();
    }

    /** The app is closed and started again from its launcher, with a new process's singletons. */
    protected StoryActivity restart() {
        // finishAffinity ends every activity in the task. The singleton data cleared next would
        // otherwise survive, because it lives as long as the JVM.
        app.front().finishAffinity();
        app.run(500);
        StoryDataManager.getInstance().clearData();
        return start();
    }

    /** Taps the view that shows the text (or its nearest clickable parent) in the activity or a window over it. */
    protected void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The activity is searched first, then the window roots from newest to oldest. The list is
        // rebuilt on each pass.
        for (int i = windows().size() - 1; view == null && i >= 0; i--) view = find(windows().get(i), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity, ""));
        // Climbs to the first ancestor with a click listener. Rows of an AdapterView are handed to
        // the list as item clicks instead, because lists react to item clicks rather than
        // listeners on rows.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the list itself, and the item id passed is 0.
                list.performItemClick(view, list.getPositionForView(view), 0);
                app.run(300);
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor had a listener, the climb stops at the top view and that view is clicked.
        view.performClick();
        app.run(300);
    }

    protected static View find(View view, String text) {
        // Hidden subtrees are skipped whole. The search is depth-first, so the first match in
        // child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The root views of the open windows (activities, dialogs, pop-ups), the newest last. */
    protected static List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            for (String name : (String[]) global.getMethod("getViewRootNames").invoke(instance)) {
                roots.add((View) global.getMethod("getRootView", String.class).invoke(instance, name));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an IllegalStateException, which fails the test at
            // once.
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** The texts of the newest window (a dialog over the screen, say), joined by "|". */
    protected static String topWindowTexts() {
        List<View> roots = windows();
        StringBuilder sb = new StringBuilder();
        // The newest root is the last one. An empty list would make this index -1 and throw.
        collect(roots.get(roots.size() - 1), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty text is followed by "|", so a dialog showing "Title" and "OK" gives
        // "Title|OK|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** The view with the id in the newest window that has it (a dialog over the screen, say). */
    protected static View view(int id) {
        List<View> roots = windows();
        // Newest window first, so a dialog's view wins over one with the same id in the screen
        // below it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) return view;
        }
        throw new AssertionError("no view " + id);
    }

    /** Types the text into the view with the id in the newest window that has it. */
    protected static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Types the text into the input of the newest window (an input dialog). */
    protected static void type(String text) {
        List<View> roots = windows();
        // Only the first EditText in depth-first order is filled.
        EditText input = input(roots.get(roots.size() - 1));
        if (input == null) throw new AssertionError("no input in " + topWindowTexts());
        input.setText(text);
    }

    private static EditText input(View view) {
        // Unlike find(), this search ignores visibility.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down at the first point, held there for the time (ms), moving through the others, and up at the last. */
    protected void drag(View target, long hold, float... xy) {
        // Coordinates come in x,y pairs. {10,20, 50,20, 90,20} gives DOWN at (10,20), MOVE at
        // (50,20) and UP at (90,20). An odd count makes the xy[i + 1] read throw.
        for (int i = 0; i < xy.length; i += 2) {
            // i == 0 is tested first, so a single pair gives only a DOWN, with no UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long time = SystemClock.uptimeMillis();
            // Each event takes the current uptime as both its down time and event time, with meta
            // state 0.
            target.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xy[i], xy[i + 1], 0));
            // The app runs for the hold time after the DOWN and for 100 ms after each later event.
            app.run(i == 0 ? hold : 100);
        }
    }

    /**
     * Set by done()'s callback and by subscriber()'s own callback, and read by await().
     */
    private boolean finished;
    /**
     * The response of the latest successful done() callback.
     */
    private CommonResponse last;

    /**
     * Each call clears finished. A done() made while another request is pending would hide that
     * request's answer, so one request should be outstanding at a time.
     */
    protected ApiCallback<CommonResponse> done() {
        finished = false;
        return new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                last = result.value;
                finished = true;
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                // The failure is thrown inside the callback, on the thread that delivers it, not
                // from await().
                throw new AssertionError(errors == null ? String.valueOf(throwable) : String.join(",", errors));
            }
        };
    }

    protected void await() {
        // Runs the app until finished is true, for at most 10 s.
        app.until(() -> finished, 10000);
    }
}
