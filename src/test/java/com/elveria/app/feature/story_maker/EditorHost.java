/*
 * Shared fixture for the story editor tests; each test builds one in @Before and stops it in
 * @After. The constructor starts the backend server, points every ApiConfig base URL at it, turns
 * on publisher mode and grants storage and camera permissions; stop() undoes the server and the
 * flag and clears LocalBroadcastManager's singleton. signIn launches through the login screen,
 * openEditor opens an editor from the add menu, and pickFromAlbum with answer feeds a result
 * intent back to the screen that asked for it. The other helpers write media files into the cache
 * directory, find views and fragments, and send touch events.
 */
package com.elveria.app.feature.story_maker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.LoginActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.PostStoryDialog;
import com.elveria.app.view.UploadDialogFragment;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.BackendServer;
import host.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The publisher's side of the story editor tests: the backend stand-in, the app started from its
 * launcher and signed in through its login screen, and the parts the system plays (the file picker's
 * answer, pictures and video files made for the run, touches).
 */
class EditorHost {
    final BackendServer server;
    final AppDriver driver = new AppDriver();
    final Application app = RuntimeEnvironment.getApplication();

    EditorHost() throws Exception {
        server = BackendServer.start(0);
        // The chained assignment gives all three base URLs the same server address, so every
        // request the app makes reaches it whichever URL it reads.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        FeatureFlags.isPublisher = true;
        // Granted up front, so the picker and camera flows never stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Also forgets the process-wide broadcast manager, which would keep this run's receivers for the next. */
    void stop() throws Exception {
        server.stop();
        FeatureFlags.isPublisher = false;
        // The support library's singleton is held in this static field; setting it to null makes
        // the next getInstance build a fresh manager, and if the field is missing getDeclaredField
        // throws NoSuchFieldException.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Launches the app, signs the publisher in and returns the main screen. */
    StoryActivity signIn() {
        driver.launch();
        Activity login = driver.until(LoginActivity.class, 5000);
        // Lets the login screen finish laying out before its fields are filled.
        driver.run(300);
        ((EditText) login.findViewById(R.id.et_username)).setText("publisher@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("publisher123");
        login.findViewById(R.id.btn_login).performClick();
        // Up to 10 s, because signing in waits on the server's answer.
        StoryActivity main = driver.until(StoryActivity.class, 10000);
        driver.run(300);
        return main;
    }

    /** Opens the add menu of the main screen and long-presses the item with this label. */
    CreateStoryActivity openEditor(StoryActivity main, String label) {
        AddMenuView menu = (AddMenuView) main.findViewById(R.id.add_menu);
        menu.plusButton.performClick();
        driver.run(300);
        ((View) withText(menu, label).getParent()).performLongClick();
        CreateStoryActivity editor = driver.until(CreateStoryActivity.class, 3000);
        driver.run(300);
        return editor;
    }

    /** Picks the given media in the picker screen now in front: its album, answered as the system's picker. */
    void pickFromAlbum(Intent answer) {
        // The picker screen must already be in front; the album click makes it send the request
        // that answer() then replies to.
        Activity choose = driver.front();
        choose.findViewById(R.id.btn_album).performClick();
        answer(choose, answer);
    }

    /** Runs until the activity is in front again. */
    void back(Activity activity) {
        // Compares instances, so a new copy of the same activity class does not count.
        driver.until(() -> driver.front() == activity, 5000);
        driver.run(300);
    }

    File picture(String name, int width, int height, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the same colour, so any crop or sample point keeps it (up to JPEG loss
        // at quality 95).
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** An MP4 header and some data; the platform's media reader reports the given size and length. */
    File video(String name, int width, int height, long millis) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
            // Pads the file after the header; the size and length the retriever reports come from
            // the registered metadata below.
            out.write(new byte[8192]);
        }
        // The metadata is registered under this path's data source, so a retriever set to the same
        // path reports these values, passed as strings as the retriever returns them.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    /** Posts from the editor's post dialog (unlocked, no price) and closes the upload dialog once done. */
    void post(CreateStoryActivity editor) {
        editor.findViewById(R.id.btn_right).performClick();
        driver.run(300);
        PostStoryDialog dialog = fragment(editor, PostStoryDialog.class);
        // The unlocked option is chosen so the post needs no price.
        dialog.getDialog().findViewById(R.id.iv_unlocked).performClick();
        dialog.getDialog().findViewById(R.id.btn_post).performClick();
        // Polls the upload dialog's title until it reads "Done!", for up to 10 s.
        driver.until(() -> "Done!".contentEquals(uploadTitle(editor)), 10000);
        // Clicking the dialog's view closes it once the upload has finished.
        fragment(editor, UploadDialogFragment.class).getView().performClick();
    }

    private static CharSequence uploadTitle(AppCompatActivity activity) {
        UploadDialogFragment upload = fragment(activity, UploadDialogFragment.class);
        // Returns "" while the fragment or its view does not exist yet, so the polling lambda
        // never dereferences null.
        return upload == null || upload.getView() == null ? "" : ((TextView) upload.getView().findViewById(R.id.tv_upload)).getText();
    }

    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the manager's order, or null if there is none;
        // post() dereferences the result without a check.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static RecyclerView list(CreateStoryActivity editor) {
        return (RecyclerView) editor.findViewById(R.id.rv_add_stories);
    }

    static ArrayList<PostStoryItem> items(CreateStoryActivity editor) {
        return ((CreateStoryAdapter) list(editor).getAdapter()).getItems();
    }

    static View withText(View view, String text) {
        // Depth-first in child order, returning the first match; contentEquals compares
        // characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A short touch at x, y (view coordinates). */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t; the up event is stamped 50 ms later at the same point
        // with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A touch held for the given time. */
    static void press(View view, long millis) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A real sleep, so both the clock and the event times show that the press lasted `millis`.
        Thread.sleep(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The system's picker answering the request the activity has just sent. */
    static void answer(Activity activity, Intent data) {
        // Takes the next recorded request-for-result; it is null when none was sent, which fails
        // the assert with its message.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no request sent", request);
        // Answers with RESULT_OK and the request's own intent, so the activity receives it as the
        // reply to that request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    static Intent result(File file) {
        return new Intent().setData(Uri.fromFile(file));
    }
}
