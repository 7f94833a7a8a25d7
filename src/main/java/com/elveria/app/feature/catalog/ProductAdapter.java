/*
 * Feeds a RecyclerView with product cards built from Feed items, each showing an image, a title
 * and a formatted price. The adapter owns its list: setItems replaces it with a copy and addItems
 * appends to it, and both refresh the whole list. An optional item width, set before views are
 * created, fixes each card's width and makes the image as tall as the card is wide. Tapping a card
 * opens CatalogDetailActivity for that feed, started for a result from the hosting activity.
 */
package com.elveria.app.feature.catalog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.CatalogDetailActivity;
import com.elveria.app.CreateCatalogProductActivity;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Feed> items = new ArrayList<>();
    /**
     * Zero means no fixed width, so cards and images keep the sizes from their layout.
     */
    private int itemWidth = 0;

    ProductAdapter(ArrayList<Feed> items) {
        if (items != null)
            this.items = new ArrayList<>(items);
    }

    /**
     * A null list is ignored and the current items stay; a non-null list is copied, so later
     * changes to the caller's list do not reach the adapter.
     */
    public void setItems(ArrayList<Feed> items) {
        if (items != null) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }
    }

    public void addItems(ArrayList<Feed> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Only views created after this call pick up the width; holders that already exist keep their
     * sizes even though notifyDataSetChanged rebinds them.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        if (itemWidth != 0)
            v.getLayoutParams().width = itemWidth;
        return new ProductHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductHolder)
            ((ProductHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.iv_image)
        ImageView mIvImage;

        ProductHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Makes the image as tall as the card is wide, so with a fixed width the image is
            // square.
            if (itemWidth != 0) {
                mIvImage.getLayoutParams().height = itemWidth;
            }
        }

        /**
         * Holders are reused, so every call sets the image, title, price and click listener afresh
         * for the given feed.
         */
        void bind(final Feed feed) {
            // With non-empty content and no image path, the placeholder image is shown.
            if (feed.contentArray != null && !feed.contentArray.isEmpty()) {
                boolean imageLoaded = false;
                // show the first item that has an image
                for (PostStoryItem item : feed.contentArray) {
                    if (!TextUtils.isEmpty(item.imagePath)) {
                        ImageLoader.load(itemView.getContext(), (Object) item.imagePath, mIvImage);
                        imageLoaded = true;
                        break;
                    }
                }
                if (!imageLoaded)
                    ImageLoader.load(itemView.getContext(), Integer.valueOf(R.drawable.img_filter_none), mIvImage);
            } else {
                ImageLoader.load(itemView.getContext(), Integer.valueOf(R.drawable.img_filter_none), mIvImage);
            }

            mTvTitle.setText(!TextUtils.isEmpty(feed.title) ? feed.title : "Unknown");

            // An empty price shows "n/a"; a decimal one is rounded to whole rupiah.
            String price = TextUtils.isEmpty(feed.price) ? "n/a" : CommonUtils.formatCurrency(Math.round(Double.valueOf(feed.price)), "IDR");
            mTvPrice.setText(price);

            // Clicks pass the feed to CatalogDetailActivity as a parcelable extra; the holder's
            // context must be an Activity for the cast, and the result returns to it under
            // CreateCatalogProductActivity's request code.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), CatalogDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(CatalogDetailActivity.FEED_EXTRA, feed);
                    intent.putExtras(bundle);
                    ((Activity) itemView.getContext()).startActivityForResult(intent, CreateCatalogProductActivity.requestCode);
                }
            });

            // The activated flag marks a view that has already faded in, so reused views are not
            // animated again on each rebind.
            if (!itemView.isActivated()) {
                ObjectAnimator.ofFloat(itemView, View.ALPHA, 0, 1f).setDuration(300).start();
                itemView.setActivated(true);
            }
        }
    }
}
