/*
 * Base for the live tests. Each test gets a new server on a free loopback port, with the app's
 * base URLs and the HTTP proxy pointed at it, and an AppDriver to launch and pump the app. The
 * sign-in helpers go through call, which pumps the app until a callback fires and turns errors
 * into assertion failures, then store the session in SharedPrefs. The view helpers find a visible
 * TextView by exact text in a depth-first walk and tap it or its nearest clickable ancestor, so
 * tests address screens by what the user sees. Shared static state is reset before each test, and
 * the proxy settings are cleared after it.
 */
package com.elveria.app.live;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.StoryActivity;
import com.elveria.app.feature.side_menu.SideMenuFragment;
import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;

import java.util.Arrays;
import java.util.function.Consumer;

import backend.BackendServer;
import host.AppDriver;

import org.junit.After;
import org.junit.Before;

/**
 * What the live and media tests share: the backend stand-in on loopback, the app started from its
 * launcher on one side, and taps on the views the user sees.
 */
public abstract class ScreenSteps {
    protected BackendServer server;
    protected AppDriver app;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getUrl and getPort.
        server = BackendServer.start(0);
        // All three base URL fields point at the server, so no app request goes elsewhere.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        // Pages off the app's server (YouTube's video info, thumbnails) go through the stand-in as
        // the network's proxy: it answers them "not found", with no network needed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = new AppDriver();
        // A new process starts with fresh singletons.
        StoryDataManager.getInstance().clearData();
        // These search and play flags are static and would outlive a test in the same JVM, so they
        // are reset here.
        StoryDataManager.getInstance().isSearchMode = false;
        StoryDataManager.getInstance().searchKeyword = null;
        StoryModes.isSearchMode = StoryModes.isReading = StoryModes.isPlaying = false;
    }

    @After
    public void stopBackend() {
        // Clearing the proxy properties keeps later code from routing through the stopped port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Starts the app on one side (the publisher signed in as the login screen would) up to the stories. */
    protected StoryActivity start(boolean publisher) {
        // isPublisher is static and set before launch, so the app starts on that side. A
        // subscriber must be signed in by the test beforehand.
        FeatureFlags.isPublisher = publisher;
        if (publisher) signInPublisher();
        return app.launch().until(StoryActivity.class, 10000);
    }

    /** The publisher's session, stored as the login screen stores it. */
    protected void signInPublisher() {
        // This request is what stores the session cookie; the answer supplies the ids saved below.
        CommonResponse login = call(cb -> ApiRepository.getInstance()
                .loginAndStoreCookie("publisher@example.com", "publisher123", cb));
        // logged is stored as a string, as the login screen stores it.
        SharedPrefs.getInstance().putString("logged_id", String.valueOf(login.logged));
        SharedPrefs.getInstance().putString("app_id", login.app_id);
    }

    /** A subscriber's session from a sign-in token, stored as the login screen stores it. */
    protected void signInSubscriber(String token) {
        CommonResponse login = call(cb -> BillionsApi.getInstance().register("1", token, "facebook", cb));
        SharedPrefs.getInstance().putString("logged_id", String.valueOf(login.logged));
        // The profile is fetched with the new session and saved as the current Subscriber.
        SubscriberResponse me = call(cb -> BillionsApi.getInstance().getCurrentSubscriber("1", cb));
        SharedPrefs.getInstance().putObject(me.profile, Subscriber.class);
    }

    /** Runs one of the app's server calls and returns its answer. */
    @SuppressWarnings("unchecked")
    protected <T> T call(Consumer<ApiCallback<T>> request) {
        // answer[0] holds the value and answer[1] the error text. An array is used because the
        // callback can only capture effectively final variables.
        final Object[] answer = {null, null};
        request.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(ResultWrapper<T> result) {
                answer[0] = result.value;
            }

            @Override
            public void onError(String[] errors, Throwable err) {
                answer[1] = errors == null ? String.valueOf(err) : Arrays.toString(errors);
            }
        });
        // Pumps the app so callbacks posted to its main looper can run. It waits up to 5 s for
        // either one.
        app.until(() -> answer[0] != null || answer[1] != null, 5000);
        // An error from the server fails the test with the error texts, or with the throwable when
        // there are none.
        if (answer[1] != null) throw new AssertionError(answer[1]);
        return (T) answer[0];
    }

    /** Opens the side menu (as its drag or the cover's double tap does) and taps an entry. */
    protected void menu(String label) {
        ((SideMenuFragment) ((FragmentActivity) app.front()).getSupportFragmentManager()
                .findFragmentById(R.id.fl_side_menu)).openMenu();
        // Gives the menu time to open before its entries are searched.
        app.run(500);
        // Searches only inside the menu, so the same label elsewhere on screen cannot match.
        tap(app.front().findViewById(R.id.fl_side_menu), label);
    }

    /** Taps the view showing the text (or its clickable parent) in the front window. */
    protected void tap(String text) {
        tap(app.front().getWindow().getDecorView(), text);
    }

    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on the screen");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    protected static View find(View view, String text) {
        // Hidden and gone subtrees are skipped entirely, so text the user cannot see never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole text exactly and works with any CharSequence, including
        // styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts the user sees on the front screen. */
    protected String screen() {
        // Gathers the texts under the front activity as one string for contains checks.
        return AppDriver.texts(app.front(), "");
    }

    /** The dialog of that class the front activity shows. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        // Searches the top-level fragments and one level of their children; fragments nested
        // deeper are not found.
        for (Fragment f : ((FragmentActivity) app.front()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected <T extends Activity> T until(Class<T> type) {
        // Waits up to 10 s for an activity of that class to be in front, and returns it.
        return app.until(type, 10000);
    }
}
