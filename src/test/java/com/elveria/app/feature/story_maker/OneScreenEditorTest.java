/*
 * Drives the publisher's story editor end to end. EditorHost provides the test server, the media
 * files and the driver that advances the app; each test fills the editor's list, picks media, adds
 * tags, posts, and reads back what the server store holds. Pictures come in through pickPicture
 * and videos through pickFromAlbum, and tags are filled in through fillTag on the latest dialog.
 * Each test gets its own host from setUp, and tearDown stops it. openStory and tagPhoto reopen a
 * posted story so its tags can be changed in place.
 */
package com.elveria.app.feature.story_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import billions.subs.mager.R;

import com.elveria.app.PhotoTaggingActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.StoryPreviewActivity;
import com.elveria.app.VideoTaggingActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;
import com.elveria.app.feature.story_maker.trimmer.VideoTrimActivity;
import com.elveria.app.view.PollingOptionDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The one-screen story editor on the publisher side, opened by a long press on the main screen's add
 * menu: a story, a poll and a video posted to the backend stand-in, the preview, photo tags and timed
 * video tags (also saved straight from a story's video viewer).
 */
@RunWith(HostRunner.class)
public class OneScreenEditorTest {
    /**
     * Holds the per-test host; driver is its driver, kept as a field for shorter calls.
     */
    EditorHost host;
    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A new host for each test, so no test shares a host with another.
        host = new EditorHost();
        driver = host.driver;
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed, so each host is stopped.
        host.stop();
    }

    /** Picks a picture from the album in the picker now in front and confirms it unedited. */
    private void pickPicture(CreateStoryActivity editor, File picture) {
        // result(picture) answers the album pick with the file. The selected-image screen's right
        // button confirms it unedited, and back returns control to the editor.
        host.pickFromAlbum(EditorHost.result(picture));
        driver.until(SelectedImageActivity.class, 3000).findViewById(R.id.btn_right).performClick();
        host.back(editor);
    }

    private void fillTag(String title, String link) {
        // Takes the most recent dialog, so it must be called right after the action that opened
        // the tag dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        // A null link leaves the field as it was, which is how an existing tag is relabelled.
        if (link != null) ((EditText) dialog.findViewById(R.id.et_link)).setText(link);
        dialog.findViewById(R.id.btn_create_tag).performClick();
        // 300 ms lets the dialog close and the tag view update before the next step.
        driver.run(300);
    }

    @Test
    public void postsAStoryWithCoverTextAndATaggedPhoto() throws Exception {
        File picture = host.picture("red.jpg", 60, 40, Color.RED);
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Story");
        RecyclerView list = EditorHost.list(editor);
        // Each row is added by a button followed by a short run, so the list has drawn the new row
        // before findViewById looks it up.
        list.findViewById(R.id.btn_add_cover).performClick();
        driver.run(300);
        pickPicture(editor, picture);
        ((EditText) list.findViewById(R.id.et_title)).setText("My story");
        editor.findViewById(R.id.btn_add_text).performClick();
        driver.run(300);
        ((EditText) list.findViewById(R.id.et_post)).setText("Hello world");
        editor.findViewById(R.id.btn_add_image).performClick();
        driver.run(300);
        pickPicture(editor, picture);

        // tag the photo, then relabel the tag
        list.findViewById(R.id.btn_iv_tag).performClick();
        PhotoTaggingActivity tagging = driver.until(PhotoTaggingActivity.class, 3000);
        // One second lets the photo load and the container get its size before taps at fractions
        // of it.
        driver.run(1000);
        ViewGroup photo = (ViewGroup) tagging.findViewById(R.id.containerLayout);
        // A tap at a quarter of the width and half the height comes back from the server as x 0.25
        // and y 0.5, so tag positions are stored as fractions of the photo.
        EditorHost.tap(photo, photo.getWidth() / 4f, photo.getHeight() / 2f);
        fillTag("Shop", "example.com");
        // The new tag is the container's second child. Tapping it reopens the dialog for that tag.
        View tag = photo.getChildAt(1);
        EditorHost.tap(tag, 5, 5);
        fillTag("Store", null);
        assertEquals("Store", ((TextView) tag.findViewById(R.id.tv_meta_title)).getText().toString());
        tagging.findViewById(R.id.btn_done).performClick();
        host.back(editor);
        // Relabelling keeps one tag, so the row reads "TAGS: 1", not 2.
        assertEquals("TAGS: 1", ((TextView) list.findViewById(R.id.btn_iv_tag_text)).getText().toString());

        host.post(editor);
        driver.until(StoryActivity.class, 3000);
        JsonObject story = host.server.store().all("stories").get(0);
        assertEquals("My story", story.get("title").getAsString());
        // content is an array stored as a JSON string. Entry 0 holds the text, and entry 1 names
        // the picture as "bill_pic_" plus its id, stripped before the lookup.
        JsonArray content = new JsonParser().parse(story.get("content").getAsString()).getAsJsonArray();
        assertTrue(content.get(0).getAsString().contains("Hello world"));
        JsonObject cover = host.server.store().get("pictures", story.get("cover_picture_id").getAsString());
        assertTrue(cover.get("picture").getAsString().endsWith(".jpg"));
        JsonObject image = host.server.store().get("pictures", content.get(1).getAsString().replace("bill_pic_", ""));
        JsonObject imageTag = new JsonParser().parse(image.get("meta").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Store", imageTag.get("title").getAsString());
        assertEquals("http://example.com", imageTag.get("link").getAsString());
        assertEquals(0.25, imageTag.get("x").getAsDouble(), 0.01);
        assertEquals(0.5, imageTag.get("y").getAsDouble(), 0.01);

        // from the published story: the old tag held down (deleted), a new one saved straight away
        StoryActivity main = openStory();
        tagging = tagPhoto(main);
        photo = (ViewGroup) tagging.findViewById(R.id.containerLayout);
        // Holding the old tag for 700 ms deletes it. A tap at half width and a quarter height adds
        // "Sale", and Done saves straight to the picture's meta, which then holds one tag.
        EditorHost.press(photo.getChildAt(1), 700);
        EditorHost.tap(photo, photo.getWidth() / 2f, photo.getHeight() / 4f);
        fillTag("Sale", "example.com/sale");
        tagging.findViewById(R.id.btn_done).performClick();
        host.back(main);
        JsonArray tags = new JsonParser().parse(host.server.store().get("pictures", image.get("id").getAsString()).get("meta").getAsString()).getAsJsonArray();
        assertEquals(1, tags.size());
        assertEquals("Sale", tags.get(0).getAsJsonObject().get("title").getAsString());

        // Done on a picture that can't be fetched keeps the tags it had
        JsonObject gone = new JsonObject();
        // Points the picture at a file the server lacks. Done with no edits must leave the stored
        // "Sale" tag in place.
        gone.addProperty("picture", "/files/gone.jpg");
        host.server.store().update("pictures", image.get("id").getAsString(), gone);
        main = openStory();
        tagPhoto(main).findViewById(R.id.btn_done).performClick();
        host.back(main);
        tags = new JsonParser().parse(host.server.store().get("pictures", image.get("id").getAsString()).get("meta").getAsString()).getAsJsonArray();
        assertEquals("Sale", tags.get(0).getAsJsonObject().get("title").getAsString());
    }

    /** Starts the app again and reads its first story on. */
    private StoryActivity openStory() {
        // Relaunches the app, allows 8000 ms for the splash to reach the feed, then opens the
        // first story's full view.
        driver.launch();
        StoryActivity main = driver.until(StoryActivity.class, 8000);
        driver.run(1000);
        main.findViewById(R.id.btn_read_more).performClick();
        driver.run(1000);
        return main;
    }

    /** Opens the tagging screen of the story's photo. */
    private PhotoTaggingActivity tagPhoto(StoryActivity main) {
        // The tag button belongs to the story list's row, so it is searched for inside rv_story.
        main.findViewById(R.id.rv_story).findViewById(R.id.btn_iv_tag).performClick();
        PhotoTaggingActivity tagging = driver.until(PhotoTaggingActivity.class, 3000);
        driver.run(1000);
        return tagging;
    }

    @Test
    public void previewShowsTheStoryBeingMade() {
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Story");
        RecyclerView list = EditorHost.list(editor);
        ((EditText) list.findViewById(R.id.et_title)).setText("Draft");
        editor.findViewById(R.id.btn_add_text).performClick();
        driver.run(300);
        ((EditText) list.findViewById(R.id.et_post)).setText("First page");
        // The preview shows the typed text before anything is posted.
        editor.findViewById(R.id.btn_preview).performClick();
        StoryPreviewActivity preview = driver.until(StoryPreviewActivity.class, 3000);
        driver.run(1000);
        assertTrue(AppDriver.texts(preview, "").contains("First page"));
    }

    @Test
    public void postsAPollWithAnOptionPicture() throws Exception {
        File picture = host.picture("blue.jpg", 60, 40, Color.BLUE);
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Poll");
        RecyclerView list = EditorHost.list(editor);
        ((EditText) list.findViewById(R.id.et_title)).setText("Which one?");
        // Options A and B are each made through the PollingOptionDialog; only A gets a picture.
        for (String key : new String[]{"A", "B"}) {
            list.findViewById(R.id.btn_add_option).performClick();
            driver.run(300);
            // The option dialog is reached through its fragment, found by class on the editor.
            Dialog option = EditorHost.fragment(editor, PollingOptionDialog.class).getDialog();
            ((EditText) option.findViewById(R.id.et_key)).setText(key);
            ((EditText) option.findViewById(R.id.et_title)).setText("Option " + key);
            if (key.equals("A")) {
                option.findViewById(R.id.btn_add_image).performClick();
                driver.run(300);
                pickPicture(editor, picture);
            }
            option.findViewById(R.id.btn_create_option).performClick();
            driver.run(300);
        }
        host.post(editor);

        JsonObject story = host.server.store().all("stories").get(0);
        assertEquals("poll", story.get("question_type").getAsString());
        // choices is a JSON-string object keyed by option key, each entry holding a label and, for
        // A, a pic_id.
        JsonObject choices = new JsonParser().parse(story.get("choices").getAsString()).getAsJsonObject();
        assertEquals("Option A", choices.getAsJsonObject("A").get("label").getAsString());
        assertEquals("Option B", choices.getAsJsonObject("B").get("label").getAsString());
        JsonObject optionPicture = host.server.store().get("pictures", choices.getAsJsonObject("A").get("pic_id").getAsString());
        // The option's picture is the one confirmed on the selected-image screen, stored under a
        // name ending in "_selected.jpg".
        assertTrue(optionPicture.get("picture").getAsString().endsWith("_selected.jpg"));
    }

    @Test
    public void postsATrimmedVideoWithTimedTags() throws Exception {
        // A 640x360 clip of 20000 ms.
        File clip = host.video("clip.mp4", 640, 360, 20000);
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Video");
        RecyclerView list = EditorHost.list(editor);
        ((EditText) list.findViewById(R.id.et_title)).setText("My video");
        list.findViewById(R.id.btn_add_video).performClick();
        driver.run(300);
        host.pickFromAlbum(EditorHost.result(clip));
        Activity trimmer = driver.until(VideoTrimActivity.class, 3000);
        driver.run(300);
        // The trimmer's range covers the whole 20 s clip, and Save keeps that range.
        assertTrue(AppDriver.texts(trimmer, "").contains("00:00:00 - 00:00:20"));
        EditorHost.withText(trimmer.getWindow().getDecorView(), "Save").performClick();
        host.back(editor);
        // The dialog that follows the trim is answered with its no button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();

        list.findViewById(R.id.btn_iv_tag).performClick();
        VideoTaggingActivity tagging = driver.until(VideoTaggingActivity.class, 3000);
        // the platform's player has read the file: 20 s, ready to play
        ShadowVideoView player = shadowOf((VideoView) tagging.findViewById(R.id.video_view));
        // Gives the player a 20 s duration and fires its prepared callback, after which the
        // end-time label reads 00:20.
        player.setDuration(20000);
        player.getOnPreparedListener().onPrepared(null);
        driver.run(1000);
        assertEquals("00:20", ((TextView) tagging.findViewById(R.id.tx_endTime)).getText().toString());
        View video = tagging.findViewById(R.id.containerLayout);
        // The tap at half width and a quarter height is stored as x 0.5 and y 0.25.
        EditorHost.tap(video, video.getWidth() / 2f, video.getHeight() / 4f);
        fillTag("Shop", "example.com/shop");
        tagging.findViewById(R.id.btn_done).performClick();
        host.back(editor);

        host.post(editor);
        JsonObject story = host.server.store().all("stories").get(0);
        assertEquals("My video", story.get("title").getAsString());
        assertTrue(story.get("video").getAsString().endsWith("clip.mp4"));
        JsonObject tag = new JsonParser().parse(story.get("meta").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Shop", tag.get("title").getAsString());
        assertEquals("http://example.com/shop", tag.get("link").getAsString());
        assertEquals(0.5, tag.get("x").getAsDouble(), 0.01);
        assertEquals(0.25, tag.get("y").getAsDouble(), 0.01);
        // The tag's duration is stored as 5000 ms even though no timing was set here.
        assertEquals(5000, tag.get("duration").getAsLong());
    }

    @Test
    public void tagsAYoutubeStoryStraightFromItsViewer() throws Exception {
        host.signIn();
        // A one-element array lets the anonymous callback set a flag that the wait lambda reads.
        final boolean[] saved = {false};
        // Saves a video story straight through the repository, so the feed's first story opens in
        // the web video viewer.
        ApiRepository.getInstance().saveStoryWithSponsor(AppInfo.getId(), null, "Clip", null, false, null, "now", null, null,
                false, false, "dQw4w9WgXcQ", null, false, false, null, new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        saved[0] = true;
                    }
                });
        driver.until(() -> saved[0], 5000);
        driver.launch();
        StoryActivity main = driver.until(StoryActivity.class, 8000);
        driver.run(1000);
        main.findViewById(R.id.btn_read_more).performClick();
        VideoWebViewerActivity viewer = driver.until(VideoWebViewerActivity.class, 3000);
        driver.run(500);
        // The floating menu's item tagged "TAG" opens the tagging screen for the playing video.
        viewer.findViewById(R.id.float_menu).findViewWithTag("TAG").performClick();
        VideoTaggingActivity tagging = driver.until(VideoTaggingActivity.class, 3000);
        // Runs 2500 ms of playback before the tap, so the new tag's start_time is at least 1000
        // ms.
        driver.run(2500);
        View video = tagging.findViewById(R.id.containerLayout);
        EditorHost.tap(video, video.getWidth() / 2f, video.getHeight() / 2f);
        fillTag("Shop", "example.com");
        tagging.findViewById(R.id.btn_done).performClick();
        // Done from the viewer saves the tag into the story's meta directly, with no editor post.
        host.back(viewer);

        JsonObject story = host.server.store().all("stories").get(0);
        JsonObject tag = new JsonParser().parse(story.get("meta").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Shop", tag.get("title").getAsString());
        assertTrue(tag.get("start_time").getAsLong() >= 1000);
    }
}
