/*
 * Shows an image the caller passed as a content Uri, lets the user crop and filter it, and returns
 * the final file path. onCreate resolves the Uri to a file path and has the presenter copy it into
 * a new story file and show it. It then sets up crop and filter launchers whose callbacks update
 * the tracked paths and redisplay the image. The crop and filter buttons start those screens,
 * whose results come back through onActivityResult and are passed on to both launchers. The
 * confirm button returns resultPath under "image_result".
 */
package com.elveria.app.feature.story_maker.selected_image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.app.feature.story_maker.crop.CropLauncher;
import com.elveria.app.feature.story_maker.filter.PhotoFilterLauncher;
import com.elveria.lib.util.FileUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SelectedImageActivity extends AppCompatActivity implements SelectedImageContract.View2 {

    @BindView(R.id.iv_selected)
    ImageView mIvSelected;

    SelectedImageContract.Presenter presenter;

    CropLauncher cropHelper;
    PhotoFilterLauncher filterHelper;

    /**
     * resultPath is the image handed back on confirm: selectedPath at start, then each crop or
     * filter output as its callback fires, so crop followed by filter returns the filter file.
     */
    String selectedPath, cropPath, filterPath, resultPath;
    String originalPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        ButterKnife.bind(this);
        // The presenter gets the view in its constructor, so the copy below can call showImage
        // before onResume attaches the view.
        presenter = new SelectedImagePresenter(this);

        // The launching intent's data Uri becomes a filesystem path; crop works on the copy made
        // next, while filter falls back to this path when nothing has been cropped.
        originalPath = FileUtils.getPath(this, getIntent().getData());
        // A new story file ending in "_selected.jpg" receives the copy and is the starting result.
        selectedPath = StoryMakerUtil.createStoryFilePath(this, "_selected.jpg");
        resultPath = selectedPath;
        // copy
        presenter.copyFile(originalPath, selectedPath);

        // crop
        cropHelper = new CropLauncher(new CropLauncher.CropCallback() {
            @Override
            public void onCropped(String path) {
                // Recording the crop path makes a later filter start from the cropped image
                // instead of the original.
                cropPath = path;
                resultPath = path;
                showImage(path);
            }
        });

        // filter
        filterHelper = new PhotoFilterLauncher(new PhotoFilterLauncher.ResultListener() {
            @Override
            public void onResult(String path) {
                resultPath = path;
                showImage(path);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is attached only while the activity is in the foreground, and it is detached
        // before the superclass pause runs.
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @OnClick({R.id.btn_crop, R.id.btn_filter, R.id.btn_right})
    public void click(View view) {
        if (view.getId() == R.id.btn_crop) {
            String cropTarget = StoryMakerUtil.createStoryFilePath(this, "_crop.jpg");
            // Crop reads the copied selection, not an earlier crop or filter output, so a second
            // crop starts again from the copy.
            cropHelper.launch(this, selectedPath, cropTarget);

        } else if (view.getId() == R.id.btn_filter) {
            // The filter uses the finished crop, and otherwise the untouched original rather than
            // the copy.
            String sourcePath = cropPath != null? cropPath : originalPath;

            // Each filter run gets a new output path, and its result replaces resultPath through
            // the listener set up in onCreate.
            filterPath = StoryMakerUtil.createStoryFilePath(this, "_filter.jpg");
            filterHelper.start(this, sourcePath, filterPath);

        } else if (view.getId() == R.id.btn_right) {
            Intent intent = new Intent();
            // The caller reads this extra through SelectedImageLauncher.handleResult; with no crop
            // or filter done, it is the copied file.
            intent.putExtra("image_result", resultPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both launchers in turn, before the superclass handling.
        cropHelper.onActivityResult(requestCode, resultCode, data);
        filterHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setState(boolean isLoading, boolean isError) {
    }

    @Override
    public void showImage(String path) {
        // Both Glide caches are bypassed so the file is decoded again on every call instead of
        // coming from an earlier cached load of the same path.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.skipMemoryCache(true);
        com.bumptech.glide.Glide.with(this).load(path).apply(options).into(mIvSelected);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
