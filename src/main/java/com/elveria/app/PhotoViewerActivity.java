/*
 * Shows one image in a zoomable view, loaded from the "path" extra. Tapping the image shows or
 * hides the close button, and the close button ends the activity.
 */
package com.elveria.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.view.ZoomableImageView;

public class PhotoViewerActivity extends AppCompatActivity {
    View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_viewer);

        ZoomableImageView ziv = (ZoomableImageView) findViewById(R.id.ziv);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap flips the close button between visible and gone, leaving the image uncovered
        // when it is gone.
        ziv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButton.getVisibility() == View.VISIBLE) {
                    closeButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        String url = getIntent().getStringExtra("path");
        // Shows the transparent color until the image arrives.
        ImageLoader.loadWithPlaceholder(this, url, ziv, R.color.transparent);
    }
}
