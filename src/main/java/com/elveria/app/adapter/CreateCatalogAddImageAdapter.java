/*
 * Drives a grid of product images for the catalog editor. Its rows come from imagePaths, where a
 * null entry draws an "add image" tile and any other entry draws a thumbnail with a delete icon.
 * Story items can be loaded through setStoryItems, and the delete handler then removes the same
 * index from both lists. getStoryItems returns those items, or builds them from the non-null
 * paths. Tapping a thumbnail opens PhotoViewerActivity, and tapping the add tile asks the hosting
 * CreateCatalogProductActivity to pick an image.
 */
package com.elveria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.CreateCatalogProductActivity;
import com.elveria.app.PhotoViewerActivity;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ImageLoader;

import java.util.ArrayList;

public class CreateCatalogAddImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null path maps to TYPE_ADD and any other path maps to TYPE_IMAGE.
     */
    private final int TYPE_ADD = 0, TYPE_IMAGE = 1;
    private Context context;
    private ArrayList<PostStoryItem> storyItems;

    /**
     * Keeps the given list, drops its first element, then appends each remaining item's imagePath
     * to imagePaths. For example, three items leave two stored and add two paths. Since deletes
     * remove the same index from both lists, they stay aligned only if imagePaths was empty before
     * this call.
     */
    public void setStoryItems(ArrayList<PostStoryItem> storyItems) {
        this.storyItems = storyItems;

        // remove the first story item
        storyItems.remove(0);

        // fill up the image paths also
        for (PostStoryItem item : storyItems) {
            imagePaths.add(item.imagePath);
        }
    }

    /**
     * Returns the stored story items when setStoryItems has run. Otherwise it builds a new IMAGE
     * item for each non-null path and skips the add-tile placeholders.
     */
    public ArrayList<PostStoryItem> getStoryItems() {
       ArrayList<PostStoryItem> storyItemList;
        if (storyItems != null) {
            storyItemList = storyItems;
        } else {
           storyItemList = new ArrayList<>();
            for (String path : imagePaths) {
                if (path != null) {
                    PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
                    item.imagePath = path;
                    storyItemList.add(item);
                }
            }
        }

        return storyItemList;
    }

    public CreateCatalogAddImageAdapter(ArrayList<String> paths, Context context) {
        this.imagePaths = paths;
        this.context = context;
    }

    /**
     * Backing list for every row, where null entries are add-tile placeholders. If it is null,
     * getItemCount reports zero rows.
     */
    private ArrayList<String> imagePaths;

    /**
     * Returns null for any other view type, though getItemViewType yields only these two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder postViewHolder = null;
        if (viewType == TYPE_ADD) {
            LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
            View view = layoutInflater.inflate(R.layout.item_catalog_add_image, parent, false);
            postViewHolder = new AddImageViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
            View view = layoutInflater.inflate(R.layout.item_catalog_image, parent, false);
            postViewHolder = new CatalogImageViewHolder(view);

        }
        return postViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only image rows need binding, because the add tile's click handler is set once when its
        // holder is created.
        if (holder instanceof CatalogImageViewHolder) {

            String path = imagePaths.get(position);

            final CatalogImageViewHolder obj = (CatalogImageViewHolder) holder;
            ImageLoader.load(context, (Object) path, obj.catalogImage);
        } else if (holder instanceof AddImageViewHolder) {
            AddImageViewHolder vh = (AddImageViewHolder) holder;
        }

    }

    /**
     * For example, paths [null, a, b] give the types ADD, IMAGE, IMAGE.
     */
    @Override
    public int getItemViewType(int position) {

        String movie = imagePaths.get(position);
        if (movie != null) {
            return TYPE_IMAGE;
        } else {
            return TYPE_ADD;
        }

    }

    @Override
    public int getItemCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }


    public  class CatalogImageViewHolder  extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_image_catalog)
        ImageView catalogImage;

        @BindView(R.id.deleteBtn)
        ImageView mDeleteButton;

        CatalogImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from imagePaths and, if loaded, from storyItems at the
                    // same position before the removal is notified. This keeps the two lists
                    // index-aligned.
                    imagePaths.remove(getAdapterPosition());
                    if (storyItems != null) {
                        storyItems.remove(getAdapterPosition());
                    }
                    CreateCatalogAddImageAdapter.this.notifyItemRemoved(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's path is passed to the viewer under the "path" extra.
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    intent.putExtra("path",imagePaths.get(getAdapterPosition()));

                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The context must be a CreateCatalogProductActivity, because a tap casts it to call
     * pickImage, and any other context throws ClassCastException.
     */
    public class AddImageViewHolder extends RecyclerView.ViewHolder{

        AddImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CreateCatalogProductActivity)context).pickImage();

                }
            });
        }
    }


}
