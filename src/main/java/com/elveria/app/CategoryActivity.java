/*
 * Lists the app's categories and their subcategory strings in an ExpandableListView, and lets the
 * user either edit them or pick from them. Categories come from a JSON object in
 * AppInfo.categories, held in SharedPrefs and keyed by numeric id. loadCategories parses it into
 * categoryIds (the display order), categoryTitles and subcategories, and the inner adapter reads
 * all three live. Intent booleans choose between select mode and single-pick mode. Save posts
 * categoriesJson() through ApiRepository and, on success, stores it back. Leaving returns the
 * categories and the selections as JSON extras.
 */
package com.elveria.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class CategoryActivity extends Activity {

    /**
     * Pseudo-id for the "All Stories" group; it is negative, so categoriesJson skips it when
     * building the saved JSON.
     */
    private static final Integer ALL_STORIES_ID = -1;
    LoadingDialog loadingDialog;
    /**
     * True while categories can be edited; onCreate sets it to the opposite of selection mode.
     */
    boolean editMode = true;
    boolean singleSelectionMode;
    /**
     * Maps category id to title; every id in categoryIds must have an entry here for the adapter
     * to show a title.
     */
    HashMap<Integer, String> categoryTitles = new HashMap<>();
    /**
     * Maps category id to its subcategory titles; a missing entry means the category has no
     * children.
     */
    HashMap<Integer, ArrayList<String>> subcategories = new HashMap<>();
    /**
     * Group order for the list: group position i shows the category whose id is
     * categoryIds.get(i).
     */
    ArrayList<Integer> categoryIds = new ArrayList<>();
    /**
     * Maps a selected category id to its chosen subcategory title, or to null when the whole
     * category is selected.
     */
    HashMap<Integer, String> selectedItems = new HashMap<>();
    /**
     * Keeps the selection while edit mode is on, because updateEditMode swaps selectedItems for an
     * empty map then and puts this back on leaving.
     */
    HashMap<Integer, String> savedSelection;
    CategoryListAdapter adapter;

    @BindView(R.id.btn_add_category)
    View mBtnAddCategory;
    @BindView(R.id.btn_edit)
    TextView mBtnEdit;
    @BindView(R.id.elv_category_container)
    ExpandableListView mExpandListView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;


    @Override
    protected void onResume() {
        super.onResume();

        // The screen name suffix follows the current mode, for example "_edit" when the screen is
        // opened without selection mode.
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SCREEN_CATEGORY + (editMode ? "_edit" : "_select"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ButterKnife.bind(this);

        editMode = !isSelectionMode();
        singleSelectionMode = getIntent().getBooleanExtra("CATEGORY_SINGLE_SELECTION_MODE", false);

        // Fills the collections before the adapter is built, since the adapter reads them
        // directly.
        loadCategories();
        adapter = new CategoryListAdapter(this);
        mExpandListView.setAdapter(adapter);

        View footer = new View(this);
        // An empty, non-selectable footer of at least 150 px leaves blank space below the last
        // row.
        footer.setMinimumHeight(150);
        mExpandListView.addFooterView(footer, null, false);

        // Runs after the adapter is attached, so the expand or collapse calls and the selection
        // stash apply to the loaded data.
        updateEditMode();

        if (!FeatureFlags.isPublisher) {
            mBtnAddCategory.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four collections and rebuilds them. The "no category" label stays visible unless
     * parsing reaches a non-empty object. Any failure in reading or parsing AppInfo leaves the
     * collections empty.
     */
    void loadCategories() {
        categoryTitles = new HashMap<>();
        subcategories = new HashMap<>();
        categoryIds = new ArrayList<>();
        selectedItems = new HashMap<>();

        findViewById(R.id.tv_label).setVisibility(View.VISIBLE);

        if (!FeatureFlags.isPublisher) {
            ((TextView)findViewById(R.id.tv_label)).setText("No category");
        }

        try {
            AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
            JSONObject jo = new JSONObject(appInfo.categories);

            if (jo.length() != 0) {
                Gson gson = new Gson();
                ArrayList<String> sortedCategoryIds = gson.fromJson(jo.names().toString(), new TypeToken<ArrayList<String>>() {
                }.getType());
                // Keys are compared as integers rather than as strings, so "10" sorts after "9".
                Collections.sort(sortedCategoryIds, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareIds((String) lhs, (String) rhs);
                    }

                    public int compareIds(String lhs, String rhs) {
                        return Integer.valueOf(lhs) > Integer.valueOf(rhs) ? 1 : -1;
                    }
                });
                for (String key : sortedCategoryIds) {
                    JSONObject sub = jo.getJSONObject(key);
                    String title = sub.getString("title");
                    categoryTitles.put(Integer.valueOf(key), title);
                    categoryIds.add(Integer.valueOf(key));
                    // A category whose "subcategory" value is missing or unparseable simply gets
                    // no entry, which the adapter counts as zero children.
                    try {
                        ArrayList<String> slist = gson.fromJson(sub.getString("subcategory"), new TypeToken<ArrayList<String>>() {
                        }.getType());
                        subcategories.put(Integer.valueOf(key), slist);
                    } catch (Exception e) {
                    }
                }

                try {
                    // The starting selection comes from the CATEGORY_SELECTED_ITEM extra, a JSON
                    // object of id to subcategory title; a missing extra parses to null and is
                    // replaced with an empty map.
                    selectedItems = gson.fromJson(getIntent().getStringExtra("CATEGORY_SELECTED_ITEM"), new TypeToken<HashMap<Integer, String>>() {
                    }.getType());

                    if(selectedItems == null) {
                        selectedItems = new HashMap<>();
                    }
                } catch (Exception e) {

                }

                // The label is hidden only once at least one category has been read.
                findViewById(R.id.tv_label).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen between editing and selecting. Entering edit mode stashes the selection,
     * shows the add button, labels the button Save and expands every group. Leaving restores the
     * selection, shows the Edit label and collapses the groups. In single-selection mode, the All
     * Stories group is removed while editing and added back while selecting.
     */
    void updateEditMode() {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.common_bar));
        if (editMode) {
            savedSelection = selectedItems;
            selectedItems = new HashMap<>();
            mBtnAddCategory.setVisibility(View.VISIBLE);

            // On an edit-only screen the Save button stays hidden until a change calls
            // showEditButton.
            if (!isSelectionMode()) {
                mBtnEdit.setVisibility(View.GONE);
            }

            mBtnEdit.setText(getString(R.string.save));
            if (singleSelectionMode) {
                setAllStoriesVisible(false);
            }
            if (adapter != null) adapter.expandAll();

            mTvTitle.setText(R.string.categories);
        } else {
            if (savedSelection != null) {
                selectedItems = savedSelection;
            }
            mBtnAddCategory.setVisibility(View.GONE);
            mBtnEdit.setText(getString(R.string.edit));
            mBtnEdit.setVisibility(View.VISIBLE);
            if (singleSelectionMode) {
                setAllStoriesVisible(true);
            }
            if (adapter != null) adapter.collapseAll();

            // Edit-only screens keep their layout title.
            if (isSelectionMode()) {
                mTvTitle.setText(singleSelectionMode ? "Select a category" : "Select category");
            }
        }

        // Fades the list in only when it is currently visible.
        if (mExpandListView.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mExpandListView, View.ALPHA, 0, 1);

            animator.setDuration(400).start();
        }
    }

    /**
     * Does nothing when no categories are loaded. Showing puts the pseudo-group at position 0.
     * Hiding passes the Integer constant, so List.remove(Object) removes it by value rather than
     * by index.
     */
    void setAllStoriesVisible(boolean visible) {
        if (categoryTitles.isEmpty()) return;
        if (visible) {
            categoryTitles.put(ALL_STORIES_ID, "All Stories");
            categoryIds.add(0, ALL_STORIES_ID);

        } else {
            categoryTitles.remove(ALL_STORIES_ID);
            categoryIds.remove(ALL_STORIES_ID);
        }
    }

    @OnClick({R.id.btn_edit, R.id.btn_add_category, R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_edit:
                // In edit mode the button means Save: it posts the categories and breaks out,
                // leaving editMode unchanged until the request succeeds; otherwise it means Edit
                // and enters edit mode.
                if (editMode) {
                    loadingDialog = LoadingDialog.open(this, false);
                    ApiRepository.getInstance().saveCategories(AppInfo.getId(), categoriesJson(),
                            new ApiCallback<JsonObject>() {
                                @Override
                                public void onSuccess(ResultWrapper<JsonObject> response) {
                                    super.onSuccess(response);
                                    loadingDialog.dismiss();
                                    AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                                    // Stores the same JSON that was just sent, so the next
                                    // loadCategories reads the saved state.
                                    appInfo.categories = categoriesJson();
                                    SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);

                                    CommonUtils.showToast(CategoryActivity.this, "Saved");
                                    // Only select-mode screens drop back to selecting after a
                                    // save; an edit-only screen stays in edit mode.
                                    if (isSelectionMode()) {
                                        editMode = false;
                                        updateEditMode();
                                    }
                                }

                                @Override
                                public void onError(String[] errorCodes, Throwable error) {
                                    super.onError(errorCodes, error);
                                    loadingDialog.dismiss();
                                    ErrorHandler.showError(CategoryActivity.this, errorCodes, error);
                                }
                            });
                    break;
                }
                editMode = true;
                updateEditMode();
                break;
            case R.id.btn_add_category:
                showAddCategoryDialog();
                break;
        }

        // Sent after the switch has run, so pressing Edit is logged with the new "_edit" suffix.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_CATEGORY + (editMode ? "_edit" : "_select"),
                AnalyticsEvents.getViewLabel(view), null, null);
    }

    boolean isSelectionMode() {
        return getIntent().getBooleanExtra("CATEGORY_SELECTION_MODE", false);
    }

    @Override
    public void onBackPressed() {
        // Back while editing on a selection screen returns to selecting; otherwise the result is
        // returned, whether or not edits were saved.
        if (editMode && isSelectionMode()) {
            editMode = false;
            updateEditMode();
        } else {
            returnResult();
        }
    }

    /**
     * Reuses the launching intent as the result data and adds the categories and the selection as
     * JSON strings. When this activity is embedded in a parent activity, the result is set on the
     * parent instead.
     */
    private void returnResult() {
        Intent intent = getIntent();
        intent.putExtra("CATEGORY_ITEMS", categoriesJson());
        intent.putExtra("CATEGORY_SELECTED_ITEM", selectedItemsJson());
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Builds {"id": {"title": ..., "subcategory": [...]}} for every non-negative id and returns
     * "{}" when there are no titles. For example, id 2 "Shoes" with ["Men"] gives
     * {"2":{"title":"Shoes","subcategory":["Men"]}}. Entries follow HashMap key order, not
     * categoryIds.
     */
    String categoriesJson() {
        String json = "{}";
        if (categoryTitles.size() > 0) {
            JsonObject categories = new JsonObject();
            for (Integer key : categoryTitles.keySet()) {
                if (key < 0) continue;
                JsonObject object = new JsonObject();
                object.addProperty("title", categoryTitles.get(key));
                object.add("subcategory", new Gson().toJsonTree(subcategories.get(key), ArrayList.class));
                categories.add(String.valueOf(key), object);
            }
            json = categories.toString();
        }
        return json;
    }

    /**
     * Writes one property per selected id holding its chosen title, for example {3:"Men"} becomes
     * {"3":"Men"}; returns "{}" when nothing is selected.
     */
    String selectedItemsJson() {
        String json = "{}";
        if (selectedItems.size() > 0) {
            JsonObject object = new JsonObject();
            for (Integer key : selectedItems.keySet()) {
                object.addProperty(String.valueOf(key), selectedItems.get(key));
            }
            json = object.toString();
        }
        return json;
    }

    void showAddCategoryDialog() {
        ErrorHandler.showInputDialog(this, "Add new category", new ErrorHandler.InputCallback() {
            @Override
            public void onInput(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // Finds max category id
                    int categoryId = 0;
                    for (Integer key : categoryTitles.keySet()) {
                        // The new id is one more than the largest existing id, counting from 0, so
                        // the first category gets 1 and ids {1, 4} give 5; the pseudo-id -1 never
                        // wins.
                        categoryId = key > categoryId ? key : categoryId;
                    }
                    categoryId = categoryId + 1;

                    // The new category has no subcategories yet and goes to the end of the display
                    // order; nothing is stored until Save succeeds.
                    categoryTitles.put(categoryId, text);
                    categoryIds.add(categoryId);
                    adapter.expandAll();
                    findViewById(R.id.tv_label).setVisibility(View.GONE);

                    showEditButton();
                }
            }
        });
    }

    void showAddSubcategoryDialog(final Integer position) {
        ErrorHandler.showInputDialog(this, "Add new " + adapter.getGroupTitle(position) + " item", new ErrorHandler.InputCallback() {
            @Override
            public void onInput(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // Maps the group position to its category id, then creates that id's list when
                    // the first item is added.
                    int categoryId = categoryIds.get(position);
                    if (subcategories.get(categoryId) == null) {
                        subcategories.put(categoryId, new ArrayList<String>());
                    }

                    subcategories.get(categoryId).add(text);
                    adapter.expandAll();

                    showEditButton();
                }
            }
        });
    }

    void showEditCategoryDialog(final int position) {
        ErrorHandler.showInputDialog(this, "Edit category: " + adapter.getGroupTitle(position), new ErrorHandler.InputCallback() {
            @Override
            public void onInput(String text) {
                if (!TextUtils.isEmpty(text)) {
                    int categoryId = categoryIds.get(position);
                    categoryTitles.put(categoryId, text);
                    adapter.expandAll();

                    showEditButton();
                }
            }
        });
    }

    void showEditSubcategoryDialog(final int groupPosition, final int childPosition) {
        ErrorHandler.showInputDialog(this, "Edit item: " + adapter.getChildTitle(groupPosition, childPosition), new ErrorHandler.InputCallback() {
            @Override
            public void onInput(String text) {
                if (!TextUtils.isEmpty(text)) {
                    int categoryId = categoryIds.get(groupPosition);
                    if (subcategories.get(categoryId) != null) {
                        // Replaces the item in place, so it keeps its position in the list.
                        subcategories.get(categoryId).set(childPosition, text);
                    }
                    adapter.expandAll();

                    showEditButton();
                }
            }
        });
    }

    void showEditButton() {
        // Animates only when the button is hidden, so repeated edits do not replay the fade and
        // slide.
        if (mBtnEdit.getVisibility() != View.VISIBLE) {
            ObjectAnimator animFade = ObjectAnimator.ofFloat(mBtnEdit, View.ALPHA, 0, 1);
            ObjectAnimator animMove = ObjectAnimator.ofFloat(mBtnEdit, View.TRANSLATION_X, 30, 0);

            animFade.setDuration(300).start();
            animMove.setDuration(300).start();
            mBtnEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null title toggles the whole category on or off. A non-null title sets or replaces that
     * category's chosen subcategory, so each category holds at most one pick. In single-selection
     * mode the first pick returns the result at once.
     */
    void selectItem(int categoryId, String title) {
        if (title == null) {
            if (selectedItems.containsKey(categoryId)) {
                selectedItems.remove(categoryId);
            } else {
                selectedItems.put(categoryId, null);
            }
        } else {
            selectedItems.put(categoryId, title);
        }

        if (singleSelectionMode) {
            returnResult();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's collections live: each group is a category id from categoryIds, and its
     * children are that id's subcategory titles.
     */
    public class CategoryListAdapter extends BaseExpandableListAdapter {
        Context context;

        CategoryListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return categoryIds.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return subcategories.get(categoryIds.get(groupPosition)) != null
                    ? subcategories.get(categoryIds.get(groupPosition)).size() : 0;
        }

        public String getGroupTitle(int groupPosition) {
            return categoryTitles.get(categoryIds.get(groupPosition));
        }

        public String getChildTitle(int groupPosition, int childPosition) {
            return subcategories.get(categoryIds.get(groupPosition)) != null
                    ? subcategories.get(categoryIds.get(groupPosition)).get(childPosition) : null;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildTitle(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and are not stable, because groups such as All Stories can
            // be inserted ahead of others.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            final String title = getGroupTitle(groupPosition);
            if (view == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inf.inflate(R.layout.component_category, null);
            }

            final TextView titleView = (TextView) view.findViewById(R.id.tv_category_title);
            View selectedMark = view.findViewById(R.id.checkbox);
            ImageView imgAddButton = (ImageView) view.findViewById(R.id.btn_category_add_subs);
            imgAddButton.setVisibility(View.VISIBLE);
            // The arrow's rotation shows whether the group is expanded; in edit mode the same
            // button shows a plus that adds an item.
            imgAddButton.setRotation(isExpanded ? 0 : 180);

            titleView.setText(title);

            final Integer categoryId = categoryIds.get(groupPosition);
            // The check mark shows for any selection in the category, whether of the whole
            // category or of one subcategory.
            if (selectedItems.containsKey(categoryId)) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.INVISIBLE);
            }

            if (editMode) {
                imgAddButton.setImageResource(R.drawable.button_plus);
            } else {
                imgAddButton.setImageResource(R.drawable.button_back_to_top);
                // In select mode, a group without children gets no expand toggle.
                if (getChildrenCount(groupPosition) == 0) {
                    imgAddButton.setVisibility(View.GONE);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        showEditCategoryDialog(groupPosition);
                    } else {
                        selectItem(categoryId, null);
                    }
                }
            });

            imgAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        showAddSubcategoryDialog(groupPosition);
                    } else {
                        if (isGroupExpanded(groupPosition)) {
                            collapseGroup(groupPosition);
                        } else {
                            expandGroup(groupPosition);
                        }

                    }
                }
            });

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            final String title = getChildTitle(groupPosition, childPosition);
            if (view == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inf.inflate(R.layout.component_category_sub, null);
            }

            TextView titleView = (TextView) view.findViewById(R.id.tv_category_sub_title);
            titleView.setText(title);

            final Integer categoryId = categoryIds.get(groupPosition);
            String selectedTitle = selectedItems.get(categoryId);
            // Compared with the category's chosen title ignoring case; a whole-category selection
            // (null) marks no child.
            if (selectedTitle != null && title.equalsIgnoreCase(selectedTitle)) {
                view.findViewById(R.id.radiobox).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.radiobox).setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        showEditSubcategoryDialog(groupPosition, childPosition);
                    } else {
                        selectItem(categoryId, title);
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle their own clicks through the listener set above, so the list's built-in
            // child selection is turned off.
            return false;
        }

        boolean isGroupExpanded(int groupPosition) {
            return mExpandListView.isGroupExpanded(groupPosition);
        }

        void collapseAll() {
            // Refreshes the group views first, then collapses each group through the guarded
            // helper.
            notifyDataSetChanged();
            for (int i = 0; i < categoryIds.size(); i++) {
                collapseGroup(i);
            }
        }

        void expandAll() {
            // Refreshes the group views first, so new titles and icons show, then expands each
            // group that has children.
            notifyDataSetChanged();
            for (int i = 0; i < categoryIds.size(); i++) {
                expandGroup(i);
            }
        }

        void expandGroup(int groupPosition) {
            // Groups with no children are never expanded or collapsed.
            if (getChildrenCount(groupPosition) > 0) {
                mExpandListView.expandGroup(groupPosition);
            }
        }

        void collapseGroup(int groupPosition) {
            if (getChildrenCount(groupPosition) > 0) {
                mExpandListView.collapseGroup(groupPosition);
            }
        }
    }
}
