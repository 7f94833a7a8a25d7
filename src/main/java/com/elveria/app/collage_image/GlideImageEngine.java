/*
 * Implements Matisse's ImageEngine by handing every load to Glide. Thumbnails, including GIF
 * thumbnails, are decoded as bitmaps into a square of resizeX by resizeX, center-cropped, with the
 * caller's placeholder and a 300 ms cross-fade. Full images load at high priority into resizeX by
 * resizeY. GIFs are decoded as animated GIFs, which matches supportAnimatedGif returning true.
 */
package com.elveria.app.collage_image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(new RequestOptions()
                .placeholder(placeholder)
                .override(resizeX, resizeX)
                .centerCrop())
            .transition(new BitmapTransitionOptions().crossFade(300))
            .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap means a GIF thumbnail shows a single still frame instead of animating in the
        // picker grid.
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(new RequestOptions()
                .placeholder(placeholder)
                .override(resizeX, resizeX)
                .centerCrop())
            .transition(new BitmapTransitionOptions().crossFade(300))
            .into(imageView);
    }

    @Override
    public void loadImage(
        Context context, int resizeX, int resizeY,
        ImageView imageView, Uri uri
    ) {
        // Without asBitmap, Glide yields a Drawable, so the cross-fade has to be a
        // DrawableTransitionOptions rather than the bitmap variant used for thumbnails.
        Glide.with(context)
            .load(uri)
            .apply(new RequestOptions()
                .priority(Priority.HIGH)
                .override(resizeX, resizeY)
                .centerCrop())
            .transition(new DrawableTransitionOptions().crossFade(300))
            .into(imageView);
    }

    @Override
    public void loadGifImage(
        Context context, int resizeX, int resizeY,
        ImageView imageView, Uri uri
    ) {
        // asGif keeps the animation; no transition is set here, so the GIF appears without a
        // cross-fade.
        Glide.with(context)
            .asGif()
            .load(uri)
            .apply(new RequestOptions()
                .priority(Priority.HIGH)
                .override(resizeX, resizeY)
                .centerCrop())
            .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning true tells Matisse that animated GIFs can be shown, and loadGifImage handles
        // them with asGif.
        return true;
    }
}
