/*
 * A dialog that lists the catalog categories passed in through the "CATALOG_CATEGORY" argument and
 * lets the user add or delete one. Each change re-reads the ukm_catalog JSON string from the
 * AppInfo kept in SharedPrefs. It rebuilds that string as an object of numeric-string keys, each
 * holding a "title", and sends it with ApiRepository.saveUkmCatalog. Only on a success callback is
 * the new JSON written back to AppInfo and the visible list changed, so a failed request leaves
 * both as they were. The catalogJson and catalogMap fields are shared between the rebuilding step
 * and those asynchronous callbacks. When the dialog is dismissed, the hosting activity is told if
 * it listens for dismissals.
 */
package com.elveria.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.adapter.AddCatalogCategoryAdapter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CategoryDeleteListener lets the adapter report a delete tap as a row position
 * through onDelete.
 */
public class AddCategoryCatalog extends DialogFragment implements AddCatalogCategoryAdapter.CategoryDeleteListener {

    @BindView(R.id.f_category_list) RecyclerView listView;
    @BindView(R.id.et_AddCat) EditText mEt_AddCat;
    @BindView(R.id.btn_Add) Button mBtn_AddCat;

    /**
     * This is the same list object read from the arguments and given to the adapter, so
     * appendCategory and the delete callback change it in place and then notify the adapter.
     */
    ArrayList<String> categories;
    AddCatalogCategoryAdapter adapter;
    LoadingDialog progressDialog;
    /**
     * Maps a numeric catalog key to its title. It is filled from the stored catalog on each add or
     * delete and then serialized, with negative keys skipped.
     */
    HashMap<Integer, String> catalogMap = new HashMap<>();
    /**
     * Holds the JSON last sent to the server. The success callbacks copy this field into AppInfo,
     * so it has to be assigned before saveUkmCatalog is called.
     */
    String catalogJson = "{}";
    RecyclerView.SmoothScroller smoothScroller;
    LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_category_catalog, container, false);
        ButterKnife.bind(this, view);

        // The fragment has to be created with this argument set, since the list is used unchecked
        // when the adapter is built.
        categories = getArguments().getStringArrayList("CATALOG_CATEGORY");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(view);

        adapter = new AddCatalogCategoryAdapter(categories, this,getActivity());
        listView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        // The returned value equals LinearSmoothScroller.SNAP_TO_END, so the target row ends up
        // aligned with the bottom of the list.
        smoothScroller = new LinearSmoothScroller(view.getContext()) {
            @Override protected int getVerticalSnapPreference() { return LinearLayoutManager.VERTICAL; }
        };
    }

    /**
     * Runs only from the add success callback. The title is lowercased to match what was saved in
     * the JSON. The text has to be read before the field is cleared, and the scroll target is the
     * new last index, size minus one.
     */
    private void appendCategory() {
        categories.add(mEt_AddCat.getText().toString().toLowerCase());
        adapter.notifyDataSetChanged();
        mEt_AddCat.setText("");
        smoothScroller.setTargetPosition(categories.size()-1);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Passing the dismissal on lets an activity that implements OnDismissListener react when this
     * dialog closes.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
        }
    }

    /** The titles handed in are capitalised, so the input is compared ignoring case. */
    private boolean isListed(String title) {
        for (String category : categories) {
            if (category.equalsIgnoreCase(title)) return true;
        }
        return false;
    }

    /**
     * An empty input does nothing; an input already in the list, compared ignoring case, only
     * shows a toast.
     */
    @OnClick(R.id.btn_Add) void addCategory() {
        // An add proceeds only for non-empty text that is not already listed.
        if(!TextUtils.isEmpty(mEt_AddCat.getText()) && !isListed(mEt_AddCat.getText().toString())) {
            // The loading dialog opens before any parsing. The JSON catch and both callbacks each
            // dismiss it.
            progressDialog = LoadingDialog.open(getContext(), false);

            String new_cat = mEt_AddCat.getText().toString().toLowerCase();
            AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);

            try {
                // A ukm_catalog that is not a JSON object throws here and goes to the catch below,
                // so no request is sent.
                JSONObject storedCatalog = new JSONObject(appInfo.ukm_catalog);

                if(storedCatalog.length() != 0){

                    // names() returns the keys as a JSON array, which Gson turns into a list of
                    // strings so they can be sorted.
                    ArrayList<String> keys = new Gson().fromJson(storedCatalog.names().toString(), new TypeToken<ArrayList<String>>() {}.getType());
                    // catalog keys are numeric strings
                    Collections.sort(keys, new Comparator() {
                        @Override public int compare(Object o1, Object o2) {
                            // Sorting by number puts "10" after "9". Plain string order would
                            // place it between "1" and "2" and break the position-to-key mapping
                            // that onDelete relies on.
                            return compareNumeric((String)o1, (String)o2);
                        }
                        public int compareNumeric(String str1, String str2) {
                            int num1 = Integer.valueOf(str1);
                            int num2 = Integer.valueOf(str2);
                            if (num1 > num2) return 1;
                            return -1;
                        }
                    });

                    for(String k : keys){
                        JSONObject obj = storedCatalog.getJSONObject(k);
                        String title = obj.getString("title");
                        catalogMap.put(Integer.valueOf(k), title);
                    }
                }

                JsonObject jsonObject = new JsonObject();
                // HashMap iteration order is not fixed, but the JSON object is looked up by key,
                // so the order of properties does not matter.
                for(Integer k : catalogMap.keySet()){
                    if(k < 0) continue;
                    JsonObject category = new JsonObject();
                    category.addProperty("title", catalogMap.get(k));
                    jsonObject.add(String.valueOf(k), category);
                }
                JsonObject newCategory = new JsonObject();
                newCategory.addProperty("title", new_cat);
                // The new key follows the highest one, so a gap left by a deletion (keys 0 and 2)
                // gives "3" and overwrites nothing.
                jsonObject.add(String.valueOf(catalogMap.isEmpty() ? 0 : Collections.max(catalogMap.keySet()) + 1), newCategory);
                catalogJson = jsonObject.toString();

                ApiRepository.getInstance().saveUkmCatalog(AppInfo.getId(), catalogJson, new ApiCallback<JsonObject>() {
                    @Override public void onSuccess(ResultWrapper<JsonObject> result) {
                        super.onSuccess(result);
                        progressDialog.dismiss();
                        // A fresh AppInfo is read and only ukm_catalog is replaced, so the other
                        // stored fields are written back unchanged.
                        AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                        appInfo.ukm_catalog = catalogJson;
                        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
                        appendCategory();
                    }

                    @Override public void onError(String[] errors, Throwable e) {
                        super.onError(errors, e);
                        progressDialog.dismiss();
                        // On error nothing is stored and the list is unchanged, so the same add
                        // can be tried again.
                        ErrorHandler.showError(getActivity(), errors, e);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed stored catalog only closes the loading dialog; no request is made.
                progressDialog.dismiss();
            }
        }else if(isListed(mEt_AddCat.getText().toString())) {
            // Null is possible when no add has opened a loading dialog yet.
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(getContext(), "Category already exist", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * id is the list position; the list follows the catalog keys in ascending order, so the key
     * to remove is the id-th of the sorted keys.
     */
    @Override public void onDelete(int id) {
        AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
        try {
            JSONObject storedCatalog = new JSONObject(appInfo.ukm_catalog);
            // An empty stored catalog makes a delete do nothing, with no request and no list
            // change.
            if(storedCatalog.length() != 0){
                ArrayList<String> keys = new Gson().fromJson(storedCatalog.names().toString(), new TypeToken<ArrayList<String>>() {}.getType());
                Collections.sort(keys, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        return compareNumeric((String)o1, (String)o2);
                    }
                    public int compareNumeric(String str1, String str2) {
                        int num1 = Integer.valueOf(str1);
                        int num2 = Integer.valueOf(str2);
                        if (num1 > num2) return 1;
                        return -1;
                    }
                });
                for(String k : keys){
                    JSONObject obj = storedCatalog.getJSONObject(k);
                    String title = obj.getString("title");
                    catalogMap.put(Integer.valueOf(k), title);
                }
                // Surviving keys keep their numbers and leave a gap.
                catalogMap.remove(Integer.valueOf(keys.get(id)));
                JsonObject jsonObject = new JsonObject();

                for(Integer k : catalogMap.keySet()){
                    if(k < 0)continue;
                    JsonObject category = new JsonObject();
                    category.addProperty("title", catalogMap.get(k));
                    jsonObject.add(String.valueOf(k), category);
                }
                catalogJson = jsonObject.toString();
                // The loading dialog opens only once the JSON is built, so a parsing failure above
                // never leaves it open.
                progressDialog = LoadingDialog.open(getContext(), false);
                ApiRepository.getInstance().saveUkmCatalog(AppInfo.getId(), catalogJson, new ApiCallback<JsonObject>() {
                    @Override public void onSuccess(ResultWrapper<JsonObject> result) {
                        super.onSuccess(result);
                        progressDialog.dismiss();
                        AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                        appInfo.ukm_catalog = catalogJson;
                        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
                        // remove(int) removes by position here, not by value. notifyItemRemoved
                        // then animates just that row instead of redrawing the whole list.
                        categories.remove(id);
                        adapter.notifyItemRemoved(id);
                    }

                    @Override public void onError(String[] errors, Throwable e) {
                        super.onError(errors, e);
                        progressDialog.dismiss();
                        ErrorHandler.showError(getActivity(), errors, e);
                    }
                });
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
}
