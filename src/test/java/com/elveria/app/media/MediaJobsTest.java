/*
 * Drives the app's media screens end to end in a host-run app against a local server. The helpers
 * build each story through the API: they upload a generated picture and silent WAV songs, register
 * each song's URL and length with the shadow media player, and then rewrite the story text to
 * point at them. Tests then start the story feed, open the first story and check the audio
 * notification, the video, YouTube and photo viewers, and the social-link tabs. Each story is
 * seeded before the app starts, so it is the first page in the feed.
 */
package com.elveria.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import billions.subs.mager.R;

import com.elveria.app.PhotoViewerActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.VideoViewerActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.WebViewActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.feature.story.StoryFragment;
import com.elveria.app.fragment.WebViewFragment;
import com.elveria.app.live.ScreenSteps;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Watching, listening and viewing, each from the story or screen that starts it. */
@RunWith(HostRunner.class)
public class MediaJobsTest extends ScreenSteps {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A file made for this run. */
    private File file(String name, byte[] bytes) throws IOException {
        // The file goes in the app's cache directory, so it is rewritten under the same name on
        // each call.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private File picture(String name) throws IOException {
        // Renders a 64 x 48 PNG; the picture test relies on this 4:3 shape to check that the
        // viewer keeps it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A second of silence as 8 kHz mono WAV. */
    private File song(String name) throws IOException {
        // A WAV is a 44-byte header plus the samples: 8000 one-byte samples at 8000 Hz mono is
        // exactly one second.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes (36 header bytes plus 8000 data
        // bytes). The fmt chunk gives PCM format 1, one channel, a rate of 8000, a byte rate of
        // 8000, a block align of 1 and 8 bits per sample.
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000);
        return file(name, wav.array());
    }

