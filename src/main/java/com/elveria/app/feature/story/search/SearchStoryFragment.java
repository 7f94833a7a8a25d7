/*
 * Drives story search from three inputs: a typed title, a category picked in CategoryActivity, and
 * the bookmarks button, which only broadcasts to ACTION_STORIES_COLLECTION. Every query goes
 * through search, which stores it in StoryDataManager.searchKeyword and hands it to
 * StorySearchPresenter. The presenter answers through showSearchResults, which turns on
 * isSearchMode and broadcasts the result. Later pages are requested by a "search_load_more"
 * broadcast, which reruns the stored keyword. The edit box's hint doubles as the label of the
 * current search.
 */
package com.elveria.app.feature.story.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.CategoryActivity;
import com.elveria.app.feature.story.StoryContract2;
import com.elveria.app.feature.story.StorySearchPresenter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.StoryDataManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The search bar over the stories: a title, a category picked in CategoryActivity, or the
 * bookmarks. Results go to StoryDataManager's search list and are announced with the
 * "search_story_result" broadcast; "search_load_more" asks for the next page.
 */
public class SearchStoryFragment extends Fragment implements StoryContract2.StoryView {

    EditText mEtSearch;
    View mProgressBar;
    StoryContract2.StoryPresenter presenter;

    /**
     * Acts only once a search has returned results, because isSearchMode is set only in
     * showSearchResults. It passes false where a new query passes true.
     */
    BroadcastReceiver loadMoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StoryDataManager manager = StoryDataManager.getInstance();
            if (manager.isSearchMode)
                presenter.search(manager.searchKeyword, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built once per fragment, while attachView and detachView follow
        // onResume and onPause.
        presenter = new StorySearchPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_story, container, false);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank entry becomes "" after trim, which search treats as leaving the search.
                // The typed text also becomes the label shown as the hint.
                String title = v.getText().toString().trim();
                search(title, title);
                return true;
            }
        });
        view.findViewById(R.id.btn_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategories();
            }
        });
        view.findViewById(R.id.btn_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_STORIES_COLLECTION");
                intent.putExtra("action", 6);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        // Registered with the view and unregistered in onDestroyView, so the receiver lives
        // exactly as long as the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadMoreReceiver, new IntentFilter("search_load_more"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadMoreReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    public void setHint(String hint) {
        // The text is cleared so that the hint, which is the label of the current search, is
        // visible.
        mEtSearch.setText(null);
        mEtSearch.setHint(hint);
    }

    public String getSearchHint() {
        return mEtSearch.getHint() == null ? "" : mEtSearch.getHint().toString();
    }

    /** Picks one category (or one of its items) to search by. */
    public void openCategories() {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        intent.putExtra("CATEGORY_SELECTION_MODE", true);
        intent.putExtra("CATEGORY_SINGLE_SELECTION_MODE", true);
        // The request code 3714 is matched only in onActivityResult below.
        startActivityForResult(intent, 3714);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3714 && resultCode == Activity.RESULT_OK && data != null) {
            // {"1":null} is a whole category, {"1":"Rice"} one of its items.
            JsonObject selected = new Gson().fromJson(data.getStringExtra("CATEGORY_SELECTED_ITEM"), JsonObject.class);
            JsonObject categories = new Gson().fromJson(data.getStringExtra("CATEGORY_ITEMS"), JsonObject.class);
            if (selected != null && selected.size() > 0) {
                String label = "";
                // Builds the hint label. A null value takes the category's title from
                // CATEGORY_ITEMS, and a string value is used as it is. With {"1":null} and items
                // {"1":{"title":"Food"}}, the label is "Food", and the query sent is the
                // selection's own JSON text {"1":null}.
                for (Map.Entry<String, JsonElement> entry : selected.entrySet()) {
                    label += entry.getValue().isJsonNull()
                            ? categories.getAsJsonObject(entry.getKey()).get("title").getAsString()
                            : entry.getValue().getAsString();
                }
                search(selected.toString(), label);
            }
        }
    }

    /** An empty query leaves the search and shows all stories again. */
    void search(String query, String label) {
        StoryDataManager manager = StoryDataManager.getInstance();
        // Leaving search resets the keyword and the mode together and broadcasts a new result.
        // Listeners therefore return to the full list without the presenter being asked.
        if (TextUtils.isEmpty(query)) {
            manager.isSearchMode = false;
            manager.searchKeyword = null;
            setHint(getString(R.string.lbl_search));
            sendResult(true);
        } else {
            // The keyword is stored before the presenter runs, so a later "search_load_more"
            // reuses it. isSearchMode keeps its old value until results arrive.
            manager.searchKeyword = query;
            setHint(label);
            presenter.search(query, true);
        }
    }

    void sendResult(boolean newSearch) {
        Intent intent = new Intent("search_story_result");
        intent.putExtra("new_search", newSearch);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void showSearchResults(String keyword, boolean clean) {
        StoryDataManager.getInstance().isSearchMode = true;
        sendResult(clean);
    }

    @Override
    public void showStories() {
    }

    @Override
    public void showError(String[] errors, Throwable error) {
        ErrorHandler.showError(getActivity(), errors, error);
    }

    @Override
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the bar takes no room while nothing loads.
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setState(boolean isLoading, boolean hasError) {
    }

    @Override
    public void showMoreStories() {
    }
}
