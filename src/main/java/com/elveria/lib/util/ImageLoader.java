/*
 * Wraps Glide in three load styles. Every call starts from Glide.with(context), so each request
 * follows that context's lifecycle.
 */
package com.elveria.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide helpers for loading a path, URL or resource into an ImageView.
 */
public class ImageLoader {

    public static void load(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).into(imageView);
    }

    /**
     * Shows the placeholder resource while loading and when the load fails.
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        // The same resource serves as placeholder and error image, so a failed or null URL leaves
        // the placeholder showing.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * Loads as a bitmap kept in the disk cache, so a frame decoded from a video is decoded once.
     */
    public static void loadCachedBitmap(Context context, String url, ImageView imageView) {
        // asBitmap decodes to a still bitmap, and DiskCacheStrategy.ALL caches both the source
        // data and the decoded result.
        Glide.with(context).asBitmap().load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
