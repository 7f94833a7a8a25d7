/*
 * Lays out the image paths from the "image_collage" extra in a CollageView with white frames and
 * 7-pixel margins. The photos per row are chosen from the image count. Tapping the right button
 * renders the wrapper layout to a bitmap, saves it as a JPEG at quality 100 under a new story file
 * path, and returns that file's Uri with RESULT_OK. The launching intent must carry the extra,
 * because its size is read immediately.
 */
package com.elveria.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import billions.subs.mager.R;

import com.elveria.app.collage_image.CollageView;
import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateCollageActivity extends AppCompatActivity {
    CollageView collageView;
    List<String> imagePaths;
    LinearLayout wrapperLayout;
    View rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_collage);

        collageView = (CollageView) findViewById(R.id.collageView);
        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
        rightButton = findViewById(R.id.btn_right);

        collageView.setFirstImageAsHeader(false);
        collageView.setImageForm(CollageView.ImageForm.IMAGE_FORM_HALF_HEIGHT);
        collageView.setCollageBackgroundColor(Color.WHITE);
        collageView.setFrameColor(Color.WHITE);
        collageView.setFramesEnabled(true);
        collageView.setPhotoMargin(7);

        // The empty list is replaced at once by the extra, and the size checks below then run on
        // that list.
        imagePaths = new ArrayList<>();
        imagePaths = getIntent().getStringArrayListExtra("image_collage");
        // Images per row depend on how evenly the count divides
        if (imagePaths.size() % 2 == 0) {
            collageView.setPhotosPerRow(2);
        } else if (imagePaths.size() % 3 == 0 || imagePaths.size() % 3 == 1) {
            collageView.setPhotosPerRow(3);
        } else {
            collageView.setPhotosPerRow(2);
        }

        collageView.loadImages(imagePaths);

        collageView.requestLayout();

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is dismissed only in onSaved, after the file is written.
                final LoadingDialog loading = LoadingDialog.open(CreateCollageActivity.this, false);
                String path = StoryMakerUtil.createStoryFilePath(CreateCollageActivity.this, "_collage.jpg");
                ImageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, captureView(wrapperLayout), path, new ImageUtils.OnImageSavedListener() {
                    @Override
                    public void onSaved(String path) {
                        loading.dismiss();
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(new File(path)));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Draws the view into a bitmap of its current size, so the view must already be laid out.
     * Bitmap.createBitmap rejects zero width or height. The view is laid out again at its
     * layout-param size before drawing.
     */
    public static Bitmap captureView(View targetView) {
        Bitmap bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        targetView.layout(0, 0, targetView.getLayoutParams().width, targetView.getLayoutParams().height);
        targetView.draw(canvas);
        return bitmap;
    }
}