    /** The publisher's story: the text, then a picture and the songs (artist/title pairs), all uploaded. */
    private String story(String title, String youtube, String meta, String... songs) throws IOException {
        signInPublisher();
        // The story is saved first, with empty content, only to get an id that the picture and
        // media records can attach to.
        String id = this.<CommonResponse>call(cb -> ApiRepository.getInstance().saveStoryWithSponsor("1", null, title,
                "[]", false, null, "now", null, null, false, false, youtube, meta, false, false, null, cb)).id;
        String pic = this.<CommonResponse>call(cb -> ApiRepository.getInstance().saveRecord("1", id, "image_0", null, null, cb)).id;
        File png = picture("picture.png");
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().uploadPicture("1", id, png, pic, (p, sent, total) -> { }, cb));
        // The content is a JSON array of strings. For story("Songs", ..., "Ann", "Morning", "Bob",
        // "Evening") it becomes ["Songs text","bill_pic_P","bill_media_M1","bill_media_M2"], with
        // P and M1, M2 the returned record ids.
        StringBuilder content = new StringBuilder("[\"" + title + " text\",\"bill_pic_" + pic + "\"");
        // Songs come in artist/title pairs, so an odd count makes songs[i + 1] throw.
        for (int i = 0; i < songs.length; i += 2) {
            String json = "{\"artist\":\"" + songs[i] + "\",\"title\":\"" + songs[i + 1] + "\"}";
            String media = this.<CommonResponse>call(cb -> ApiRepository.getInstance().saveWithPrice("1", id, "media_0", null, json, null, null, null, cb)).id;
            File wav = song("song" + i + ".wav");
            this.<CommonResponse>call(cb -> ApiRepository.getInstance().uploadMedia("1", id, wav, media, (p, sent, total) -> { }, cb));
            // the media player of the host plays what it is told the length of (1 s)
            String url = server.getUrl() + server.store().get("medias", media).get("media").getAsString().substring(1);
            // Registers a duration of 1000 ms and no preparation delay, so each song ends on its
            // own a second after it starts.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            content.append(",\"bill_media_").append(media).append("\"");
        }
        String text = content.append("]").toString();
        // The second save replaces the empty content with the array built above and also passes
        // the picture's id.
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().saveStoryWithSponsor("1", id, title, text, false, null,
                "now", pic, null, false, false, youtube, meta, false, false, null, cb));
        return id;
    }

    /** The first story page of the feed, read past its cover. */
    private RecyclerView readFirstStory(StoryActivity activity) {
        // The story page appears only once the feed has loaded, so this polls for up to 10 s
        // before the read-more click.
        app.until(() -> storyPage(activity) != null, 10000);
        storyPage(activity).getView().findViewById(R.id.btn_read_more).performClick();
        app.run(1000);
        // The page is looked up again rather than reused, because it can be a different fragment
        // instance after the click.
        return storyPage(activity).getView().findViewById(R.id.rv_story);
    }

    private StoryFragment storyPage(StoryActivity activity) {
        // Story pages are child fragments of the fragment in fl_stories. The one with index 0 and
        // a created view is the first story; the method returns null until it exists.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fl_stories).getChildFragmentManager().getFragments()) {
            if (f instanceof StoryFragment && f.getView() != null && f.getArguments().getInt("index") == 0) return (StoryFragment) f;
        }
        return null;
    }

    private Notification player() {
        // The player notification is the one posted under id 303; it is null until playback
        // starts.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(303);
    }

    @Test
    public void storySongsPlayInTheBackgroundAndFollowTheNotification() throws Exception {
        story("Songs", null, null, "Ann", "Morning", "Bob", "Evening");
        RecyclerView items = readFirstStory(start(false));
        tap(items, "Ann - Morning");
        // The notification title follows the playing song's title, so "Morning" means the first
        // song started.
        app.until(() -> player() != null && "Morning".contentEquals(player().extras.getCharSequence(Notification.EXTRA_TITLE)), 5000);
        String morning = SharedPrefs.getInstance().getString("LastAudioURI", "");
        assertTrue(morning.startsWith(server.getUrl() + "files/"));

        // Action 2 advances to the next song: the title turns to "Evening" and the stored index
        // becomes 1.
        player().actions[2].actionIntent.send();
        app.until(() -> "Evening".contentEquals(player().extras.getCharSequence(Notification.EXTRA_TITLE)), 5000);
        assertEquals(1, SharedPrefs.getInstance().getInt("audioIndex", -1));

        // Action 1 toggles pause; its label turning to "Play" shows playback paused. Action 0 then
        // goes back to the first song, whose stored URI must match the one recorded earlier.
        player().actions[1].actionIntent.send();
        app.until(() -> "Play".contentEquals(player().actions[1].title), 5000);
        player().actions[0].actionIntent.send();
        app.until(() -> "Morning".contentEquals(player().extras.getCharSequence(Notification.EXTRA_TITLE)), 5000);
        assertEquals(morning, SharedPrefs.getInstance().getString("LastAudioURI", ""));

        // both songs play to their end: the story's rows then show nothing playing
        app.until(() -> "".equals(SharedPrefs.getInstance().getString("LastAudioURI", null)), 8000);

        // a second tap plays from the story's own two songs again
        tap(items, "Bob - Evening");
        app.until(() -> player() != null && "Evening".contentEquals(player().extras.getCharSequence(Notification.EXTRA_TITLE)), 5000);
        // The stored playlist has exactly the story's two songs, not the earlier list repeated or
        // a single song.
        assertEquals(2, new Gson().fromJson(SharedPrefs.getInstance().getString("audioArrayList", null), JsonArray.class).size());
    }

    @Test
    public void storyVideoPlaysWithItsTimedTagAndMenu() throws Exception {
        // One link tag at the middle of the frame, shown from 500 ms for 1500 ms.
        String tags = "[{\"title\":\"Visit us\",\"link\":\"example.com\",\"type\":\"link\","
                + "\"x\":0.5,\"y\":0.5,\"start_time\":500,\"duration\":1500}]";
        String id = story("Clip", null, tags);
        VideoViewerActivity viewer = playVideo(id);
        // The viewer plays the server URL of the story's stored video path, joined the same way as
        // the song URLs.
        assertEquals(server.getUrl() + server.store().get("stories", id).get("video").getAsString().substring(1),
                viewer.getIntent().getDataString());
        // The tag's view carries its start time as a Long; findViewWithTag compares with equals,
        // so an int 500 would not match.
        app.until(() -> viewer.findViewById(R.id.containerLayout).findViewWithTag(500L) != null, 5000);
        View tag = viewer.findViewById(R.id.containerLayout).findViewWithTag(500L);
        // Alpha 1 means the tag is inside its time window; the later wait for alpha 0 shows it
        // hides after its duration.
        app.until(() -> tag.getAlpha() == 1f, 5000);
        assertTrue(find(tag, "Visit us") != null);
        app.until(() -> tag.getAlpha() == 0f, 5000);

        viewer.findViewById(R.id.float_menu).findViewWithTag("COMMENT").performClick();
        // The comment entry of the floating menu opens the comments screen with this story passed
        // as its "feed" extra.
        assertEquals(id, ((com.elveria.lib.model.Feed) until(CommentActivity.class).getIntent().getParcelableExtra("feed")).id);
    }

    /** Uploads the story's video, starts the app and opens the video from the story's page. */
    private VideoViewerActivity playVideo(String id) throws Exception {
        // A minimal MP4 header is enough for the upload; the player's playback is driven by the
        // shadow, not by real decoding.
        File mp4 = file(id + ".mp4", "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom".getBytes("ISO-8859-1"));
        this.<CommonResponse>call(cb -> ApiRepository.getInstance().uploadVideo("1", mp4, id, (p, sent, total) -> { }, cb));
        StoryActivity stories = start(false);
        app.until(() -> storyPage(stories) != null, 10000);
        // For a story with a video, read-more goes straight to the video viewer instead of the
        // story's rows.
        storyPage(stories).getView().findViewById(R.id.btn_read_more).performClick();
        return until(VideoViewerActivity.class);
    }

    @Test
    public void storyVideoWithNoTagsPlaysOn() throws Exception {
        // The story's meta is passed as an empty string instead of a tag list.
        VideoViewerActivity viewer = playVideo(story("Plain clip", null, ""));
        SeekBar bar = viewer.findViewById(R.id.seek_bar);
        // A positive max and a positive progress show that playback started and advanced; after
        // 500 ms more the viewer must still be open.
        app.until(() -> bar.getMax() > 0 && bar.getProgress() > 0, 5000);
        app.run(500);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void youtubeStoryVideoPlaysAndIsBookmarked() throws Exception {
        // A story with a YouTube id opens in the web video viewer instead of the native one.
        String id = story("Talk", "abcdefghijk", null);
        // The bookmark is made as a signed-in subscriber, after the publisher has saved the story.
        signInSubscriber("listener-token");
        StoryActivity stories = start(false);
        app.until(() -> storyPage(stories) != null, 10000);
        storyPage(stories).getView().findViewById(R.id.btn_read_more).performClick();

        VideoWebViewerActivity viewer = until(VideoWebViewerActivity.class);
        app.until(() -> viewer.findViewById(R.id.youtube_PlayerView).getVisibility() == View.VISIBLE, 5000);
        viewer.findViewById(R.id.float_menu).findViewWithTag("BOOKMARK").performClick();
        app.run(500);
        // Bookmarks are kept as a string set of story ids in the shared preferences.
        assertTrue(SharedPrefs.getPreferences().getStringSet("bookmarks", null).contains(id));
    }

    @Test
    public void storyPictureOpensFullScreen() throws Exception {
        story("Photo", null, null);
        RecyclerView items = readFirstStory(start(false));
        View picture = null;
        // Takes the first row that has the picture container; no such row would leave picture null
        // and make the click throw.
        for (int i = 0; picture == null && i < items.getChildCount(); i++) {
            picture = items.getChildAt(i).findViewById(R.id.container_story_item);
        }
        picture.performClick();
        PhotoViewerActivity viewer = until(PhotoViewerActivity.class);
        // The viewer gets the picture's served URL under files/, not a local path.
        assertTrue(viewer.getIntent().getStringExtra("path").startsWith(server.getUrl() + "files/"));
        ImageView zoomable = viewer.findViewById(R.id.ziv);
        app.until(() -> zoomable.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap shown = ((BitmapDrawable) zoomable.getDrawable()).getBitmap();
        // the served 64 x 48 picture, fitted to the screen
        assertEquals(shown.getWidth() * 48 / 64, shown.getHeight());
        // A tap on the picture hides the close button.
        zoomable.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void socialPagesOpenInTabs() {
        signInPublisher();
        // Three links are saved, but only the two web pages become tabs; the strip count of 2
        // shows the wa number is left out.
        this.<JsonObject>call(cb -> ApiRepository.getInstance().saveMeta("1",
                "{\"youtube\":\"https://youtube.example/billions\",\"twitter\":\"https://twitter.example/billions\",\"wa\":\"+62 811\"}", cb));
        start(false);
        menu("Link");
        WebViewActivity links = until(WebViewActivity.class);
        RecyclerView strip = links.findViewById(R.id.web_view_List);
        assertEquals(2, strip.getAdapter().getItemCount());
        ViewPager pager = links.findViewById(R.id.web_view_pager);
        app.run(500);
        // Tapping the second strip icon must move the pager to page 1.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.webview_list_object_image).performClick();
        app.run(500);
        assertEquals(1, pager.getCurrentItem());
        List<String> loaded = new ArrayList<>();
        for (Fragment page : links.getSupportFragmentManager().getFragments()) {
            // Each web page fragment's WebView records the URL it last loaded; both social links
            // must appear, in any order.
            if (page instanceof WebViewFragment) loaded.add(shadowOf((WebView) page.getView().findViewById(R.id.the_web_view)).getLastLoadedUrl());
        }
        assertTrue(loaded.containsAll(Arrays.asList("https://youtube.example/billions", "https://twitter.example/billions")));
    }
}
