/*
 * Shows story rows in a RecyclerView, either as a single-column list (layoutMode 1) or as a
 * two-column grid (any other value). The adapter keeps its own copy of the feed list, and setFeeds
 * replaces it as a whole. Column width is worked out once on attach and is used at bind time to
 * size each cover to its image's aspect ratio. Each bound row also shows a category, an optional
 * date, a sponsored or exclusive label and a video marker, and a tap reports the row position to
 * the OnItemClickListener.
 */
package com.elveria.app.feature.story;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Pixel width of one column, set in onAttachedToRecyclerView. It stays 0 until then, which
     * sends every cover to the fixed fallback height.
     */
    int itemWidth;
    boolean loadingMore = false;
    ArrayList<Feed> feeds;
    OnItemClickListener clickListener;

    int layoutMode;
    int[] screenSize;

    public StoriesGridAdapter(OnItemClickListener clickListener, int layoutMode) {
        feeds = new ArrayList<>();
        this.clickListener = clickListener;
        this.layoutMode = layoutMode;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show until setFeeds runs again. A null argument makes addAll throw.
     */
    public void setFeeds(ArrayList<Feed> feeds) {
        this.feeds.clear();
        this.feeds.addAll(feeds);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Width is the screen width minus a 24dp gap. With a 1080 px screen and a 72 px gap, list
        // rows get 1008 px and grid columns get (1080 - 72) / 2 = 504 px.
        screenSize = CommonUtils.getScreenSize(recyclerView.getContext());
        int gap = (int) CommonUtils.dpToPx(24.0F, recyclerView.getContext());
        if (layoutMode == 1) {
            itemWidth = screenSize[0] - gap;
        } else {
            itemWidth = (screenSize[0] - gap) / 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The grid layout is inflated first and swapped for the list layout in list mode, so the
        // holder always binds the same set of ids.
        View view = inflater.inflate(R.layout.item_stories_grid, parent, false);
        if (layoutMode == 1) {
            view = inflater.inflate(R.layout.item_stories_list, parent, false);
        }
        return new ItemVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder iholder, int position) {
        ItemVH holder = (ItemVH) iholder;
        Feed feed = feeds.get(position);
        // Every feed must carry at least one content item, and an empty contentArray throws here.
        // The first item supplies the cover size and the image paths.
        PostStoryItem item = feed.contentArray.get(0);

        if (feed.title != null) {
            // Html.fromHtml folds plain newlines into spaces, so they become <br/> tags to keep
            // the line breaks. API 24 and up uses the overload that takes a flag.
            String title = feed.title.replace("\n", "<br/>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvTitle.setText(Html.fromHtml(title));
            }
        }

        // Cover height keeps the image's aspect ratio at the column width. For example, ico_height
        // 300, ico_width 400 and itemWidth 504 give 0.75 * 504 = 378 px. A zero width skips the
        // division.
        int itemHeight = item.ico_width == 0 ? 0 : (int) ((float) item.ico_height / item.ico_width * itemWidth);
        // A zero result falls back to 120dp. It can come from a zero width, a zero height, or an
        // adapter not yet attached.
        if (itemHeight == 0) {
            itemHeight = (int) CommonUtils.dpToPx(120.0F, holder.itemView.getContext());
        }
        holder.ivCover.getLayoutParams().height = itemHeight;

        // Good or excellent connection quality loads imagePath, and any other quality loads
        // ico_picture instead.
        if (ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.GOOD
                || ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.EXCELLENT) {
            ImageLoader.load(holder.ivCover.getContext(), (Object) item.imagePath, holder.ivCover);
        } else {
            ImageLoader.load(holder.ivCover.getContext(), (Object) item.ico_picture, holder.ivCover);
        }

        // set category info
        String categoryName = StoryDataManager.getInstance().getStoryCategory(feed.category);
        // Rows whose category has no name hide the label. Recycled rows need the explicit VISIBLE
        // in the other branch.
        if (TextUtils.isEmpty(categoryName)) {
            holder.tvCategory.setVisibility(View.GONE);
        } else {
            holder.tvCategory.setVisibility(View.VISIBLE);
            holder.tvCategory.setText(categoryName);
        }

        // set date info
        Date date = CommonUtils.fromUnixSeconds(feed.created_at);
        if (AppInfo.getInstance().show_cover_date) {
            // SimpleDateFormat built this way uses the device's default locale for month names.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String dateStr = sdf.format(date);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(dateStr);
        } else {
            holder.tvDate.setVisibility(View.GONE);
        }

        // Set Exclusive Text
        if (!TextUtils.isEmpty(feed.sponsored) && !feed.sponsored.equals("{}")) {
            holder.tvExclusive.setVisibility(View.VISIBLE);
            holder.tvExclusive.setTextColor(ContextCompat.getColor(holder.tvExclusive.getContext(),
                    R.color.temp_sponsor));

            holder.tvExclusive.setText("Sponsored");
        } else if (ErrorHandler.isExclusive(feed)) {
            holder.tvExclusive.setVisibility(View.VISIBLE);
            holder.tvExclusive.setTextColor(ContextCompat.getColor(holder.tvExclusive.getContext(),
                    R.color.yellow_cfaa02));
            holder.tvExclusive.setText("Exclusive");
        } else {
            holder.tvExclusive.setVisibility(View.GONE);
        }

        // Set Video Icon
        if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
            holder.ivVideo.setVisibility(View.GONE);
        } else {
            holder.ivVideo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set.
        if (feeds == null) return 0;
        return feeds.size();
    }

    /**
     * Holds one row's views, bound by ButterKnife from the annotated ids, and forwards taps to the
     * adapter's listener.
     */
    public class ItemVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        public TextView tvTitle;
        @BindView(R.id.iv_cover)
        public ImageView ivCover;
        @BindView(R.id.tv_category)
        public TextView tvCategory;
        @BindView(R.id.tv_date)
        public TextView tvDate;
        @BindView(R.id.tv_exclusive)
        public TextView tvExclusive;
        @BindView(R.id.iv_is_video)
        public View ivVideo;

        public ItemVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition is passed on as it is, so a tap during a pending
                        // layout can report RecyclerView.NO_POSITION (-1).
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Callback for row taps. It receives the adapter position of the tapped row.
     */
    interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
