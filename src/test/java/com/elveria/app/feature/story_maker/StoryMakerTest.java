/*
 * Tests the publisher's story maker end to end: the main screen's add menu, the cover step, the
 * content list, the settings dialog, the SQLite drafts and the background upload to the backend
 * server, then the feed. setUp starts a server on a free port and points every API base URL at it.
 * It also turns the publisher flag on, clears the draft singletons, signs in and launches the app
 * to its main screen. Each test goes through the publisher steps below (cover, contentList,
 * addText, addOption, addImage, post), then checks the draft rows through StoryDao and
 * StoryContentDao and the server's rows through server.store(). In these tests, story drafts are
 * looked up with type -1, video with -2 and polls with -3. The first argument is 0 for a new draft
 * and 1 for the copy of a published story.
 */
package com.elveria.app.feature.story_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.CategoryActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.StoryPreviewActivity;
import com.elveria.app.feature.story_maker.add_media.ChooseMediaActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;
import com.elveria.app.feature.story_maker.storage.StoryContentDao;
import com.elveria.app.feature.story_maker.storage.StoryContentModel.StoryContentItem;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryMakerDbHelper;
import com.elveria.app.feature.story_maker.storage.StoryModels.StoryInfo;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.PollingOptionDialog;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import backend.BackendServer;
import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The publisher's story maker, from the app's start: the add menu of the main screen, the cover, the
 * content list, the settings, the drafts in SQLite, and the upload in the background to the backend
 * stand-in and back into the feed.
 */
@RunWith(HostRunner.class)
public class StoryMakerTest {
    /**
     * Started fresh per test, so all("stories").get(0) is always the story this test posted.
     */
    BackendServer server;
    /**
     * Drives the app's screens and its clock; until and run both advance the main looper.
     */
    AppDriver app;
    Application context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getUrl reports the address actually bound.
        server = BackendServer.start(0);
        // All three base URLs point at the same server, so whichever one the app chooses reaches
        // it.
        ApiConfig.baseUrl = ApiConfig.API_BASE_URL = ApiConfig.ALTERNATE_BASE_URL = server.getUrl();
        // A static flag that outlives the test, hence the reset in tearDown.
        FeatureFlags.isPublisher = true;
        context = RuntimeEnvironment.getApplication();
        // Each test is a new process: the draft store opens this test's database.
        for (Class<?> c : new Class<?>[]{StoryDao.class, StoryContentDao.class, StoryMakerDbHelper.class}) {
            // The singletons keep their instance in a private static field named "instance";
            // setAccessible is needed to clear it, and renaming the field breaks every test here
            // in setUp.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A publisher session, as the login screen leaves it.
        signIn();
        // App id "1" is the same id later passed to saveStoryWithSponsor, so stories made through
        // the API land in this app's feed.
        SharedPrefs.getInstance().putString("app_id", "1");
        app = new AppDriver().launch();
        // The main screen can take a while to load its feed from the server, hence the 10 s wait.
        app.until(StoryActivity.class, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
        // Stopping the server releases its port; resetting the flag keeps later tests from
        // starting as a publisher.
        FeatureFlags.isPublisher = false;
    }

    @Test
    public void videoStoryTakesAFrameOfItsVideoAsCoverAndGoesUpWithIt() throws Exception {
        StoryMakerCoverActivity cover = cover(R.string.video, "Concert");
        // Only the video type shows the video block on the cover step.
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ll_video).getVisibility());
        cover.findViewById(R.id.iv_video).performClick();
        app.run(300);
        // The picked "video" is 2048 zero bytes, so everything the app learns about it comes from
        // the retriever shadow set up next.
        File video = pickFile("clip.mp4", false);
        // The device's decoder: ten seconds, one frame a second.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (int s = 0; s < 10; s++) {
            // Frame times are in microseconds, as MediaMetadataRetriever uses: second s is s *
            // 1,000,000.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), s * 1000000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        }
        // The app asks something once the video is picked; btn_yes leads to the frame picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        app.run(500);
        // The frame picker is a fragment tagged "frame_picker"; child 1 of its list is the second
        // frame, taken as the cover.
        RecyclerView frames = cover.getSupportFragmentManager().findFragmentByTag("frame_picker").getView().findViewById(R.id.rv_videoframes);
        frames.getChildAt(1).performClick();
        app.until(SelectedImageActivity.class, 3000).findViewById(R.id.btn_right).performClick();
        app.until(StoryMakerCoverActivity.class, 3000);

