/*
 * Lets the user crop an image file to a fixed 9:16, 3:4 or 1:1 ratio, or to a free-form ratio, and
 * returns the path of the saved JPEG. The source and destination paths arrive as intent extras.
 * The ratio buttons reconfigure the CropImageView and recolour themselves through
 * highlightAspectButton. The confirm button saves the cropped bitmap asynchronously and finishes
 * with RESULT_OK only after the save callback reports a non-null path.
 */
package com.elveria.app.feature.story_maker.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.util.ImageUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class CropActivity extends AppCompatActivity {
    /**
     * Cropper widget that holds the loaded source image; every ratio change and the final
     * getCroppedImage call go through it.
     */
    @BindView(R.id.iv_crop)
    CropImageView mIvCrop;

    @BindView(R.id.btn_9_16)
    TextView mBtn_9_16;

    @BindView(R.id.btn_3_4)
    TextView mBtn_3_4;

    @BindView(R.id.btn_1_1)
    TextView mBtn_1_1;

    @BindView(R.id.btn_free)
    TextView mBtn_Free;

    /**
     * Path of the image to crop, read from the "image_source" extra.
     */
    String sourcePath;
    /**
     * Destination path handed to ImageUtils.saveBitmap, read from the "image_result" extra.
     */
    String resultPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_1);

        // Must run after setContentView so the annotated fields and click handlers can find their
        // views in the inflated layout.
        ButterKnife.bind(this);

        sourcePath = getIntent().getStringExtra("image_source");
        resultPath = getIntent().getStringExtra("image_result");

        Uri sourceUri = Uri.fromFile(new File(sourcePath));

        // The image is decoded off the main thread, so the cropper may still be empty for a moment
        // after onCreate returns.
        mIvCrop.setImageUriAsync(sourceUri);

        // The screen opens with Free marked as the selected mode; no fixed ratio is set here.
        highlightAspectButton(R.id.btn_free);
    }

    /**
     * Resets all four ratio buttons to the normal colour, then colours only the button matching
     * id, so exactly one stays highlighted; an unknown id leaves all four normal.
     */
    private void highlightAspectButton(int id) {
        int normalColor = ContextCompat.getColor(this, R.color.black_333333);
        int selectedColor = ContextCompat.getColor(this, R.color.green_88CAA7);

        mBtn_9_16.setTextColor(normalColor);
        mBtn_3_4.setTextColor(normalColor);
        mBtn_1_1.setTextColor(normalColor);
        mBtn_Free.setTextColor(normalColor);

        switch (id) {
            case R.id.btn_9_16:
                mBtn_9_16.setTextColor(selectedColor);
                break;
            case R.id.btn_3_4:
                mBtn_3_4.setTextColor(selectedColor);
                break;
            case R.id.btn_1_1:
                mBtn_1_1.setTextColor(selectedColor);
                break;
            case R.id.btn_free:
                mBtn_Free.setTextColor(selectedColor);
                break;
        }
    }

    /**
     * Locks the crop window to the chosen ratio, e.g. 9:16 keeps 16 units of height for every 9 of
     * width; Free clears the ratio and unlocks it.
     */
    @OnClick({R.id.btn_9_16, R.id.btn_3_4, R.id.btn_1_1, R.id.btn_free})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_9_16:
                mIvCrop.setAspectRatio(9, 16);
                mIvCrop.setFixedAspectRatio(true);
                break;
            case R.id.btn_3_4:
                mIvCrop.setAspectRatio(3, 4);
                mIvCrop.setFixedAspectRatio(true);
                break;
            case R.id.btn_1_1:
                mIvCrop.setAspectRatio(1, 1);
                mIvCrop.setFixedAspectRatio(true);
                break;
            case R.id.btn_free:
                mIvCrop.clearAspectRatio();
                mIvCrop.setFixedAspectRatio(false);
                break;
        }

        highlightAspectButton(v.getId());
    }

    @OnClick({R.id.btn_cancel, R.id.btn_right})
    @Optional
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel finishes through back navigation, so no result is set and the caller gets
                // RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.btn_right:
                final LoadingDialog loadingDialog = LoadingDialog.open(CropActivity.this, false);
                // The crop is taken synchronously here; only the JPEG write at quality 100 is
                // asynchronous.
                Bitmap bmp = mIvCrop.getCroppedImage();

                ImageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bmp, resultPath, new ImageUtils.OnImageSavedListener() {
                    @Override
                    public void onSaved(String path) {
                        // A null path means the save failed: the dialog is dismissed but the
                        // activity stays open so the user can retry.
                        if (path != null) {
                            Intent intent = new Intent();
                            intent.putExtra("image_result", path);

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        loadingDialog.dismiss();
                    }
                });
                break;
        }
        // Runs for both buttons, and for confirm it is sent right after the save is started,
        // before onSaved has reported.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.CROP_SCREEN, AnalyticsEvents.getViewLabel(v), null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.CROP_SCREEN);
    }
}
