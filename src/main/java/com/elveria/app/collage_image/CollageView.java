/*
 * Builds a vertical stack of horizontal rows from image paths each time loadImages runs, so the
 * setters only affect the next load. The cells in a row share its width equally by layout weight,
 * and each gets its picture from ImageLoader.
 */
package com.elveria.app.collage_image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elveria.lib.util.ImageLoader;

import java.util.List;

/**
 * Lays pictures out in rows of photosPerRow cells (the first one alone on top when it is the
 * header). A cell's height is its CollageCellView base size divided by the pictures in its row,
 * halved again for IMAGE_FORM_HALF_HEIGHT; with frames each picture sits in a photoMargin wide frame.
 */
public class CollageView extends LinearLayout {

    public enum ImageForm {
        IMAGE_FORM_SQUARE(1),
        IMAGE_FORM_HALF_HEIGHT(2);

        /**
         * Extra divisor applied to a cell's size: 1 keeps it, 2 halves it.
         */
        final int divisor;

        ImageForm(int divisor) {
            this.divisor = divisor;
        }
    }

    private boolean firstImageAsHeader;
    private ImageForm imageForm = ImageForm.IMAGE_FORM_SQUARE;
    private int frameColor;
    private boolean framesEnabled;
    private int photoMargin;
    private int photosPerRow = 2;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setFirstImageAsHeader(boolean firstImageAsHeader) {
        this.firstImageAsHeader = firstImageAsHeader;
    }

    public void setImageForm(ImageForm imageForm) {
        this.imageForm = imageForm;
    }

    public void setCollageBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public void setFramesEnabled(boolean framesEnabled) {
        this.framesEnabled = framesEnabled;
    }

    public void setPhotoMargin(int photoMargin) {
        this.photoMargin = photoMargin;
    }

    public void setPhotosPerRow(int photosPerRow) {
        this.photosPerRow = photosPerRow;
    }

    public void loadImages(List<String> paths) {
        removeAllViews();
        int start = 0;
        // The header takes the first path alone, and the other rows start from index 1.
        if (firstImageAsHeader && !paths.isEmpty()) {
            addRow(paths.subList(0, 1));
            start = 1;
        }
        // Each row takes photosPerRow paths and the last row takes the remainder. At 2 per row, 5
        // paths give rows of 2, 2 and 1; with a header they give 1, 2 and 2.
        for (int i = start; i < paths.size(); i += photosPerRow) {
            addRow(paths.subList(i, Math.min(i + photosPerRow, paths.size())));
        }
    }

    private void addRow(List<String> rowPaths) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (String path : rowPaths) {
            // A row of 2 half-height cells gets divisor 4, while a lone square header cell gets 1.
            CollageCellView cell = new CollageCellView(getContext(), imageForm, rowPaths.size() * imageForm.divisor);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (framesEnabled) {
                cell.setBackgroundColor(frameColor);
                // The padding lets the frame colour show around the picture on every side.
                cell.setPadding(photoMargin, photoMargin, photoMargin, photoMargin);
            }
            // Width 0 with weight 1 splits the row equally among its cells.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            ImageLoader.load(getContext(), path, cell);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
