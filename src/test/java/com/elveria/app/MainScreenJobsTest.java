/*
 * Runs each main-screen job end to end. Stories are created in the publisher's session, the app is
 * launched to its story feed, and the test drives it with pager moves, drags, clicks and activity
 * results. It then checks views, toasts or the server's stored records. The feed lists newest
 * stories first, so the last story created sits at page 0. Waits use the driver's until() and
 * fixed run() times so animations and replies finish before each check.
 */
package com.elveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.feature.side_menu.SideMenuFragment;
import com.elveria.app.feature.story.SingleStoryActivity;
import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.feature.story.locked.LockedActivity;
import com.elveria.app.feature.story_maker.StoryMakerCoverActivity;
import com.elveria.app.feature.story_maker.add_media.ChooseMediaActivity;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageActivity;
import com.elveria.app.fragment.StoryBrowserFragment;
import com.elveria.app.feature.live_stream.LiveStreamingActivity;
import com.elveria.app.view.AddMenuView;
import com.elveria.lib.network.ApiRepository;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the main screen, each from the app's start against the backend stand-in. */
public class MainScreenJobsTest extends MainScreenBase {

    @Test
    public void feedLoadsSwipesAndOffersTheUpdatedList() {
        story("First story", "One");
        story("Second story", "Two");
        // Newest first: Second story at page 0, First story at page 1.
        StoryActivity activity = start();
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Second story", coverTitle(0));
        pager().setCurrentItem(1);
        app.run(300);
        assertEquals("First story", coverTitle(1));

        pager().setCurrentItem(0);
        // A third story is published while the feed is open, so only a reload can show it.
        story("Third story", "Three");
        // Pull right from the left third of the first page reloads.
        drag(pager(), 50, 300, 90, 300, 130, 300, 170, 300, 170, 300);
        // The reload only offers the new list in a dialog; the pager keeps its two pages until OK
        // is tapped.
        app.until(() -> find(activity.getWindow().getDecorView(), "Stories updated") != null, 20000);
        assertEquals(2, pager().getAdapter().getCount());
        click(activity, "OK");
        // After OK the new story leads the list: three pages, with Third story at page 0.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("Third story", coverTitle(0));
    }

