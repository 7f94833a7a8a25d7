/*
 * Checks three rules directly. CreateStoryAdapter.isPostable is checked over a hand-built item
 * list, VideoCompressPresenter's choice between passing, compressing and refusing a video is
 * checked with a recording callback, and the file the filter screen receives after a cancelled
 * crop is checked through the signed-in editor. The compression check pumps the main looper itself
 * until the presenter reports. Each test gets a fresh EditorHost and stops it afterwards.
 */
package com.elveria.app.feature.story_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import billions.subs.mager.R;

import com.elveria.app.feature.story_maker.filter.PhotoFilterActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;
import com.elveria.lib.model.PostStoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the editor's jobs rest on: what may be posted, which video gets compressed, what the filter starts from. */
@RunWith(HostRunner.class)
public class EditorRulesTest {
    EditorHost host;

    @Before
    public void setUp() throws Exception {
        host = new EditorHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void postingNeedsTheTitleAndEveryTextRow() {
        CreateStoryAdapter adapter = new CreateStoryAdapter(host.app);
        adapter.getItems().add(new PostStoryItem(PostStoryItem.TYPE.HEADER));
        adapter.getItems().add(new PostStoryItem(PostStoryItem.TYPE.FOOTER));
        // A header and a footer alone fail while the header has no cover title; adding a blank
        // text row fails again until its text is set.
        assertFalse(adapter.isPostable());
        adapter.getItems().get(0).coverTitle = "Title";
        assertTrue(adapter.isPostable());
        adapter.getItems().add(1, new PostStoryItem(PostStoryItem.TYPE.TEXT));
        assertFalse(adapter.isPostable());
        adapter.getItems().get(1).text = "Text";
        assertTrue(adapter.isPostable());
    }

    /** Records what the compression step tells the editor. */
    static class Editor implements CompressContract.CompressCallback {
        /**
         * Holds path strings and message ids in the order the presenter reports them; compress()
         * returns the first.
         */
        final List<Object> told = new ArrayList<>();
        public void showItem(PostStoryItem item) { }
        public void showPath(String path) { told.add(path); }
        public void showProgress(int progress) { }
        public void showLoading() { }
        public void hideLoading() { }
        public void showError(int messageId) { told.add(messageId); }
        public void setState(boolean isLoading, boolean hasError) { }
        /**
         * A null context: the paths tested here must not need one.
         */
        public Context getContext() { return null; }
    }

    private Object compress(File video, String target) throws Exception {
        Editor editor = new Editor();
        new VideoCompressPresenter(editor).showCompressResult(video.getPath(), target);
        // Up to 250 rounds of 20 ms, about 5 s, idling the main looper each time so posted
        // callbacks run; if nothing is reported, get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 250 && editor.told.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor.told.get(0);
    }

    @Test
    public void smallVideosGoAsTheyAreLargeOnesAreCompressedOddSizesRefused() throws Exception {
        File small = host.video("small.mp4", 640, 360, 5000);
        File large = host.video("large.mp4", 1920, 1080, 5000);
        File square = host.video("square.mp4", 1000, 1000, 5000);
        String target = new File(host.app.getCacheDir(), "out.mp4").getPath();
        assertEquals(small.getPath(), compress(small, target));
        // A small video is returned by its own path and nothing is written to the target.
        assertFalse(new File(target).exists());
        assertEquals(target, compress(large, target));
        // The large video's result has the same byte length as the input.
        assertEquals(large.length(), new File(target).length());
        // A square 1000×1000 video is refused with a message id instead of a path.
        assertEquals(R.string.unsupported_video_size, compress(square, target));
    }

    @Test
    public void theFilterAfterACancelledCropStartsFromThePickedPicture() throws Exception {
        File picture = host.picture("green.jpg", 60, 40, Color.GREEN);
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Story");
        EditorHost.list(editor).findViewById(R.id.btn_add_cover).performClick();
        host.driver.run(300);
        host.pickFromAlbum(EditorHost.result(picture));
        SelectedImageActivity selected = host.driver.until(SelectedImageActivity.class, 3000);
        host.driver.run(300);
        selected.findViewById(R.id.btn_crop).performClick();
        host.driver.run(500);
        // The front screen is the crop screen; cancelling returns to the selected image without a
        // new file.
        host.driver.front().findViewById(R.id.btn_cancel).performClick();
        host.back(selected);
        selected.findViewById(R.id.btn_filter).performClick();
        PhotoFilterActivity filter = host.driver.until(PhotoFilterActivity.class, 3000);
        // After the cancel, the filter still receives the picked file's own path as
        // "image_source".
        assertEquals(picture.getPath(), filter.getIntent().getStringExtra("image_source"));
    }
}
