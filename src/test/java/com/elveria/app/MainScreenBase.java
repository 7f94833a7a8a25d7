/*
 * Sets up each UI test: a local backend server on a free port that every API base URL points to,
 * and story state that is reset before each test. Helpers then sign in a side, create and delete
 * stories through the real API client, and drive the launched app. API helpers pair callback()
 * with await(): callback() clears a shared done flag, and the next success sets it and stores its
 * value in last, which lastId() reads. Each call must therefore be awaited before the next
 * callback() is made. UI helpers find pages, texts and pager state, make clicks and touch drags,
 * and the publisher flag is put back after each test.
 */
package com.elveria.app;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.feature.story.StoryFragment;
import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;
import com.elveria.lib.view.XViewPager;

import java.util.Set;

import backend.BackendServer;
import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** The backend stand-in, a side, stories made by the publisher, and the app started from its launcher. */
@RunWith(HostRunner.class)
public abstract class MainScreenBase {

    protected BackendServer server;
    protected AppDriver app = new AppDriver();
    /**
     * Read when JUnit builds the test instance, before any test body can change the flag, so
     * stopServer() can restore it.
     */
    private final boolean side = FeatureFlags.isPublisher;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL is read from the server afterwards.
        server = BackendServer.start(0);
        // All three base URL fields point at the server, so whichever one the client uses reaches
        // it.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        // A new process starts with fresh singletons.
        StoryDataManager.getInstance().clearData();
        // Search state and the story mode flags are cleared too; otherwise a search or reading
        // mode left by an earlier test would carry into this one.
        StoryDataManager.getInstance().isSearchMode = false;
        StoryDataManager.getInstance().searchKeyword = null;
        StoryModes.isSearchMode = StoryModes.isReading = StoryModes.isPlaying = false;
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores the static flag that publisher() and subscriberSignedIn() change, since every
        // test shares it.
        FeatureFlags.isPublisher = side;
    }

    /** The publisher side signs in as the login screen does (session cookie and app id). */
    protected void publisher() {
        FeatureFlags.isPublisher = true;
        // The login has to finish before app_id is stored and before any later call relies on the
        // session cookie.
        await(ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", callback()));
        SharedPrefs.getInstance().putString("app_id", "1");
    }

    /** A subscriber who signed in with a phone code. */
    protected void subscriberSignedIn() {
        FeatureFlags.isPublisher = false;
        // The flag is cleared first so the app starts on the subscriber side; the phone-code login
        // for app 1 is awaited like any other call.
        await(BillionsApi.getInstance().login("1", "+0 0", "4321", callback()));
    }

    /** Runs the calls in the publisher's session; the current session is kept. */
    protected void asPublisher(Runnable calls) {
        // The current cookie set is copied first; it is null when no one is signed in.
        Set<String> session = SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", null);
        await(ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", callback()));
        calls.run();
        // commit() writes synchronously, so the earlier session is back before the caller
        // continues. A null set removes the key, so a signed-out state comes back signed out;
        // FeatureFlags is left unchanged.
        SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", session).commit();
    }

    /** A story the publisher published. */
    protected String story(final String title, final String content, final boolean isPrivate, final String category, final String youtube) {
        // A null id creates a new story with publish time "now"; the reply's id becomes the return
        // value through lastId().
        asPublisher(() -> await(ApiRepository.getInstance().saveStoryWithSponsor("1", null, title, content, isPrivate, category,
                "now", null, null, false, false, youtube, null, false, false, null, callback())));
        return lastId();
    }

    protected void deleteStory(final String id) {
        asPublisher(() -> {
            // The request is started first, and await(null) then waits for the done flag that
            // callback() cleared.
            ApiRepository.getInstance().deleteItem("1", id, callback());
            await(null);
        });
    }

    protected String story(String title, String text) {
        // Wraps the text as a one-item JSON array, so "One" becomes ["One"]; the text is not
        // escaped and must hold no quote or backslash.
        return story(title, "[\"" + text + "\"]", false, null, null);
    }

    /** From the launcher to the story feed with its stories. */
    protected StoryActivity start() {
        // Needs at least one published story: with an empty feed the second wait never sees a page
        // and times out after 30 seconds.
        app.launch();
        final StoryActivity activity = app.until(StoryActivity.class, 30000);
        app.until(() -> pager().getAdapter() != null && pager().getAdapter().getCount() > 0, 30000);
        return activity;
    }

    protected XViewPager pager() {
        // Looked up on whichever activity is in front, so the story activity must be there.
        return (XViewPager) app.front().findViewById(R.id.stories_view_pager);
    }

    /** The story page at the index of the pager. */
    protected StoryFragment page(int index) {
        // Pages are child fragments of the fragment in fl_stories; the index argument, not the
        // list order, picks the page.
        for (Fragment f : ((StoryActivity) app.front()).getSupportFragmentManager().findFragmentById(R.id.fl_stories)
                .getChildFragmentManager().getFragments()) {
            // A page whose view is gone, such as one destroyed after scrolling far away, is
            // skipped, so only pages near the current one can be found.
            if (f instanceof StoryFragment && f.getArguments().getInt("index") == index && f.getView() != null) {
                return (StoryFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    protected String coverTitle(int index) {
        return ((TextView) page(index).getView().findViewById(R.id.tv_cover_label)).getText().toString();
    }

    /** Clicks the view (or its nearest clickable parent) that shows the text. */
    protected void click(Activity activity, String text) {
        // Searches the whole decor view depth first, so the first match in child order wins when a
        // text appears twice.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(activity, ""));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Lets the app run for 300 ms so the click's effects settle before the next step.
        app.run(300);
    }

    protected static View find(View view, String text) {
        // Matches the whole shown text exactly; a view that is not a TextView can still match
        // through its children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down, moving through the points, and up. */
    protected static void drag(Object target, float... xy) {
        // All events share one down time, and each point comes 20 ms after the one before because
        // i steps by 2. Ten values give DOWN at (50,300) at +0 ms, MOVE at +20, +40 and +60, and
        // UP at +80. Values must come in x,y pairs, and a single pair gives only a DOWN.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, xy[i], xy[i + 1], 0);
            // An activity gets the events through its window, so they reach whatever is under the
            // point, such as the screen edge for the side menu; a view gets them directly.
            if (target instanceof Activity) ((Activity) target).dispatchTouchEvent(event);
            else ((View) target).dispatchTouchEvent(event);
        }
    }

    private boolean done;
    private Object last;

    protected <T> ApiCallback<T> callback() {
        // Each call clears done, so the callback must be made before its request starts and
        // awaited before the next callback() call.
        done = false;
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(ResultWrapper<T> result) {
                // The unwrapped value is stored for lastId() before done is set, so a waiter never
                // sees done together with an old value.
                last = result.value;
                done = true;
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                // An error fails the test with the server's messages joined by commas, or with the
                // throwable when no messages came.
                throw new AssertionError(errors == null ? String.valueOf(throwable) : String.join(",", errors));
            }
        };
    }

    protected String lastId() {
        // Valid only right after awaiting a call whose value is a CommonResponse; any other value
        // fails the cast.
        return ((CommonResponse) last).id;
    }

    protected void await(Object call) {
        // Waits up to 60 s for the latest callback() to report success.
        app.until(() -> done, 60000);
    }
}
