/*
 * Checks edge cases of the main screen with the same setup. These are a reload that ends with no
 * stories, search results that go past the loaded feed, the grid layout chosen by the app's stored
 * features, and a bookmark tap with no one signed in. Each test changes server data through the
 * base helpers and then checks the views, toasts or the screen that opens.
 */
package com.elveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.feature.story.SingleStoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the main screen's jobs rest on. */
public class MainScreenRulesTest extends MainScreenBase {

    @Test
    public void aRefreshWithoutStoriesOffersTheEmptyListInsteadOfCrashing() {
        String id = story("Only story", "Only");
        StoryActivity activity = start();
        // The only story is deleted after the feed shows it, so the reload finds none.
        deleteStory(id);
        drag(pager(), 50, 300, 90, 300, 130, 300, 170, 300, 170, 300);
        app.until(() -> find(activity.getWindow().getDecorView(), "Stories updated") != null, 20000);
        click(activity, "OK");
        // OK applies the empty list: no pages, and the empty-state text instead of a crash.
        assertEquals(0, pager().getAdapter().getCount());
        assertEquals(activity.getString(R.string.dont_have_story_subs),
                ((TextView) activity.findViewById(R.id.tv_empty_story)).getText().toString());
    }

    @Test
    public void searchResultsPageBeyondTheLoadedFeed() {
        story("Old story", "Old");
        // The feed loads only Old story; the three stories below exist only on the server.
        StoryActivity activity = start();
        story("Garden news", "Roses");
        story("City life", "Streets");
        story("Garden tips", "Water");
        // The pager shows more results than the feed it loaded holds.
        drag(pager(), 150, 100, 150, 200, 150, 350, 150, 350);
        app.run(500);
        search(activity, "Garden");
        // The search returns Garden tips and Garden news, so page 1 exists even though the feed
        // held a single story.
        pager().setCurrentItem(1);
        app.run(500);
        assertEquals("Garden news", coverTitle(1));
    }

    @Test
    public void theGridAsTheAppInfoAsksOpensTheTappedSearchResult() {
        story("Old story", "Old");
        story("Garden news", "Roses");
        story("City life", "Streets");
        story("Garden tips", "Water");
        JsonObject features = new JsonObject();
        features.addProperty("features", "{\"category\":true,\"collection_type\":\"grid\"}");
        // The features field is a JSON string in the app record; collection_type grid makes the
        // story activity show a RecyclerView of covers.
        server.store().update("apps", "1", features);
        // start() waits for the pager's pages, so the grid screen is launched and awaited
        // directly.
        app.launch();
        Activity grid = app.until(StoryActivity.class, 30000);
        final RecyclerView stories = (RecyclerView) grid.findViewById(R.id.rv_stories);
        app.until(() -> stories.getAdapter().getItemCount() == 4, 20000);
        search(grid, "Garden");
        app.until(() -> stories.getAdapter().getItemCount() == 2, 20000);
        // Newest first, position 1 is Garden news; a tap opens it in the single-story screen.
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity single = app.until(SingleStoryActivity.class, 20000);
        app.run(500);
        assertNotNull(find(single.getWindow().getDecorView(), "Garden news"));
    }

    @Test
    public void aBookmarkWithoutSignInAsksForIt() {
        // No sign-in helper is called, so the app runs without a session.
        story("A story", "Text");
        start();
        page(0).getView().findViewWithTag("BOOKMARK").performClick();
        app.until(LoginActivity.class, 20000);
        assertEquals("Please Login First", ShadowToast.getTextOfLatestToast());
    }

    private void search(Activity activity, String title) {
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        search.setText(title);
        // Fires the search action on the typed query, then gives the reply 1 s.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.run(1000);
    }
}
