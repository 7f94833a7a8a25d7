/*
 * Form for creating a catalog product, or editing one when the launching intent carries the
 * COME_TO_EDIT extra, with name, price, description, a category spinner and a horizontal image
 * strip. The image strip is driven by imagePaths, which is shared with the adapter and ends with a
 * null placeholder; pickImage swaps that placeholder for the chosen path and appends a fresh null.
 * Submitting validates every field, builds a StoryPublisher.Catalog plus media items from the
 * adapter's story items, and finishes with RESULT_OK once publishing succeeds. When the
 * add-category dialog closes, the spinner is rebuilt so new categories show up.
 */
package com.elveria.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.adapter.CreateCatalogAddImageAdapter;
import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.StoryPublisher;
import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.facebook.CallbackManager;

import java.util.ArrayList;

public class CreateCatalogProductActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
    @BindView(R.id.rc_addImage)
    RecyclerView rvAddImage;
    @BindView(R.id.et_price)
    EditText mEtPrice;
    @BindView(R.id.et_catalogDescription)
    EditText mEtCatalogDescription;
    @BindView(R.id.sp_category)
    Spinner mCatalogCategory;
    @BindView(R.id.et_productName)
    EditText mProductName;
    @BindView(R.id.sbCatalog)
    SimpleBarView mSBCatalog;
    @BindView(R.id.sv_catalogContainer)
    ScrollView mContainer;
    @BindView(R.id.tv_imageError)
    TextView mImageError;
    @BindView(R.id.tv_CatError)
    TextView mCatError;
    @BindView(R.id.addCategoryCatalog)
    ImageView mAddCatalogBtn;
    CreateCatalogAddImageAdapter imageAdapter;

    public static int requestCode = 615;
    /**
     * Passed to the adapter in onCreate, so edits here must be followed by adapter notifications.
     * A null entry means no image has been picked at that position.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    MediaPickerHelper mediaPicker;
    SelectedImageLauncher selectedImageHandler;
    CallbackManager callbackManager;
    RecyclerView.SmoothScroller scrollListener;
    LinearLayoutManager layoutManager;
    /**
     * Only whether this extra is present matters; its value is never read.
     */
    public static String editExtraKey = "COME_TO_EDIT";
    Feed feed;
    /**
     * Stays null for a new product and takes feed.id in edit mode; it is handed to the publisher
     * either way.
     */
    String catalogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_catalog_product);
        // Must run before the spinner and other bound views are used below.
        ButterKnife.bind(this);
        //The first spinner entry is a prompt, followed by the categories
        setSpinnerItems(new ArrayList<String>() {{
            add("Please select product category");
            addAll(getCategories());
        }},mCatalogCategory);

        imageAdapter = new CreateCatalogAddImageAdapter(imagePaths,this);
        // A new product starts with just the null placeholder, while edit mode fills fields and
        // images from the passed Feed.
        if(getIntent().getStringExtra(editExtraKey) == null){
            imagePaths.add(null);
        }else{
            populateFromFeed();
        }
        rvAddImage.setAdapter(imageAdapter);
         // Kept in a field because onResume starts the smooth scroll through it.
         layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvAddImage.setLayoutManager(layoutManager);
        callbackManager = CallbackManager.Factory.create();
        // Returning 1 matches LinearSmoothScroller.SNAP_TO_END and only sets the vertical snap
        // preference.
        scrollListener = new LinearSmoothScroller(CreateCatalogProductActivity.this) {
            @Override
            protected int getVerticalSnapPreference() {
                return 1;
            }
        };

        // Each watcher clears the red error tint and hint on its own field as soon as it holds
        // text.
        mEtPrice.addTextChangedListener(new ClearErrorWatcher(mEtPrice));
        mEtCatalogDescription.addTextChangedListener(new ClearErrorWatcher(mEtCatalogDescription));
        mProductName.addTextChangedListener(new ClearErrorWatcher(mProductName));


        mCatalogCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses an exact equals against the prompt, whereas validateForm compares ignoring
                // case.
                if(!mCatalogCategory.getSelectedItem().equals("Please select product category")) {
                    mCatError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




    /**
     * Optional because btn_right may be missing from the layout; the binding wires it only when
     * found.
     */
    @Optional
    @OnClick({R.id.btn_right, R.id.addCategoryCatalog})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // Validation marks every failing field before submission is refused, so the user
                // sees all errors at once.
                if (validateForm())
                submitProduct();
                break;
            case R.id.addCategoryCatalog:
                showAddCategoryDialog();
                break;
        }
    }

    private void populateFromFeed() {
        feed = null;
        if (getIntent() != null) {
            // The Feed is read as a parcelable under CatalogDetailActivity.FEED_EXTRA.
            feed = getIntent().getExtras().getParcelable(CatalogDetailActivity.FEED_EXTRA);
        }
        if (feed != null) {
            if(feed.description != null && !feed.description.isEmpty()) {
                mEtCatalogDescription.setText(feed.description);
            }
            mEtPrice.setText(feed.price);
            mProductName.setText(feed.title);
            imageAdapter.setStoryItems(feed.contentArray);
            // Appends the null placeholder only when the last path is not already null, so there
            // is never more than one at the end.
            if(imagePaths.get(imagePaths.size() - 1) != null) {
                imagePaths.add(null);
            }
            if(feed.ukm_catalog != null){
                // Capitalizes the stored category to match the spinner text, for example "food"
                // becomes "Food" before the adapter position lookup.
                mCatalogCategory.setSelection(((ArrayAdapter) mCatalogCategory.getAdapter()).getPosition(feed.ukm_catalog.substring(0,1).toUpperCase() + feed.ukm_catalog.substring(1)));
            }
            catalogId = feed.id;
        }

    }

    /**
     * Checks every touchable EditText inside the scroll container rather than named fields. Empty
     * ones are tinted red with an explanatory hint, and filled ones are reset. The loop never
     * stops early, so each field's state is refreshed.
     */
    private boolean validateForm() {
        boolean result = true;
        for(View view: mContainer.getTouchables()) {
            if(view instanceof EditText) {
                EditText editText = (EditText) view;
                if(editText.getText().toString().isEmpty()) {
                    result = false;
                    editText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    editText.setHint("This field can't be empty");

                } else {
                    editText.getBackground().mutate().clearColorFilter();
                    editText.setHint("");
                }
            }
        }
        // The prompt entry at position 0 counts as no category chosen.
        if(mCatalogCategory.getSelectedItem().toString().equalsIgnoreCase("Please select product category")){
            result = false;
            mCatError.setVisibility(View.VISIBLE);
        }else{
            mCatError.setVisibility(View.GONE);
        }



        // A null first path means the list holds only the placeholder, so no image has been
        // picked.
        if(imagePaths.get(0) == null){
            mImageError.setVisibility(View.VISIBLE);
            result = false;
        }else {
            mImageError.setVisibility(View.GONE);
        }

        return result;
    }

    public ArrayList<String> getCategories() {

        return ErrorHandler.getCatalogCategories();
    }

    private void showAddCategoryDialog() {

        AddCategoryCatalog dialog = new AddCategoryCatalog();
        Bundle bundle = new Bundle();
        // The dialog receives the current category list under "CATALOG_CATEGORY".
        bundle.putStringArrayList("CATALOG_CATEGORY",getCategories());
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(),"ADD_CATEGORY_DIALOG");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls to the last slot each time the screen resumes; for example, with two images plus
        // the placeholder, the target position is 2.
        scrollListener.setTargetPosition(imagePaths.size() - 1);
        layoutManager.startSmoothScroll(scrollListener);
    }

    private void submitProduct() {
        StoryPublisher.Catalog catalog = new StoryPublisher.Catalog();
        catalog.name = mProductName.getText().toString();
        // The first story item is the cover. Its id is always sent, but its path is sent only when
        // it is local, not starting with "http".
        catalog.coverId = imageAdapter.getStoryItems().get(0).id;
        if (!imageAdapter.getStoryItems().get(0).imagePath.startsWith("http")){
            catalog.coverPath = imageAdapter.getStoryItems().get(0).imagePath;
        }
        ArrayList<StoryPublisher.MediaItem> array = new ArrayList<>();
        // Only IMAGE items become media items; each keeps its id, path and meta as the caption.
        for (PostStoryItem item: imageAdapter.getStoryItems()) {
            if (item.type == PostStoryItem.TYPE.IMAGE){
                StoryPublisher.MediaItem itemMedia = new StoryPublisher.MediaItem();
                itemMedia.imageId = item.id;
                itemMedia.imagePath = item.imagePath;
                itemMedia.caption = item.meta;
                array.add(itemMedia);
            }
        }
        //Hand the catalog id, the product data and its images to the publisher
        StoryPublisher publisher = new StoryPublisher(this,
                catalogId,
                catalog, array, null, null, "", null,
                null, null, false,
                false, false, false,
                false,mCatalogCategory.getSelectedItem().toString().toLowerCase(),mEtPrice.getText().toString(),mEtCatalogDescription.getText().toString());
        // The Facebook CallbackManager created in onCreate is shared with the publisher.
        publisher.setCallbackManager(callbackManager);
        // Success returns RESULT_OK to the caller and closes the form. onFailed does nothing, so
        // the user stays on the filled form.
        publisher.start(new StoryPublisher.PublishListener() {
            @Override
            public void onFinished() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * Clears an error only when text becomes non-empty. Emptying a field again does not re-mark
     * it; only validateForm does that.
     */
    public class ClearErrorWatcher implements TextWatcher{
        private EditText editText;

        public ClearErrorWatcher(EditText editText){
            this.editText = editText;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(charSequence.length() > 0) {
                editText.getBackground().mutate().clearColorFilter();
                editText.setHint("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The same layout is used for closed and dropdown items. Selection is reset to position 0, the
     * prompt, whenever the list is rebuilt.
     */
    public void setSpinnerItems(ArrayList<String> values, Spinner spinner){
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, R.layout.filter_spinner, values);
        adapter.setDropDownViewResource(R.layout.filter_spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    /**
     * Picking is two-stage: MediaPickerHelper returns a Uri, then SelectedImageLauncher turns it
     * into an image path. Both receive their results through onActivityResult, with 10000 as the
     * picker's request code.
     */
    public void pickImage() {
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onImageSelected(Uri uri) {
                selectedImageHandler = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
                    @Override
                    public void onImageSelected(String imagePath) {
                        // Worked example: [a, null] becomes [a], then [a, b], then [a, b, null],
                        // and position size-2 = 1 is reported as the inserted item b.
                        imagePaths.remove(imagePaths.size() - 1);
                        imagePaths.add(imagePath);
                        imagePaths.add(null);
                        imageAdapter.notifyItemInserted(imagePaths.size() - 2);
                        // The new path is also added to the adapter's story items, which is what
                        // submitProduct reads. This item has no id yet.
                        if(getIntent() != null){
                            PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
                            item.imagePath = imagePath;
                            imageAdapter.getStoryItems().add(item);
                        }
                        if(imagePaths.get(0) != null){
                            mImageError.setVisibility(View.GONE);
                        }
                    }
                });
                selectedImageHandler.launch(CreateCatalogProductActivity.this, uri);
            }
        });

        mediaPicker.startFromActivity(this, 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to whichever helpers exist; each helper decides from the request code
        // whether it applies.
        if (mediaPicker != null) {
            mediaPicker.handleResult(requestCode, resultCode, data);
        }
        if (selectedImageHandler != null) {
            selectedImageHandler.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Rebuilding the list picks up any category added in the dialog, and the selection falls
        // back to the prompt.
        setSpinnerItems(new ArrayList<String>() {{

            add("Please select product category");
            addAll(getCategories());
        }}, mCatalogCategory);
    }
}
