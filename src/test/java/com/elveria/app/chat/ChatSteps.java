/*
 * Shared base for the chat and comment tests: each test gets its own backend started before it and
 * stopped after it, with the app's API base URLs pointed at that backend. start brings the app up
 * on one side already signed in, clearing what a previous run left, and records the run in runs so
 * end can close it. session, ask and story put data in the backend through the app's own API
 * calls, each pumping an AppDriver until its callback has filled a list. The view helpers find a
 * view by its exact text, searching depth-first through visible views only, and find dialog
 * fragments through nested fragment managers.
 */
package com.elveria.app.chat;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elveria.app.StoryActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.feature.privatechat.PrivateChatStore;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Steps the chat and comment tests share: the backend, the two sides' sessions, finding and pressing views. */
@RunWith(HostRunner.class)
abstract class ChatSteps {
    /**
     * The bound handed to every until call in these tests.
     */
    static final long WAIT = 10000;
    /** The app's runs of the current test, closed at its end so no screen of it hears the next test's broadcasts. */
    static final List<AppDriver> runs = new ArrayList<>();

    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = startBackend();
    }

    @After
    public void endServer() {
        end(server);
    }

    static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        // All three base URL fields take the backend's URL, so every API client the app uses talks
        // to this test's backend.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        return server;
    }

    /**
     * Starts the app from its launcher on one side, signed in as the login and profile screens
     * leave it (cookie, logged_id, app_id; a subscriber's profile named "Reader " + code): the
     * publisher by its email and password, a subscriber by a phone sign-in code (none: signed out).
     * Returns at the stories.
     */
    static AppDriver start(boolean publisher, final String code) {
        // Set before signing in: the signedIn callback reads this flag, not the parameter, to
        // decide whether a profile save follows.
        FeatureFlags.isPublisher = publisher;
        // A fresh process and install: no preferences, an empty inbox store, no stories held.
        SharedPrefs.getPreferences().edit().clear().commit();
        // The inbox store and story data are held outside the preferences, so each is cleared on
        // its own.
        PrivateChatStore.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        StoryDataManager.getInstance().clearData();
        // These static modes outlive a run, so they are reset to keep a prior test's state from
        // leaking into this one.
        StoryModes.isSearchMode = StoryModes.isReading = StoryModes.isPlaying = false;
        final List<Object> done = new ArrayList<>();
        final AppDriver driver = new AppDriver();
        final ApiCallback<SubscriberResponse> named = new ApiCallback<SubscriberResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriberResponse> profile) {
                // The returned profile is stored as a Subscriber in preferences, as the profile
                // screen leaves it, before the run counts as signed in.
                SharedPrefs.getInstance().putObject(profile.value.profile, Subscriber.class);
                done.add(profile);
            }
        };
        ApiCallback<CommonResponse> signedIn = new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // Both ids from the sign-in response are kept as strings in preferences.
                SharedPrefs.getInstance().putString("logged_id", String.valueOf(result.value.logged));
                SharedPrefs.getInstance().putString("app_id", String.valueOf(result.value.app_id));
                // The publisher is done once signed in; a subscriber still needs its profile name
                // saved, so done fills only in named.
                if (FeatureFlags.isPublisher) {
                    done.add(result);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("a", "save");
                params.put("full_name", "Reader " + code);
                BillionsApi.getInstance().updateSubscriber("1", params, named);
            }
        };
        if (publisher) {
            ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", signedIn);
        } else if (code != null) {
            // A subscriber signs in by code under the default app id; a null code skips sign-in
            // altogether.
            BillionsApi.getInstance().login(FeatureFlags.DEFAULT_APP_ID, "+0 0", code, signedIn);
        } else {
            // Adding the null code still makes the list non-empty, so the signed-out case passes
            // the wait at once.
            done.add(code);
        }
        // Launching only after sign-in completes means the app's first screens start from the
        // stored credentials.
        driver.until(() -> !done.isEmpty(), WAIT);
        // Registered before launch, so end closes the run even if waiting for the stories screen
        // fails.
        runs.add(driver);
        driver.launch().until(StoryActivity.class, WAIT);
        return driver;
    }

    /** Closes the server and every run of the test. */
    static void end(BackendServer server) {
        for (AppDriver run : runs) stop(run);
        runs.clear();
        server.stop();
        FeatureFlags.isPublisher = false;
    }

    /** Closes every screen the driver holds. */
    static void stop(AppDriver driver) {
        // Finishes the front screen one at a time and steps the driver so the next one down comes
        // to the front, until none remain.
        while (driver.front() != null) {
            driver.front().finish();
            driver.step();
        }
    }

    /** A chat session running from a minute ago for an hour, saved as the publisher's session screen saves it; returns its id. */
    static String session(final String title) {
        final List<String> id = new ArrayList<>();
        final AppDriver driver = new AppDriver();
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // Times are in seconds: with now at 1000 the session runs from 940 to 4600,
                // already started when the test begins.
                long now = System.currentTimeMillis() / 1000;
                ApiRepository.getInstance().saveSimple("1", null, title, String.valueOf(now - 60), String.valueOf(now + 3600),
                        new ApiCallback<CommonResponse>() {
                            @Override
                            public void onSuccess(ResultWrapper<CommonResponse> saved) {
                                id.add(saved.value.id);
                            }
                        });
            }
        });
        // This driver is used only to wait for the save callback; it launches no screens, so it is
        // not added to runs.
        driver.until(() -> !id.isEmpty(), WAIT);
        return id.get(0);
    }

    /** A subscriber's question in the session, sent as the session's question screen sends it. */
    static void ask(final String session, String code, final String question) {
        final List<Object> done = new ArrayList<>();
        final AppDriver driver = new AppDriver();
        BillionsApi.getInstance().login(FeatureFlags.DEFAULT_APP_ID, "+0 0", code, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // Posted after the subscriber's sign-in completes, with the session id returned by
                // session.
                BillionsApi.getInstance().postAction("1", session, question, "send", new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> sent) {
                        done.add(sent);
                    }
                });
            }
        });
        driver.until(() -> !done.isEmpty(), WAIT);
    }

    /** A published story open to whispers, saved as the publisher's story maker saves it; returns its id. */
    static String story(final String title) {
        final List<String> id = new ArrayList<>();
        final AppDriver driver = new AppDriver();
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // The body is a one-entry JSON array: a title of "Tip" gives ["Tip today"]; the
                // publish time is set a minute in the past.
                ApiRepository.getInstance().saveStoryWithSponsor("1", null, title, "[\"" + title + " today\"]", false, null,
                        String.valueOf(System.currentTimeMillis() / 1000 - 60), null, null,
                        false, true, null, null, false, false, null, new ApiCallback<CommonResponse>() {
                            @Override
                            public void onSuccess(ResultWrapper<CommonResponse> saved) {
                                id.add(saved.value.id);
                            }
                        });
            }
        });
        driver.until(() -> !id.isEmpty(), WAIT);
        return id.get(0);
    }

    /** The comments of the story on the stories screen, from its menu. */
    static CommentActivity comments(AppDriver driver) {
        // Waits until a view tagged COMMENT is in the front screen, then clicks it to open the
        // comments.
        driver.until(() -> driver.front().getWindow().getDecorView().findViewWithTag("COMMENT") != null, WAIT);
        driver.front().getWindow().getDecorView().findViewWithTag("COMMENT").performClick();
        return driver.until(CommentActivity.class, WAIT);
    }

    /** Opens the side menu of the stories screen and presses its entry. */
    static void menu(AppDriver driver, String entry) {
        press(openMenu(driver), entry);
    }

    /** Opens the side menu of the stories screen; returns the screen. */
    static StoryActivity openMenu(AppDriver driver) {
        // The front screen must be the stories screen; any other screen here throws a
        // ClassCastException.
        StoryActivity stories = (StoryActivity) driver.front();
        for (Fragment f : stories.getSupportFragmentManager().getFragments()) {
            // Every SideMenuFragment attached to the stories screen is opened.
            if (f instanceof SideMenuFragment) ((SideMenuFragment) f).openMenu();
        }
        // Lets the menu open before its entries are searched for by text.
        driver.run(500);
        return stories;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the view showing the text (or its first clickable parent). */
    static void press(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // The failure message lists the texts the screen does show, to tell a missing text from a
        // mistyped one.
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(a, ""));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    static View find(View v, String text) {
        // A hidden or gone view skips its whole subtree, so text inside a collapsed layout never
        // counts as shown.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the full text counts, not a substring.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown dialog fragment of the class, searched through the activity's fragments. */
    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> cls) {
        return find(a.getSupportFragmentManager().getFragments(), cls);
    }

    private static <T extends DialogFragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            // Only a fragment whose dialog exists counts, so a dismissed dialog of the same class
            // is passed over.
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null) return cls.cast(f);
            // Child fragments are searched depth-first, so dialogs opened from inside another
            // fragment are found too.
            T inner = find(f.getChildFragmentManager().getFragments(), cls);
            if (inner != null) return inner;
        }
        return null;
    }
}
