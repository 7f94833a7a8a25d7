/*
 * Walks the media flows of the one-screen editor through its real screens. A YouTube link is
 * chosen for a video story and posted, a picked cover is cropped square and filtered to black and
 * white, and three picked pictures become a collage cover. Pictures are made in the cache
 * directory by EditorHost, and each step waits for the next screen or for a return to the earlier
 * one before acting. The final checks read the editor's first item's image path or the server's
 * stored story.
 */
package com.elveria.app.feature.story_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.CreateCollageActivity;
import com.elveria.app.feature.story_maker.crop.CropActivity;
import com.elveria.app.feature.story_maker.filter.PhotoFilterActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;

import java.io.File;
import java.util.stream.IntStream;

import host.AppDriver;
import host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking and editing media from the one-screen editor: a YouTube link, a picture cropped and
 * filtered, and a collage of several pictures (pictures made for the run).
 */
@RunWith(HostRunner.class)
public class MediaEditingTest {
    EditorHost host;
    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        host = new EditorHost();
        driver = host.driver;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void picksAYoutubeLinkForAVideoStory() {
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Video");
        RecyclerView list = EditorHost.list(editor);
        ((TextView) list.findViewById(R.id.et_title)).setText("Clip");
        list.findViewById(R.id.btn_add_video).performClick();
        driver.run(300);
        Activity choose = driver.front();
        ((TextView) choose.findViewById(R.id.et_youtube)).setText("https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        choose.findViewById(R.id.btn_youtube).performClick();
        host.back(editor);
        // Returning with a link shows a dialog, which is answered No before the button label is
        // checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertEquals("CHANGE VIDEO", ((TextView) list.findViewById(R.id.tv_add_video)).getText().toString());

        host.post(editor);
        // Only the link's v parameter is stored as the story's youtube value.
        assertEquals("dQw4w9WgXcQ", host.server.store().all("stories").get(0).get("youtube").getAsString());
    }

    @Test
    public void cropsAndFiltersAPickedCover() throws Exception {
        File picture = host.picture("red.jpg", 60, 40, Color.RED);
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Story");
        EditorHost.list(editor).findViewById(R.id.btn_add_cover).performClick();
        driver.run(300);
        host.pickFromAlbum(EditorHost.result(picture));
        SelectedImageActivity selected = driver.until(SelectedImageActivity.class, 3000);
        driver.run(300);

        selected.findViewById(R.id.btn_crop).performClick();
        CropActivity crop = driver.until(CropActivity.class, 3000);
        driver.run(500);
        // The 1:1 ratio on a 60×40 picture gives the 40×40 cover checked below.
        crop.findViewById(R.id.btn_1_1).performClick();
        driver.run(200);
        crop.findViewById(R.id.btn_right).performClick();
        host.back(selected);

        selected.findViewById(R.id.btn_filter).performClick();
        PhotoFilterActivity filter = driver.until(PhotoFilterActivity.class, 3000);
        driver.run(500);
        ((View) EditorHost.withText(filter.findViewById(R.id.rv_filter), "BW").getParent()).performClick();
        driver.run(500);
        filter.findViewById(R.id.btn_right).performClick();
        host.back(selected);
        selected.findViewById(R.id.btn_right).performClick();
        host.back(editor);

        String cover = EditorHost.items(editor).get(0).imagePath;
        // The edited cover is a new file in the story maker directory, not the picked picture.
        assertTrue(cover.startsWith(StoryMakerUtil.getStoryMakerDir(editor)));
        Bitmap bitmap = BitmapFactory.decodeFile(cover);
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // The centre pixel at (20, 20): after the BW filter its red, green and blue channels must
        // agree within 8, the margin allowing for JPEG loss.
        int pixel = bitmap.getPixel(20, 20);
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
        assertEquals(Color.red(pixel), Color.blue(pixel), 8);
    }

    @Test
    public void makesACollageOfThreePictures() throws Exception {
        CreateStoryActivity editor = host.openEditor(host.signIn(), "Story");
        EditorHost.list(editor).findViewById(R.id.btn_add_cover).performClick();
        driver.run(300);
        // A raw-URI ClipData with an empty label and three items makes a multiple selection, so
        // the picker goes on to the collage screen instead of the single-picture screen.
        ClipData pictures = ClipData.newRawUri("", Uri.fromFile(host.picture("a.jpg", 60, 40, Color.RED)));
        pictures.addItem(new ClipData.Item(Uri.fromFile(host.picture("b.jpg", 60, 40, Color.GREEN))));
        pictures.addItem(new ClipData.Item(Uri.fromFile(host.picture("c.jpg", 60, 40, Color.BLUE))));
        Intent answer = new Intent();
        answer.setClipData(pictures);
        host.pickFromAlbum(answer);

        CreateCollageActivity collage = driver.until(CreateCollageActivity.class, 3000);
        // The collage view's first child is the row that holds one image view per picture.
        ViewGroup row = (ViewGroup) ((ViewGroup) collage.findViewById(R.id.collageView)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        // The pictures are decoded in the background.
        driver.until(() -> IntStream.range(0, 3).allMatch(i -> ((ImageView) row.getChildAt(i)).getDrawable() != null), 10000);
        driver.run(300);
        View wrapper = collage.findViewById(R.id.wrapper);
        // The wrapper's size is read before saving, because the saved cover must match it exactly.
        int width = wrapper.getWidth(), height = wrapper.getHeight();
        collage.findViewById(R.id.btn_right).performClick();

        SelectedImageActivity selected = driver.until(SelectedImageActivity.class, 5000);
        // The collage is saved to a file ending in "_collage.jpg", which is passed on as the
        // selected image.
        assertTrue(selected.getIntent().getData().getPath().endsWith("_collage.jpg"));
        driver.run(300);
        selected.findViewById(R.id.btn_right).performClick();
        host.back(editor);
        Bitmap cover = BitmapFactory.decodeFile(EditorHost.items(editor).get(0).imagePath);
        assertEquals(width, cover.getWidth());
        assertEquals(height, cover.getHeight());
    }
}
