/*
 * Shared base for tests against a server run on loopback. Before each test it points all base URLs
 * at the server, resets the side flag, and drops the billing singletons so each test starts with
 * new ones. publisher() and subscriber() sign in through the API clients and wait on a one-element
 * flag. openFromMenu() launches the app and swipes the side menu open, and the find and click
 * helpers search visible view trees by text. pickerAnswers() registers an activity that answers
 * image picks with a generated PNG, while clickPopup() and dialogWith() reach windows outside the
 * front activity.
 */
package com.elveria.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.misc.BillingStore;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;
import host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import host.HostRunner;

/** The backend stand-in on loopback, the app driven from its launcher, and a few ways to touch its screens. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public abstract class CommerceBase {
    protected BackendServer server;
    protected AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        FeatureFlags.isPublisher = false;
        // A new process starts with fresh singletons (the billing service, its token store and its database).
        BillingManager.release();
        ReflectionHelpers.setStaticField(BillingStore.class, "instance", null);
        ReflectionHelpers.setStaticField(com.elveria.lib.misc.MiscDatabase.class, "instance", null);
    }

    @After
    public void stopServer() {
        server.stop();
        FeatureFlags.isPublisher = false;
    }

    /** The publisher side with a session, as the login screen leaves it. */
    protected void publisher() {
        FeatureFlags.isPublisher = true;
        // The callback sets this one-element flag, and until() polls it for up to 5 s.
        final boolean[] done = new boolean[1];
        ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // The app id here comes from the login response itself.
                SharedPrefs.getInstance().putString("app_id", result.value.app_id);
                done[0] = true;
            }
        });
        app.until(() -> done[0], 5000);
    }

    /** A signed-in subscriber, as the login screen leaves one (phone sign-in code stands for the account). */
    protected void subscriber(String code) {
        final boolean[] done = new boolean[1];
        // The profile is fetched only after the login succeeds, and done is set only once both
        // calls have answered.
        BillionsApi.getInstance().login("1", "+0 0", code, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                // The logged value is stored as its string form.
                SharedPrefs.getInstance().putString("logged_id", String.valueOf(result.value.logged));
                SharedPrefs.getInstance().putString("app_id", result.value.app_id);
                BillionsApi.getInstance().getCurrentSubscriber("1", new ApiCallback<SubscriberResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<SubscriberResponse> result) {
                        SharedPrefs.getInstance().putObject(result.value.profile, Subscriber.class);
                        done[0] = true;
                    }
                });
            }
        });
        app.until(() -> done[0], 5000);
    }

    /** Starts the app and opens a side menu item of the story screen. */
    protected Activity openFromMenu(String item) {
        Activity stories = app.launch().until(StoryActivity.class, 15000);
        app.run(1000);
        // A swipe from the left edge opens the side menu.
        int y = stories.getWindow().getDecorView().getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        stories.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        stories.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        stories.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, y, 0));
        View menu = stories.findViewById(R.id.rv_profile_menu);
        // The menu view is looked up once, and then polled for up to 10 s until the item shows.
        app.until(() -> find(menu, item) != null, 10000);
        View v = find(menu, item);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        app.run(300);
        return app.front();
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against any CharSequence, including styled text, without first
        // building a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    protected void click(Activity a, String text) {
        View v = find(a, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.texts(a, ""));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.run(200);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        app.run(200);
    }

    /** The system's document picker: answers any image pick with the given file. */
    public static class SystemPicker extends Activity {
        /**
         * Set by pickerAnswers() before the app opens a picker, and read in onCreate.
         */
        static Uri picked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Answers at once with the file's URI and finishes before showing anything.
            setResult(RESULT_OK, new Intent().setData(picked));
            finish();
        }
    }

    /** Installs the system picker, answering with a new PNG file, and grants the storage permissions. */
    public static File pickerAnswers(String name) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 transparent PNG. The quality argument has no effect on PNG, which is
            // lossless.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SystemPicker.picked = Uri.fromFile(file);
        ComponentName picker = new ComponentName(context, SystemPicker.class);
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        // Registers the picker for GET_CONTENT with the openable and default categories and any
        // image type, so an image-pick intent resolves to it.
        pm.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(picker, filter);
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return file;
    }

    /** Runs until the front activity shows the text, and returns that activity. */
    protected Activity shows(String text) {
        app.until(() -> app.front() != null && find(app.front(), text) != null, 10000);
        return app.front();
    }

    /** Taps an item of the popup menu on screen. */
    protected void clickPopup(String text) {
        // The private mViews list of WindowManagerGlobal holds every window root, popups included.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View item = find(root, text);
            if (item != null) {
                while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
                ListView list = (ListView) item.getParent();
                int position = list.getPositionForView(item);
                // The item id passed is the one the list's adapter reports for that position.
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                app.run(300);
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /** The dialog shown last, once it shows the text. */
    protected Dialog dialogWith(String text) {
        // Waits up to 10 s for a dialog to exist and for its window to show the text.
        app.until(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** The front screen's visible texts, each followed by "|". */
    protected String texts() {
        // Every line break in the joined texts also becomes "|".
        return AppDriver.texts(app.front(), "").replace('\n', '|');
    }
}