    @Test
    public void storyCoverSlidesToItsItemsAndALockedVideoLeadsToLockedActivity() throws Exception {
        // The story is created plain and then saved again below with a picture and a video among
        // its items.
        final String id = story("Plain story", "Line one");
        final File file = picture();
        asPublisher(() -> {
            // A picture of the story, then the story's text, picture and video items, and a poll.
            await(ApiRepository.getInstance().saveRecord("1", id, "picture", null, null, callback()));
            // A picture record is made first so its id can be named in the upload and in the
            // items; lastId() reads it from the saveRecord reply.
            String picture = lastId();
            await(ApiRepository.getInstance().uploadPicture("1", id, file, picture, (percent, current, total) -> { }, callback()));
            // Passing the story id updates that story. Items are strings: a picture is written as
            // bill_pic_ plus its id and a video as bill_youtube_ plus its id.
            await(ApiRepository.getInstance().saveStoryWithSponsor("1", id, "Plain story", "[\"Line one\",\"bill_pic_" + picture
                    + "\",\"bill_youtube_abcdefghijk\"]", false, null, "now", null, null, false, false, null, null, false, false, null, callback()));
            // A null id creates a new poll whose options a and b show Yes and No, both with the
            // uploaded picture.
            await(ApiRepository.getInstance().saveQuestion("1", null, "A poll", "{\"a\":{\"label\":\"Yes\",\"pic_id\":\"" + picture
                    + "\"},\"b\":{\"label\":\"No\",\"pic_id\":\"" + picture + "\"}}", false, null, false, "now", null, null,
                    false, false, false, callback()));
        });
        // A private story with a video, created last, so it sits at page 0; the poll is at page 1
        // and the plain story at page 2.
        story("Locked video", "[\"Secret\"]", true, null, "abcdefghijk");
        // The subscriber signs in after the stories exist, since each story() call swaps in the
        // publisher's session and then puts the earlier one back.
        subscriberSignedIn();
        StoryActivity activity = start();
        pager().setCurrentItem(2);
        app.run(300);
        assertEquals("Plain story", coverTitle(2));
        // Read more switches to reading mode and slides the cover up, which shows as a negative
        // top margin.
        page(2).getView().findViewById(R.id.btn_read_more).performClick();
        app.run(1000);
        assertTrue(StoryModes.isReading);
        View cover = page(2).getView().findViewById(R.id.cover_layout);
        assertTrue(((ViewGroup.MarginLayoutParams) cover.getLayoutParams()).topMargin < 0);
        RecyclerView items = (RecyclerView) page(2).getView().findViewById(R.id.rv_story);
        // The items show the text line, the picture and the video thumbnail.
        assertNotNull(find(items, "Line one"));
        assertTrue(items.findViewById(R.id.iv_story_item).isShown());
        assertTrue(items.findViewById(R.id.iv_thumbnail).isShown());
        // Back slides the cover over the items again.
        activity.onBackPressed();
        app.run(1000);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) cover.getLayoutParams()).topMargin);

        pager().setCurrentItem(1);
        app.run(300);
        // The poll page lists its two options after Read more.
        page(1).getView().findViewById(R.id.btn_read_more).performClick();
        app.run(1000);
        assertNotNull(find(page(1).getView().findViewById(R.id.rv_story), "Yes"));
        assertNotNull(find(page(1).getView().findViewById(R.id.rv_story), "No"));

        pager().setCurrentItem(0);
        app.run(300);
        page(0).getView().findViewById(R.id.btn_read_more).performClick();
        // The private story does not open for this subscriber; its Read more leads to
        // LockedActivity instead.
        app.until(LockedActivity.class, 20000);
    }

    @Test
    public void searchByTitleAndCategoryAndOpenAResult() {
        // Category values are JSON objects keyed by category id: the first story is filed under 1,
        // the second under 2 and the third under none.
        story("Garden news", "[\"Roses\"]", false, "{\"1\":null}", null);
        story("City life", "[\"Streets\"]", false, "{\"2\":null}", null);
        story("Garden tips", "[\"Water\"]", false, null, null);
        StoryActivity activity = start();
        // Pull down from the top half opens the story browser with the search bar.
        drag(pager(), 150, 100, 150, 200, 150, 350, 150, 350);
        app.run(500);
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        assertTrue(search.isShown());
        search.setText("Garden");
        // Firing the search action starts the request, and the progress bar shows until the
        // results reach the pager.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = ((View) search.getParent()).findViewById(R.id.progress_bar);
        assertTrue(progress.isShown());
        // Two titles contain Garden; newest first, Garden tips is result 0 and Garden news is
        // result 1.
        app.until(() -> pager().getAdapter().getCount() == 2, 20000);
        assertFalse(progress.isShown());

        // The second result in the browser opens in the pager.
        StoryBrowserFragment browser = (StoryBrowserFragment) page(0).getParentFragment()
                .getChildFragmentManager().findFragmentById(R.id.frg_story_browser);
        // The browser's cover list is found as a direct RecyclerView child of its root; if there
        // are several, the last one is used.
        RecyclerView covers = null;
        for (int i = 0; i < ((ViewGroup) browser.getView()).getChildCount(); i++) {
            if (((ViewGroup) browser.getView()).getChildAt(i) instanceof RecyclerView)
                covers = (RecyclerView) ((ViewGroup) browser.getView()).getChildAt(i);
        }
        // Tapping a cover in the browser moves the pager to that result.
        covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cover_layout).performClick();
        app.run(1000);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("Garden news", coverTitle(1));

        // By category: one picked in the category screen.
        drag(pager(), 150, 100, 150, 200, 150, 350, 150, 350);
        app.run(500);
        // The category screen opens from the search bar; picking Lifestyle filters the feed to the
        // story filed under 2.
        activity.findViewById(R.id.btn_category).performClick();
        click(app.until(CategoryActivity.class, 20000), "Lifestyle");
        // Waits for the category screen to close and for the feed to hold only that story.
        app.until(() -> app.front() == activity && pager().getAdapter().getCount() == 1, 20000);
        assertEquals("City life", coverTitle(0));
    }

    @Test
    public void bookmarkAStoryShowTheBookmarksAndRemoveIt() {
        // Bookmarks need a signed-in user; without one the app asks for a login, as the rules test
        // shows.
        publisher();
        story("Last one", "Last");
        story("Keep me", "Keep");
        // Newest first: Drop me at page 0, Keep me at page 1, Last one at page 2.
        story("Drop me", "Drop");
        StoryActivity activity = start();
        // The bookmark button is found by its tag; the first tap adds Drop me.
        page(0).getView().findViewWithTag("BOOKMARK").performClick();
        app.run(1000);
        assertEquals("Added to Bookmarks", ShadowToast.getTextOfLatestToast());
        // The neighbour too; then the first, on its page built anew, is removed.
        pager().setCurrentItem(1);
        app.run(300);
        page(1).getView().findViewWithTag("BOOKMARK").performClick();
        app.run(1000);
        // Going to page 2 and back drops page 0's view, so the next tap is made on a rebuilt page
        // that must still know the story is bookmarked.
        pager().setCurrentItem(2);
        app.run(300);
        pager().setCurrentItem(0);
        app.run(300);
        page(0).getView().findViewWithTag("BOOKMARK").performClick();
        app.run(1000);
        assertEquals("Removed from Bookmarks", ShadowToast.getTextOfLatestToast());

        drag(pager(), 150, 100, 150, 200, 150, 350, 150, 350);
        app.run(500);
        // The bookmarks button in the search bar loads only bookmarked stories: Keep me alone,
        // with the search hint naming the list.
        activity.findViewById(R.id.btn_bookmarks).performClick();
        app.until(() -> pager().getAdapter().getCount() == 1, 20000);
        assertEquals("Keep me", coverTitle(0));
        assertEquals("\"Bookmarks\"", ((EditText) activity.findViewById(R.id.et_search)).getHint().toString());

        // Removing the bookmark from this list drops the story from it, leaving no pages.
        page(0).getView().findViewWithTag("BOOKMARK").performClick();
        app.until(() -> pager().getAdapter().getCount() == 0, 20000);
        assertEquals("Removed from Bookmarks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAStoryFromALink() {
        String id = story("Linked story", "Linked");
        start();
        // A view intent for story/<app id>/<story id> on the server's URL opens that story on its
        // own screen.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getUrl() + "story/1/" + id)));
        Activity single = app.until(SingleStoryActivity.class, 20000);
        app.until(() -> find(single.getWindow().getDecorView(), "Linked story") != null, 20000);
    }

    @Test
    public void publisherMakesEditsAndDeletesOwnStories() {
        publisher();
        story("Old story", "Old");
        // Mine is the newest story, so it is page 0, the one edited and deleted below.
        String id = story("Mine", "Mine");
        StoryActivity activity = start();
        // The add menu opens the story maker for a new poll.
        ((AddMenuView) activity.findViewById(R.id.add_menu)).plusButton.performClick();
        app.run(500);
        click(activity, "Poll");
        // The poll item starts the maker with generate_type -3; reading the default 0 would mean
        // the extra was missing.
        assertEquals(-3, app.until(StoryMakerCoverActivity.class, 20000).getIntent().getIntExtra("generate_type", 0));
        // Each screen is closed and the story activity awaited, so the next tap lands on the feed.
        app.front().finish();
        app.until(StoryActivity.class, 20000);
        // Its Live item opens the live-stream screen, as the side menu does.
        ((AddMenuView) activity.findViewById(R.id.add_menu)).plusButton.performClick();
        app.run(500);
        click(activity, "Live streaming");
        app.until(LiveStreamingActivity.class, 20000).finish();
        app.until(StoryActivity.class, 20000);

        // Edit on the publisher's own story opens the same maker screen.
        page(0).getView().findViewById(R.id.btn_edit).performClick();
        app.until(StoryMakerCoverActivity.class, 20000).finish();
        app.until(StoryActivity.class, 20000);

        // Delete asks for confirmation in a dialog; Yes sends the request and the page leaves the
        // feed.
        page(0).getView().findViewById(R.id.btn_delete).performClick();
        app.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        app.until(() -> pager().getAdapter().getCount() == 1, 20000);
        assertEquals("Old story", coverTitle(0));
        // The server keeps the record and marks it deleted, so it can still be read by id
        // afterwards.
        assertTrue(server.store().get("stories", id).get("is_deleted").getAsBoolean());
    }

    @Test
    public void sideMenuOpensItsScreensEditsTheProfileAndLogsOut() throws Exception {
        publisher();
        story("A story", "Text");
        StoryActivity activity = start();
        // The side menu fragment lives in fl_side_menu of the story activity.
        SideMenuFragment menu = (SideMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_side_menu);
        // Dragged out from the left edge.
        drag(activity, 10, 200, 100, 200, 200, 200, 250, 200, 250, 200);
        app.run(500);
        assertTrue(menu.isMenuOpen());

        // The user name is an EditText in the menu; Done sends the new name, which is stored as
        // the app's full_name on the server.
        EditText name = (EditText) activity.findViewById(R.id.tv_user_name);
        name.performClick();
        name.setText("Garden Club");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.until(() -> "Garden Club".equals(server.store().get("apps", "1").get("full_name").getAsString()), 20000);
        // The app takes the answer before the next tap (a tap within the same frame is dropped by the click debounce).
        app.run(300);

        // The photo: picked, then cropped in the image screen, then uploaded as the cover.
        File picture = picture();
        // The edit-photo button opens the media chooser. Its result is given as the picked file,
        // and then the image screen returns that path under image_result.
        activity.findViewById(R.id.btn_edit_photo).performClick();
        Activity picker = app.until(ChooseMediaActivity.class, 20000);
        picker.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        picker.finish();
        Activity image = app.until(SelectedImageActivity.class, 20000);
        image.setResult(Activity.RESULT_OK, new Intent().putExtra("image_result", picture.getAbsolutePath()));
        image.finish();
        // The upload is finished once the app's cover is no longer JSON null.
        app.until(() -> !server.store().get("apps", "1").get("cover").isJsonNull(), 20000);

        // Each menu item opens its screen; finishing that screen and awaiting the story activity
        // returns to the feed before the next item.
        menuItem(activity, "Categories");
        app.until(CategoryActivity.class, 20000).finish();
        app.until(StoryActivity.class, 20000);
        menuItem(activity, "Bundles");
        app.until(BundlesActivity.class, 20000).finish();
        app.until(StoryActivity.class, 20000);
        menuItem(activity, "Settings");
        app.until(MainSettingActivity.class, 20000).finish();
        app.until(StoryActivity.class, 20000);
        menuItem(activity, "Logout");
        // Logout ends on the login screen.
        app.until(LoginActivity.class, 30000);
    }

    private static File picture() throws Exception {
        // An 8 by 8 ARGB bitmap written as PNG to a temporary file, a small valid image for the
        // uploads.
        File file = File.createTempFile("picture", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Scrolls the menu list to the item and taps it. */
    private void menuItem(Activity activity, String text) {
        final SideMenuFragment menu = (SideMenuFragment) ((StoryActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_side_menu);
        // The menu closes itself a moment after some of its items.
        app.run(1000);
        // Dragged open again from the left edge if it has closed.
        if (!menu.isMenuOpen()) {
            drag(activity, 10, 200, 100, 200, 200, 200, 250, 200, 250, 200);
            app.run(500);
        }
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.rv_profile_menu);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the row bound, since findViewHolderForAdapterPosition returns
            // null for a row not laid out; the 100 ms run lets layout happen.
            items.scrollToPosition(i);
            app.run(100);
            RecyclerView.ViewHolder holder = items.findViewHolderForAdapterPosition(i);
            if (holder != null && find(holder.itemView, text) != null) {
                holder.itemView.performClick();
                return;
            }
        }
        // Reached only when no row shows the text.
        throw new AssertionError("no menu item " + text);
    }
}
