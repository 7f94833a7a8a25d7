/*
 * Produces new bitmaps from a view or from another bitmap: a full-size ARGB_8888 drawing of a
 * view, a copy fitted to the screen width, and a cheap blur made by shrinking and then filtering
 * back up. The methods share no state and can be called in any order.
 */
package com.elveria.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmaps from views, scaled to the screen or blurred.
 */
public class ViewCapture {

    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales a bitmap wider than the screen down to the screen width, keeping its proportions.
     */
    public static Bitmap resizeForScreen(Context context, Bitmap bitmap) {
        int screenWidth = CommonUtils.getScreenSize(context)[0];
        // Returns the same bitmap, not a copy, when the screen width is unknown or the bitmap
        // already fits.
        if (screenWidth <= 0 || bitmap.getWidth() <= screenWidth) return bitmap;
        // The height keeps the ratio. For example, 2160x1080 on a 1080-wide screen gives
        // 1080*1080/2160 = 540. The max(1) keeps very flat images from reaching zero.
        int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
    }

    /**
     * A blurred copy: the bitmap is shrunk to an eighth and filtered back up to its size.
     */
    public static Bitmap fastBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 100x20 bitmap shrinks to 12x2. The max(1) keeps sides shorter than 8 pixels from
        // becoming zero, which createScaledBitmap rejects.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
