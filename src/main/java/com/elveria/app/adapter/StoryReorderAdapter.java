/*
 * Renders a strip of story thumbnails, one cell per Feed, each 65dp wide and as tall as the list.
 * Every cell reuses the item_story_reorder layout with its drag, exclusive and divider views
 * hidden. bindStory fills the cell from the feed's first content item, showing an HTML-formatted
 * cover title and the content image loaded through ImageLoader.
 */
package com.elveria.app.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.ImageLoader;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;

public class StoryReorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Feed> feeds = new ArrayList<>();
    Context context;

    /**
     * A non-null list is kept by reference, not copied, so the caller's later changes appear after
     * a notify; null leaves the empty list in place.
     */
    public StoryReorderAdapter(Context context, ArrayList<Feed> templates) {
        this.context = context;
        if (templates != null) {
            feeds = templates;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_reorder, parent, false);
        StoryViewHolder storyViewHolder = new StoryViewHolder(view);
        // dpToPx converts for the screen density, so at density 2.0 the width is 130px; the result
        // is cast to an int.
        storyViewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(65.0F, context), LinearLayout.LayoutParams.MATCH_PARENT));
        return storyViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof StoryViewHolder) {
            ((StoryViewHolder) viewHolder).bindStory(position);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        StoryViewHolder(View view) {
            super(view);
            // Hiding these once per holder is enough because bindStory never makes them visible
            // again.
            view.findViewById(R.id.ll_drag_select).setVisibility(View.GONE);
            view.findViewById(R.id.ll_exclusive).setVisibility(View.GONE);
            view.findViewById(R.id.v_exclusive_divider).setVisibility(View.GONE);
            int padding = (int) CommonUtils.dpToPx(6.0F, context);
            view.findViewById(R.id.ll_title).setPadding(padding, padding, padding, padding);
        }

        void bindStory(int pos) {
            Feed feed = feeds.get(pos);

            ImageView ivContent = itemView.findViewById(R.id.iv_content);
            TextView tvCoverTitle = itemView.findViewById(R.id.tv_cover_label);
            tvCoverTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

            // Shows only the first content item of each feed, so every feed needs at least one.
            PostStoryItem postStoryItem = feed.contentArray.get(0);

            // When coverTitle is null, the text is cleared, so a recycled cell does not show
            // the previous feed's title.
            if (postStoryItem.coverTitle != null) {
                // Turns newlines into <br/> because HTML parsing treats a plain line break as a
                // space; a two-line title keeps its break this way.
                String modTxt = postStoryItem.coverTitle.replace("\n", "<br/>");
                // The fromHtml overload that takes flags exists from API 24 (N); older devices use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvCoverTitle.setText(Html.fromHtml(modTxt, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvCoverTitle.setText(Html.fromHtml(modTxt));
                }
            } else {
                tvCoverTitle.setText("");
            }

            // Passes the item's icon width and height to ImageLoader together with the image path.
            ImageLoader.loadImageInto(context, postStoryItem.imagePath, postStoryItem.ico_width, postStoryItem.ico_height, ivContent);
        }

    }
}
