/*
 * Lets the user type a keyword, pick a category filter and run a search, or rerun a search from a
 * stored history list. It runs in two modes, told apart by a marker extra keyed by the result
 * screen's class name. When opened from the result screen it returns the keyword and category as
 * its result; otherwise it starts the result screen itself and then closes. Each search is added
 * to a history list kept as JSON in shared preferences, which is read back when the screen opens
 * and can be cleared with the delete button.
 */
package com.elveria.app.feature.catalog;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CatalogSearchActivity extends AppCompatActivity {

    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.btn_search_close)
    View mBtnSearchClose;

    @BindView(R.id.ll_search)
    View mLLSearchHistory;
    @BindView(R.id.lv_search_history)
    ListView mLvSearchHistory;

    @BindView(R.id.sp_category)
    Spinner mSpinnerCategory;

    /**
     * The category sent with a search; null means no filter, which is what spinner position 0
     * stands for.
     */
    String selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFromResultScreen()){
            // Called before the layout is set so that, when coming from the result screen, the
            // opening transition uses the stay animation.
            overridePendingTransition(R.anim.stay,R.anim.stay);
        }
        setContentView(R.layout.activity_catalog_search);
        ButterKnife.bind(this);

        // INVISIBLE rather than GONE keeps the button's space, so the field does not shift when
        // the button appears.
        mBtnSearchClose.setVisibility(View.INVISIBLE);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toggles the clear button only when the text crosses between empty and non-empty,
                // so further typing leaves it alone.
                if (!s.toString().isEmpty() && mBtnSearchClose.getVisibility()!=View.VISIBLE){
                    mBtnSearchClose.setVisibility(View.VISIBLE);
                }else if (s.toString().isEmpty() && mBtnSearchClose.getVisibility()==View.VISIBLE){
                    mBtnSearchClose.setVisibility(View.INVISIBLE);
                }
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field runs no search, but returning true still consumes the editor
                // action.
                if (!TextUtils.isEmpty(v.getText()))
                    search(v.getText().toString());
                return true;
            }
        });

        selectedCategory =getIntent().getStringExtra("CATALOG_SEARCH_CATEGORY");
        String keyword =getIntent().getStringExtra("CATALOG_SEARCH_KEYWORD");
        // Either extra may be missing; a null keyword leaves the field empty, and the cursor is
        // then placed at the end of whatever text is there.
        mEtSearch.setText(keyword);
        mEtSearch.setSelection(mEtSearch.getText().length());

        final ArrayList<String> catalogNames =getCategories();
        final ArrayAdapter adapter =new ArrayAdapter(this,R.layout.filter_spinner,catalogNames);
        mSpinnerCategory.setAdapter(adapter);
        mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 is the added All products entry, so it clears the filter; any other
                // position sends that category's name.
                selectedCategory =pos==0?null:mSpinnerCategory.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects the incoming category by case-insensitive name; if none matches, the spinner
        // stays on its default entry.
        if (selectedCategory!=null){
            for (int index=0;index<catalogNames.size();index++){
                if (selectedCategory.equalsIgnoreCase(catalogNames.get(index))){
                    mSpinnerCategory.setSelection(index);
                    break;
                }
            }
        }
        showSearchHistory();
    }

    public ArrayList<String> getCategories(){
        ArrayList<String> catalogs =ErrorHandler.getCatalogCategories();
        // Put at index 0 so that spinner position 0 means no category.
        catalogs.add(0,"All products");
        return catalogs;
    }

    boolean isFromResultScreen(){
        // Only the presence of the extra matters; search stores an empty string under this key
        // after it launches the result screen.
        return getIntent().getStringExtra(CatalogSearchResultActivity.class.getName())!=null;
    }

    void search(String keyword){
        // Reuses this activity's own intent, so the extras it arrived with, including the marker,
        // travel on with the keyword and category.
        Intent intent =getIntent();
        intent.putExtra("CATALOG_SEARCH_KEYWORD",keyword);
        intent.putExtra("CATALOG_SEARCH_CATEGORY",selectedCategory);
        if (isFromResultScreen()){
            setResult(RESULT_OK,intent);
        }else{
            // Switching the intent's class turns it into a launch of the result screen that
            // carries the same extras.
            intent.setClass(this,CatalogSearchResultActivity.class);
            startActivity(intent);
            // Added only after the launch, so it marks this activity's own intent, and
            // onBackPressed below then applies the stay transition as this screen closes.
            getIntent().putExtra(CatalogSearchResultActivity.class.getName(),"");
        }
        // History is saved in both modes before the screen closes through onBackPressed.
        saveSearchHistory(keyword);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super, so the stay transition replaces the default closing animation when
        // the marker is set.
        if (isFromResultScreen()){
            overridePendingTransition(R.anim.stay,R.anim.stay);
        }
    }

    @OnClick({R.id.btn_search_close, R.id.btn_back, R.id.btn_delete})
    @Optional
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_search_close:
                mEtSearch.setText(null);
                break;
            case R.id.btn_delete:
                clearSearchHistory();
                // Clears the stored history, then fades the history panel to transparent over 300
                // ms.
                ObjectAnimator oa = ObjectAnimator.ofFloat(mLLSearchHistory, View.ALPHA, 1f, 0f).setDuration(300);
                oa.start();
                break;
        }
    }

    void showSearchHistory(){
        final ArrayList<String> searchList =getSearchHistory();
        final ArrayAdapter arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_list_item_1,searchList);
        mLvSearchHistory.setAdapter(arrayAdapter);
        mLvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> on, View view, int position, long id) {
                // Tapping an entry runs the same search as typing it in, and that search saves it
                // to history again.
                search(searchList.get(position));
            }
        });
        // Hidden when there is no stored history.
        mLLSearchHistory.setVisibility(searchList.isEmpty()?View.GONE:View.VISIBLE);
    }

    private ArrayList<String> getSearchHistory(){
        String list = SharedPrefs.getInstance().getString("SEARCH_HISTORY_LIST", null);
        ArrayList<String> searchList = new ArrayList<>();
        // Null or empty stored text means no history; a parse failure is swallowed and also yields
        // an empty list.
        if (!TextUtils.isEmpty(list)){
            try{
                searchList = new Gson().fromJson(list, new TypeToken<ArrayList<String>>() {}.getType());
            }catch (Exception ex){
                // GSON issue
            }
        }
        return searchList;
    }

    private void saveSearchHistory(String query){
        ArrayList<String> saved = getSearchHistory();
        // Duplicate queries are skipped, and new ones are appended to the end of the list.
        if (!saved.contains(query)){
            saved.add(query);
        }
        String list = new Gson().toJson(saved, new TypeToken<ArrayList<String>>() {}.getType());
        SharedPrefs.getInstance().putString("SEARCH_HISTORY_LIST", list);
    }

    public static void clearSearchHistory(){
        String list = null;
        // Storing null is what getSearchHistory treats as no history.
        SharedPrefs.getInstance().putString("SEARCH_HISTORY_LIST", list);
    }
}