        // The video draft is found with type -2 and holds the typed title, the picked video's path
        // and a cover file written to disk.
        StoryInfo draft = StoryDao.getInstance(context).getStoryByGenerateAndType(0, -2);
        assertEquals("Concert", draft.title);
        assertEquals(video.getPath(), draft.videoFile);
        assertTrue(new File(draft.coverFile).exists());

        // A video story goes straight to the settings, and up with its video.
        cover.findViewById(R.id.btn_right).performClick();
        app.run(300);
        dialog(cover, StoryMakerSettingsDialog.class).findViewById(R.id.btn_post).performClick();
        StoryMakerProgressActivity progress = app.until(StoryMakerProgressActivity.class, 3000);
        // The progress screen shows "DONE" once the background upload has finished; the wait
        // allows 10 s.
        app.until(() -> "DONE".equals(text(progress, R.id.tv_progress)), 10000);
        JsonObject story = server.store().all("stories").get(0);
        assertTrue(story.get("video").getAsString().endsWith("clip.mp4"));
        // The only uploaded picture is the frame, so its id must be the story's cover id.
        assertEquals(server.store().all("pictures").get(0).get("id").getAsString(), story.get("cover_picture_id").getAsString());
    }

    @Test
    public void itemsAreAddedReorderedEditedDeletedAndPreviewed() throws Exception {
        StoryMakerContentListActivity list = contentList(R.string.polling, "Soups");
        addText(list, "Intro");
        addText(list, "Outro");
        // Rows after this line: 0 Intro, 1 Outro, 2 Tomato.
        addOption(list, "A", "Tomato", false);
        // Moving row 2 up gives Intro, Tomato, Outro.
        itemMenu(list, 2, "Up");
        // Row 1 is now Tomato, so Edit reopens the option dialog filled with its label.
        itemMenu(list, 1, "Edit");
        View option = dialog(list, PollingOptionDialog.class);
        assertEquals("Tomato", ((TextView) option.findViewById(R.id.et_title)).getText().toString());
        ((EditText) option.findViewById(R.id.et_title)).setText("Pumpkin");
        option.findViewById(R.id.btn_create_option).performClick();
        app.run(300);
        // Deleting row 0 removes Intro after the confirmation, leaving Pumpkin, Outro; the video
        // and audio rows then make four.
        itemMenu(list, 0, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        app.run(300);
        list.findViewById(R.id.btn_add_video).performClick();
        app.run(300);
        pickFile("clip.mp4", false);
        fillMetadata("Clip");
        // The read permission is granted before the audio button is tapped.
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        list.findViewById(R.id.btn_add_audio).performClick();
        app.run(300);
        // The system's file picker answers the app's request.
        Intent audioPick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE);
        // The audio file is made without the media picker, since audio goes through the system's
        // file picker instead.
        shadowOf(list).receiveResult(audioPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile("song.mp3", false))));
        app.run(300);
        fillMetadata("Song");

        // The rows are read straight from SQLite for the poll draft (type -3), in their shown
        // order.
        ArrayList<StoryContentItem> rows = StoryContentDao.getInstance(context).getContents(draftId(-3));
        assertEquals(4, rows.size());
        assertEquals("Pumpkin", rows.get(0).optionLabel);
        assertTrue(rows.get(1).text.contains("Outro"));
        assertEquals("Clip", rows.get(2).title);
        assertTrue(rows.get(2).videoPath.endsWith("clip.mp4"));
        assertEquals("Song", rows.get(3).title);
        assertTrue(rows.get(3).audioPath.endsWith("song.mp3"));

        list.findViewById(R.id.btn_preview).performClick();
        Activity preview = app.until(StoryPreviewActivity.class, 3000);
        app.run(500);
        String shown = AppDriver.texts(preview, "|");
        // The joined text is passed as the assertion message, so a failure shows what the preview
        // held.
        assertTrue(shown, shown.contains("Soups") && shown.indexOf("Pumpkin") < shown.indexOf("Outro") && !shown.contains("Intro"));
    }

    @Test
    public void pollSettingsGoToTheDraftAndTheServer() throws Exception {
        StoryMakerContentListActivity list = contentList(R.string.polling, "Best soup?");
        // B is added before A, and only A has a picture; the server row must still key the choices
        // by the typed key.
        addOption(list, "B", "Pea", false);
        addOption(list, "A", "Tomato", true);
        list.findViewById(R.id.btn_right).performClick();
        app.run(300);
        View settings = dialog(list, StoryMakerSettingsDialog.class);
        // The whisper setting is hidden for polls.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_enable_whisper).getVisibility());
        // The lock icon makes the story private; only then does the price field count.
        settings.findViewById(R.id.iv_locked).performClick();
        app.run(100);
        ((EditText) settings.findViewById(R.id.et_price)).setText("15000");
        settings.findViewById(R.id.sb_push).performClick();
        ((EditText) settings.findViewById(R.id.et_push_message)).setText("Vote now");
        // Toggling comments on shows up on the server as disable_comments = false.
        settings.findViewById(R.id.sb_comment).performClick();
        // Turning sponsoring on sends the sponsored field as the JSON string checked below.
        settings.findViewById(R.id.sb_sponsored).performClick();
        settings.findViewById(R.id.btn_add_category).performClick();
        Activity categories = app.until(CategoryActivity.class, 3000);
        click(categories.findViewById(R.id.elv_category_container), "Lifestyle");
        categories.onBackPressed();
        // The category screen returns to the content list with the settings dialog still open,
        // showing the chosen title.
        app.until(StoryMakerContentListActivity.class, 3000);
        assertEquals("Lifestyle", ((TextView) settings.findViewById(R.id.tv_category_title)).getText().toString());
        // 600 ms lets the settings be written into the draft before it is read back.
        app.run(600);

        StoryInfo draft = StoryDao.getInstance(context).getStory(draftId(-3));
        assertTrue(draft.isPrivate && draft.enableCustomPush && draft.enableComment);
        assertEquals("15000", draft.price);
        assertEquals("Vote now", draft.customPush);

        settings.findViewById(R.id.btn_post).performClick();
        StoryMakerProgressActivity progress = app.until(StoryMakerProgressActivity.class, 3000);
        app.until(() -> "DONE".equals(text(progress, R.id.tv_progress)), 10000);
        JsonObject story = server.store().all("stories").get(0);
        assertEquals("Best soup?", story.get("title").getAsString());
        assertTrue(story.get("is_private").getAsBoolean());
        assertFalse(story.get("disable_comments").getAsBoolean());
        assertEquals("Vote now", story.get("notification").getAsString());
        assertEquals("{\"sponsor\":\"Billions\"}", story.get("sponsored").getAsString());
        // The server gets the category as a JSON object keyed by the category id as a string.
        assertEquals("{\"2\":null}", story.get("category").getAsString());
        JSONObject option = new JSONObject(story.get("choices").getAsString()).getJSONObject("A");
        assertEquals("Tomato", option.getString("label"));
        // Option A's picture is the only picture uploaded, so its id is the one in pic_id.
        assertEquals(server.store().all("pictures").get(0).get("id").getAsString(), option.getString("pic_id"));

        // A fresh start makes the feed fetch from the server, so the title and option label must
        // come back from there.
        Activity feed = reopenFeed();
        app.until(() -> AppDriver.texts(feed, "").contains("Best soup?"), 10000);
        assertTrue(AppDriver.texts(feed, "").contains("Tomato"));
    }

    @Test
    public void pushMessageTypedRightBeforePostingGoesOutWithTheStory() throws Exception {
        StoryMakerContentListActivity list = contentList(R.string.story, "Market day");
        addText(list, "Fresh bread at nine");
        list.findViewById(R.id.btn_right).performClick();
        app.run(300);
        View settings = dialog(list, StoryMakerSettingsDialog.class);
        settings.findViewById(R.id.sb_push).performClick();
        ((EditText) settings.findViewById(R.id.et_push_message)).setText("Bread is out");
        // Post is clicked at once after typing, with no app.run, so the message must be read from
        // the field when posting rather than from a later save of the draft.
        settings.findViewById(R.id.btn_post).performClick();
        StoryMakerProgressActivity progress = app.until(StoryMakerProgressActivity.class, 3000);
        app.until(() -> "DONE".equals(text(progress, R.id.tv_progress)), 10000);
        // the server's row holds the typed message (with no message sent it has none)
        assertEquals(new JsonPrimitive("Bread is out"), server.store().all("stories").get(0).get("notification"));
    }

    @Test
    public void draftIsSavedOrDiscardedOnBackAndAnEditedStoryIsCopiedIntoOne() throws Exception {
        StoryMakerContentListActivity list = contentList(R.string.story, "Half done");
        addText(list, "Kept for later");
        // Back from the content list returns to the cover; back again asks whether to keep the
        // draft.
        list.onBackPressed();
        app.until(StoryMakerCoverActivity.class, 3000).onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.until(StoryActivity.class, 3000);

        // A null title leaves the cover field as the app fills it, here from the kept draft.
        StoryMakerCoverActivity cover = cover(R.string.story, null);
        assertEquals("Half done", ((EditText) cover.findViewById(R.id.et_title)).getText().toString());
        cover.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.until(StoryActivity.class, 3000);
        assertNull(StoryDao.getInstance(context).getStoryByGenerateAndType(0, -1));

        // A published story, edited from the feed, becomes a draft of its own.
        CommonResponse created = this.<CommonResponse>await(cb -> ApiRepository.getInstance().saveStoryWithSponsor("1", null, "Old news", null,
                false, null, null, null, null, false, false, null, null, false, false, null, cb));
        // The second call passes created.id and the content array, so the same story gets its
        // text.
        this.<CommonResponse>await(cb -> ApiRepository.getInstance().saveStoryWithSponsor("1", created.id, "Old news", "[\"Old text\"]",
                false, null, "now", null, null, false, false, null, null, false, false, null, cb));
        Activity feed = reopenFeed();
        app.until(() -> AppDriver.texts(feed, "").contains("Old news"), 10000);
        click(feed.getWindow().getDecorView(), "Edit");
        StoryMakerCoverActivity edit = app.until(StoryMakerCoverActivity.class, 3000);
        // Editing a published story makes a draft with generate 1 that points back at the server's
        // story through remoteId.
        StoryInfo copy = StoryDao.getInstance(context).getStoryByGenerateAndType(1, -1);
        assertEquals(created.id, copy.remoteId);
        // The published content array is split into draft rows; row 0 holds "Old text".
        assertEquals("Old text", StoryContentDao.getInstance(context).getContents(copy.id).get(0).text);
        // Leaving the edited copy asks nothing and deletes it.
        edit.onBackPressed();
        app.until(StoryActivity.class, 3000);
        assertNull(StoryDao.getInstance(context).getStoryByGenerateAndType(1, -1));
    }

    @Test
    public void storyWithTextAndImageIsUploadedAndReadInTheFeed() throws Exception {
        StoryMakerCoverActivity cover = cover(R.string.story, "Lake trip");
        // A cover image goes through the same media picker and confirm screen as content images.
        addImage(cover.getWindow().getDecorView(), R.id.iv_cover);
        cover.findViewById(R.id.btn_right).performClick();
        StoryMakerContentListActivity list = app.until(StoryMakerContentListActivity.class, 3000);
        // Options belong to polls only.
        assertFalse(list.findViewById(R.id.btn_add_option).isShown());
        addText(list, "Morning at the lake");
        addImage(list.getWindow().getDecorView(), R.id.btn_add_image);
        post(list);

        StoryMakerProgressActivity progress = app.until(StoryMakerProgressActivity.class, 3000);
        app.until(() -> "DONE".equals(text(progress, R.id.tv_progress)), 10000);
        assertEquals("Upload story success", text(progress, R.id.tv_message));
        // After a successful upload the story draft is removed.
        assertNull(StoryDao.getInstance(context).getStoryByGenerateAndType(0, -1));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Every notification the upload posted uses a channel the app registered.
            assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        }

        Activity feed = reopenFeed();
        app.until(() -> AppDriver.texts(feed, "").contains("Lake trip"), 10000);
        assertTrue(AppDriver.texts(feed, "").contains("Morning at the lake"));
        JsonObject story = server.store().all("stories").get(0);
        // The content refers to its image as "bill_pic_" plus the picture id.
        assertTrue(story.get("content").getAsString().contains("bill_pic_"));
        // Two pictures: the cover and the content image.
        assertEquals(2, server.store().all("pictures").size());
        assertFalse(story.get("cover_picture_id").isJsonNull());
    }

    @Test
    public void failedUploadIsRetriedAndASecondStartWaitsForTheFirst() throws Exception {
        StoryMakerContentListActivity list = contentList(R.string.story, "Offline");
        addText(list, "Sent later");
        // The session has expired on the server.
        SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", Collections.singleton("bsid=expired")).apply();
        post(list);
        StoryMakerProgressActivity progress = app.until(StoryMakerProgressActivity.class, 3000);
        // The notification tells of the failure (the screen may have opened after it) and offers Retry.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload notification has id 1. Its text changes to "Upload story failed" when the
        // attempt ends.
        app.until(() -> shadowOf(nm).getNotification(1) != null
                && "Upload story failed".equals(shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT)), 10000);
        // The first action of the failure notification is the retry button.
        Notification.Action retry = shadowOf(nm).getNotification(1).actions[0];
        assertEquals("Retry", retry.title.toString());
        // Retrying still fails, because the cookie has not changed, so the progress screen ends on
        // "FAILED" with its retry button shown.
        retry.actionIntent.send();
        app.until(() -> "FAILED".equals(text(progress, R.id.tv_progress)), 10000);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.btn_retry).getVisibility());
        // The failed draft is kept; its id is needed to start the service by hand.
        int draftId = draftId(-1);

        Intent start = new Intent(context, UploadService.class).putExtra("draft_id", draftId);
        UploadService service = Robolectric.buildService(UploadService.class, start).create().get();
        // Two starts with start ids 1 and 2: the second one comes while the first is still
        // uploading and gets the "Is uploading..." toast.
        service.onStartCommand(start, 0, 1);
        service.onStartCommand(start, 0, 2);
        app.run(1000);
        assertEquals("Is uploading...", ShadowToast.getTextOfLatestToast());
        // After a second of running, the failed attempt has ended and the service's uploading flag
        // is false again.
        assertFalse(service.uploading);

        // A new sign-in stores a fresh cookie in place of the expired one, so the next retry can
        // succeed.
        signIn();
        progress.findViewById(R.id.btn_retry).performClick();
        app.until(() -> "DONE".equals(text(progress, R.id.tv_progress)), 10000);
        // Success deletes the draft, and the server holds the story under its draft title.
        assertNull(StoryDao.getInstance(context).getStory(draftId));
        assertEquals("Offline", server.store().all("stories").get(0).get("title").getAsString());
    }

    // ---- the steps a publisher takes ----

    void signIn() {
        // await returns null on an error or a timeout, so a failed login fails the test here.
        assertNotNull(this.<CommonResponse>await(cb -> ApiRepository.getInstance().loginAndStoreCookie("publisher@example.com", "publisher123", cb)));
    }

    int draftId(int type) {
        // Throws a NullPointerException when no new draft of this type exists.
        return StoryDao.getInstance(context).getStoryByGenerateAndType(0, type).id;
    }

    void addOption(StoryMakerContentListActivity list, String key, String label, boolean withImage) throws Exception {
        // Fails at once on a type whose list does not show the option button.
        assertTrue(list.findViewById(R.id.btn_add_option).isShown());
        list.findViewById(R.id.btn_add_option).performClick();
        app.run(300);
        View option = dialog(list, PollingOptionDialog.class);
        ((EditText) option.findViewById(R.id.et_key)).setText(key);
        ((EditText) option.findViewById(R.id.et_title)).setText(label);
        // The option dialog's own image button goes through the media picker and the confirm
        // screen.
        if (withImage) addImage(option, R.id.btn_add_image);
        option.findViewById(R.id.btn_create_option).performClick();
        app.run(300);
    }

    /** Opens the menu of a content row and picks an entry. */
    void itemMenu(StoryMakerContentListActivity list, int position, String entry) {
        RecyclerView rv = list.findViewById(R.id.rv_content);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_menu).performClick();
        app.run(200);
        // The row menu is a PopupWindow whose content view is a ListView of entry labels.
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched by their toString text; every entry with that text is clicked.
            if (entry.equals(entries.getAdapter().getItem(i).toString())) entries.performItemClick(null, i, 0);
        }
        app.run(300);
    }

    /** Opens the add menu, picks the item with this label and types the title on the cover step. */
    StoryMakerCoverActivity cover(int label, String title) {
        // The add menu is looked up on whatever screen is in front, so callers must be on the main
        // screen.
        AddMenuView menu = app.front().findViewById(R.id.add_menu);
        // The plus button opens the menu; 500 ms lets its items appear before the label is
        // clicked.
        menu.plusButton.performClick();
        app.run(500);
        click(menu, context.getString(label));
        StoryMakerCoverActivity cover = app.until(StoryMakerCoverActivity.class, 3000);
        // A null title keeps what the cover screen shows, such as a restored draft's title.
        if (title != null) ((EditText) cover.findViewById(R.id.et_title)).setText(title);
        // 600 ms lets the typed title be saved into the draft.
        app.run(600);
        return cover;
    }

    StoryMakerContentListActivity contentList(int label, String title) {
        // btn_right on the cover moves on to the content list for non-video types.
        cover(label, title).findViewById(R.id.btn_right).performClick();
        return app.until(StoryMakerContentListActivity.class, 3000);
    }

    void addText(StoryMakerContentListActivity list, String text) {
        list.findViewById(R.id.btn_add_text).performClick();
        app.run(300);
        RecyclerView rv = list.findViewById(R.id.rv_content);
        // A newly added text row is the adapter's last position.
        View row = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView;
        ((EditText) row.findViewById(R.id.et_post)).setText(text);
        // 500 ms lets the typed text reach the draft row.
        app.run(500);
    }

    /** Taps the image button and answers the media picker and the selected-image screen. */
    void addImage(View screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        app.run(300);
        // Always a PNG, so the confirm screen has a real picture to show.
        pickFile("pic.png", true);
        app.until(SelectedImageActivity.class, 3000)
                .findViewById(R.id.btn_right).performClick();
        app.run(500);
    }

    /** Answers the media picker with a file, as its user would. */
    File pickFile(String name, boolean image) throws Exception {
        File file = pickedFile(name, image);
        Activity picker = app.until(ChooseMediaActivity.class, 3000);
        // Setting the result and then finishing delivers it to the screen that opened the picker.
        picker.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        picker.finish();
        app.run(300);
        return file;
    }

    File pickedFile(String name, boolean image) throws Exception {
        // Files go to the app's cache directory, which the app can read.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // The bitmap is filled with one colour before compressing.
                bmp.eraseColor(0xff3366cc);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Non-image files are 2048 zero bytes with no real media content.
                out.write(new byte[2048]);
            }
        }
        return file;
    }

    /** Titles a picked video or audio file in the metadata dialog. */
    void fillMetadata(String title) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_artist)).setText("Band");
        dialog.findViewById(R.id.btn_done).performClick();
        app.run(300);
    }

    /** Opens the settings from the content list and posts. */
    void post(StoryMakerContentListActivity list) {
        list.findViewById(R.id.btn_right).performClick();
        app.run(300);
        // btn_post starts the upload; the progress screen follows.
        dialog(list, StoryMakerSettingsDialog.class).findViewById(R.id.btn_post).performClick();
        app.run(300);
    }

    /** Goes back to the main screen and starts the app again: the feed loads from the server. */
    Activity reopenFeed() {
        // Closes the screen in front, then the main screen under it, so launch starts a new main
        // screen that fetches the feed again.
        app.front().finish();
        app.until(StoryActivity.class, 3000).finish();
        app.run(300);
        app.launch();
        return app.until(StoryActivity.class, 10000);
    }

    // ---- helpers ----

    /** Runs an app call and waits for its answer (null on error). */
    @SuppressWarnings("unchecked")
    <T> T await(Consumer<ApiCallback<T>> call) {
        // box[0] holds the answer's value and box[1] the outcome: null while waiting, true on
        // success, false on error.
        final Object[] box = new Object[2];
        call.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(ResultWrapper<T> result) {
                box[0] = result.value;
                box[1] = true;
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                box[1] = false;
            }
        });
        // Up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so callbacks
        // posted there can run.
        for (int i = 0; i < 500 && box[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On an error or a timeout box[0] was never set, so null comes back.
        return (T) box[0];
    }

    static View dialog(Activity activity, Class<? extends DialogFragment> type) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            // Returns the decor view of the first fragment of the given type. Its dialog must be
            // showing, or getDialog is null.
            if (type.isInstance(f)) return ((DialogFragment) f).getDialog().getWindow().getDecorView();
        }
        // No fragment of that type fails the test, naming the dialog class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text (or its nearest clickable parent). */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // Only shown views count; contentEquals compares the text whatever CharSequence type it
        // is.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first: the first shown match in child order wins.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
