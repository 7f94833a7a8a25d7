/*
 * Builds a working list of stories from StoryDataManager and the passed selection, and shows it as
 * a horizontal RecyclerView. ItemTouchHelper reorders that list in place through moveStory. In
 * selection mode, each attached card gets a tap that toggles its id in selectedIds and an alpha
 * from markSelection. Done then either filters feeds by selectedIds or sends every id in order to
 * the server, returning feeds only after success.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.app.adapter.StoryReorderAdapter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The loaded stories as a strip of covers; a long press drags a cover to another place. Done saves
 * the order through the stories "reposition" operation and returns it as EXTRA_STORY_FEED. In
 * selection mode (REORDER_SELECTION_MODE) a tap picks or drops a story, nothing is saved, and Done
 * returns the picked stories in their order as REORDER_SELECTED_STORIES; with
 * REORDER_CUSTOM_SOURCE the passed stories come first, in their order.
 */
public class StoryReorderActivity extends AppCompatActivity {

    /**
     * The displayed order; both Done paths read it as it stands.
     */
    ArrayList<Feed> feeds = new ArrayList<>();
    /**
     * Holds ids rather than objects, so a passed story matches the same story from
     * StoryDataManager.
     */
    Set<String> selectedIds = new HashSet<>();
    boolean selectionMode;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_reorder);
        selectionMode = getIntent().getBooleanExtra("REORDER_SELECTION_MODE", false);
        boolean customSource = getIntent().getBooleanExtra("REORDER_CUSTOM_SOURCE", false);
        ArrayList<Feed> selected = getIntent().getParcelableArrayListExtra("REORDER_SELECTED_STORIES");
        if (selected != null) {
            for (Feed feed : selected) {
                selectedIds.add(feed.id);
            }
            // Example: loaded A, B, C, D and passed C, A with REORDER_CUSTOM_SOURCE give C, A, B,
            // D. Without that extra the list stays A, B, C, D, with A and C marked.
            if (customSource) {
                feeds.addAll(selected);
            }
        }
        for (Feed feed : StoryDataManager.getInstance().mStoryFeeds) {
            if (!(customSource && selectedIds.contains(feed.id))) {
                feeds.add(feed);
            }
        }

        recyclerView = findViewById(R.id.rv_stories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new StoryReorderAdapter(this, feeds));
        // Drag works left and right only, matching the horizontal strip. Swipe flags of 0 disable
        // swiping, so onSwiped has nothing to do.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                moveStory(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);

        if (selectionMode) {
            // Runs each time a card is attached, recycled cards included, so alpha and click
            // follow the card's current position.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(final View view) {
                    markSelection(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String id = feeds.get(recyclerView.getChildAdapterPosition(v)).id;
                            // remove returns false when the id was absent, so one tap selects a
                            // story and the next deselects it.
                            if (!selectedIds.remove(id)) {
                                selectedIds.add(id);
                            }
                            markSelection(v);
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    returnSelection();
                } else {
                    saveOrder();
                }
            }
        });
    }

    /**
     * Adjacent swaps carry the item to its target and shift the others one step. For example,
     * moving 0 to 2 in A, B, C, D gives B, A, C, D and then B, C, A, D.
     */
    void moveStory(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(feeds, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(feeds, i, i - 1);
            }
        }
        recyclerView.getAdapter().notifyItemMoved(from, to);
    }

    void markSelection(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // Selected cards are opaque and the others at 0.4; a view with no adapter position yet is
        // dimmed.
        view.setAlpha(position >= 0 && selectedIds.contains(feeds.get(position).id) ? 1f : 0.4f);
    }

    /**
     * The result follows the strip's current order, not the order of the taps.
     */
    void returnSelection() {
        ArrayList<Feed> picked = new ArrayList<>();
        for (Feed feed : feeds) {
            if (selectedIds.contains(feed.id)) {
                picked.add(feed);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("REORDER_SELECTED_STORIES", picked);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    void saveOrder() {
        // Sent as a JSON array string of ids in display order, such as ["a","b"].
        JsonArray ids = new JsonArray();
        for (Feed feed : feeds) {
            ids.add(feed.id);
        }
        LoadingDialog.open(this, false);
        ApiRepository.getInstance().repositionItems(AppInfo.getId(), ids.toString(), new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                LoadingDialog.dismissCurrent();
                Intent data = new Intent();
                // The new order is returned only after the server accepts it. On error the screen
                // stays open, so Done can be pressed again.
                data.putParcelableArrayListExtra("EXTRA_STORY_FEED", feeds);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                LoadingDialog.dismissCurrent();
                ErrorHandler.showError(StoryReorderActivity.this, errors, t);
            }
        });
    }
}
