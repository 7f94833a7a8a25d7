/*
 * Loads images by URL as Glide bitmaps and picks an ImageView scale type from each bitmap's shape.
 * Portrait images 1.4 to just under 2.5 times taller than wide are cropped to fill, and everything
 * else fits centered. loadBitmap passes the bitmap and scale type to a callback. loadImageInto
 * applies them to the view itself and, for fit-centered images, sets a blurred copy as the view's
 * background.
 */
package com.elveria.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elveria.lib.util.ViewCapture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class ImageLoader {

    public static void loadBitmap(Context context, String url, final BitmapCallback callback) {

        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // The ratio stays 0 for landscape and square images, so they always fit.
                        // For example, 1080×1920 gives about 1.78 and is cropped, while 1000×3000
                        // gives 3.0 and fits.
                        float ratio = 0;
                        if(resource.getWidth()<resource.getHeight()){
                            ratio= (float) resource.getHeight() / resource.getWidth();
                        }

                        ImageView.ScaleType scaleType ;
                        if(ratio >=1.4 && ratio <2.5) scaleType= ImageView.ScaleType.CENTER_CROP;
                        else scaleType= ImageView.ScaleType.FIT_CENTER;

                        callback.onBitmapReady(resource,scaleType);
                    }

                });


    }

    /**
     * The default method does nothing, so subclasses override only what they need.
     */
    public static abstract class BitmapCallback{
        public void onBitmapReady(Bitmap bitmap, ImageView.ScaleType scaleType){ }
    }

    public static void loadImageInto(Context context, String url, int width, int height, final ImageView imageView) {

        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>(720,720) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        float ratio = 0;
                        if(resource.getWidth()<resource.getHeight()){
                            ratio= (float) resource.getHeight() / resource.getWidth();
                        }

                        ImageView.ScaleType scaleType ;
                        if(ratio >=1.4 && ratio <2.5) scaleType= ImageView.ScaleType.CENTER_CROP;
                        else
                        {
                            scaleType= ImageView.ScaleType.FIT_CENTER;

                            // The blurred copy fills the empty bands that FIT_CENTER leaves around
                            // the image. A cropped image fills the view and gets no blurred
                            // background.
                            Bitmap blurredBitmap = ViewCapture.fastBlur(resource);
                            Drawable drawable = new BitmapDrawable(blurredBitmap);
                            imageView.setBackground(drawable);
                        }

                        imageView.setScaleType(scaleType);
                        imageView.setImageBitmap(resource);
                    }

                });

    }
}
