/*
 * Shows story covers in a RecyclerView and reads its items from the shared StoryDataManager
 * instead of holding a list: the search results while StoryModes.isSearchMode is set, the feed
 * list otherwise. onCreateViewHolder inflates a cover and wires its click to the registered
 * listener. onBindViewHolder shrinks the cover by StoryBrowserFragment.heightScale when that is
 * below 1, then lets the holder fill it. getItemCount reports each count to an optional listener,
 * and the holder's bind resets every view a branch may change before setting the title, image,
 * category line and one badge chosen from the feed's kind.
 */
package com.elveria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.fragment.StoryBrowserFragment;
import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.ImageLoader;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StoryBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both listeners are optional; each is checked for null before use, so either may be set at
     * any time or never.
     */
    OnCoverClickListener itemClickListener;
    OnCountChangedListener countChangedListener;
    Context context;
    /**
     * Pixel width of the screen, read once at construction and used as the base width of a scaled
     * cover.
     */
    int screenWidth;

    public StoryBrowserAdapter(Context context) {
        this.context = context;
        screenWidth = CommonUtils.getScreenSize(context)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // There is only one cover layout, so viewType is not consulted.
        final View resView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_cover_list, parent, false);
        final StoryBrowserItem item = new StoryBrowserItem(resView);
        // The cover starts by filling its parent; onBindViewHolder overwrites the width when the
        // fragment scale is below 1.
        item.mCoverLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        item.mCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, so a reused
                // holder reports its current item; it can be RecyclerView.NO_POSITION if the item
                // was just removed.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, item.getAdapterPosition());
            }
        });

        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoryBrowserItem) {
            StoryBrowserItem item = (StoryBrowserItem) holder;
            // With heightScale 0.8 and a 1080 px screen, the cover width becomes 864 px. At 1 or
            // more, the layout's own sizes are kept and scaleChildren is skipped.
            if (StoryBrowserFragment.heightScale < 1) {
                item.mCoverLayout.getLayoutParams().width = (int) (screenWidth * StoryBrowserFragment.heightScale);
                item.mCoverLayout.requestLayout();

                // Every value scaleChildren writes comes from a fixed dp base times the scale, not
                // from the current size, so scaling a reused holder again on each bind does not
                // compound.
                scaleChildren(item.mCoverLayout);
            }
            // bind runs after scaling, so its own padding for the exclusive and sponsored badges
            // replaces the scaled padding that scaleChildren set on ll_exclusive.
            item.bind(position);

        }
    }

    @Override
    public int getItemCount() {
        int count;
        // Uses the same flag and lists as bind, so the count matches the list that positions are
        // taken from.
        if (StoryModes.isSearchMode) {
            count = StoryDataManager.getInstance().mStorySearch.size();
        } else {
            count = StoryDataManager.getInstance().mStoryFeeds.size();
        }

        // The listener is told the count on every call, whether or not the size changed.
        if (countChangedListener != null)
            countChangedListener.onCountChanged(count);

        return count;
    }


    public void setOnItemClickListener(OnCoverClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        countChangedListener = listener;
    }

    // Scales sizes, margins, paddings and text sizes of the cover's views by the fragment's height scale
    public void scaleChildren(ViewGroup group) {
        // Walks the view tree depth first. Containers are recursed into, and among them only
        // ll_title gets new margins; leaf views are matched by id.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                scaleChildren((ViewGroup) child);
                if (child.getId() == R.id.ll_title) {
                    // Before scaling, the margins are 80 dp at the bottom and 16 dp left and
                    // right. The casts below require ll_title's parent to be a FrameLayout.
                    int bottomMargin = (int) (CommonUtils.dpToPx(80.0F, context) * StoryBrowserFragment.heightScale);
                    int horizontalMargin = (int) (CommonUtils.dpToPx(16.0F, context) * StoryBrowserFragment.heightScale);

                    ((FrameLayout.LayoutParams) child.getLayoutParams()).bottomMargin = bottomMargin;
                    ((FrameLayout.LayoutParams) child.getLayoutParams()).leftMargin = horizontalMargin;
                    ((FrameLayout.LayoutParams) child.getLayoutParams()).rightMargin = horizontalMargin;
                }

            } else {
                // Cases ending in break get width and height written after the switch. Cases
                // ending in continue change only text size, margin or padding and leave the layout
                // size alone.
                int width = 0;
                int height = 0;
                switch (child.getId()) {
                    case R.id.iv_exclusive:
                        // Example: if dpToPx(10) gives 30 px and dpToPx(5) gives 15 px with
                        // heightScale 0.5, the star becomes 15 by 15 px with a 7 px right margin,
                        // since 7.5 is truncated.
                        width = (int) (CommonUtils.dpToPx(10.0F, context) * StoryBrowserFragment.heightScale);
                        height = width;
                        int rightMargin = (int) (CommonUtils.dpToPx(5.0F, context) * StoryBrowserFragment.heightScale);
                        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).rightMargin = rightMargin;
                        break;
                    case R.id.btn_read_more:
                        width = (int) (CommonUtils.dpToPx(18.0F, context) * StoryBrowserFragment.heightScale);
                        height = width;
                        int bottomMargin = (int) (CommonUtils.dpToPx(18.0F, context) * StoryBrowserFragment.heightScale);
                        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin = bottomMargin;
                        break;
                    // Text sizes are set in sp: 24 sp at scale 1, so a scale of 0.75 gives 18 sp.
                    case R.id.tv_cover_label:
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 * StoryBrowserFragment.heightScale);
                        // This bottomMargin is the variable declared in the btn_read_more case;
                        // all cases of a Java switch share one scope, so it is only reassigned
                        // here.
                        bottomMargin = (int) (CommonUtils.dpToPx(10.0F, context) * StoryBrowserFragment.heightScale);
                        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin = bottomMargin;
                        continue;
                    case R.id.v_exclusive_divider:
                        // The divider's unscaled size is 83 by 3 dp, with a 10 dp bottom margin.
                        width = (int) (CommonUtils.dpToPx(83.0F, context) * StoryBrowserFragment.heightScale);
                        height = (int) (CommonUtils.dpToPx(3.0F, context) * StoryBrowserFragment.heightScale);
                        bottomMargin = (int) (CommonUtils.dpToPx(10.0F, context) * StoryBrowserFragment.heightScale);
                        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin = bottomMargin;
                        break;
                    case R.id.tv_exclusive:
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * StoryBrowserFragment.heightScale);
                        continue;
                    case R.id.tv_category:
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 * StoryBrowserFragment.heightScale);
                        continue;
                    case R.id.ll_exclusive:
                        int vPadding = (int) (CommonUtils.dpToPx(6.0F, context) * StoryBrowserFragment.heightScale);
                        int hPadding = (int) (CommonUtils.dpToPx(17.0F, context) * StoryBrowserFragment.heightScale);
                        // Left padding is 10 dp, right 17 dp, and top and bottom 6 dp, all scaled.
                        child.setPadding((int) (CommonUtils.dpToPx(10.0F, context) * StoryBrowserFragment.heightScale),
                                vPadding, hPadding, vPadding);
                        continue;
                    // Any other leaf keeps its size; without this continue, the zero defaults
                    // would be written as its width and height.
                    default:
                        continue;
                }
                child.getLayoutParams().width = width;
                child.getLayoutParams().height = height;
            }
        }
    }


    /**
     * Receives the clicked cover view and that cover's adapter position.
     */
    public interface OnCoverClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * Receives the item count each time getItemCount runs.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int size);
    }

    /**
     * Holder for one cover. It keeps the item view's context for strings, colors and image
     * loading.
     */
    public class StoryBrowserItem extends RecyclerView.ViewHolder {

        Context context;

        @BindView(R.id.cover_layout)
        ViewGroup mCoverLayout;

        @BindView(R.id.iv_content)
        ImageView mIvContent;

        @BindView(R.id.layout_gradation)
        View mLlGradation;

        @BindView(R.id.btn_read_more)
        ImageView mBtnReadMore;

        @BindView(R.id.iv_exclusive)
        ImageView mIvExclusive;

        @BindView(R.id.tv_exclusive)
        TextView mTvExclusive;

        @BindView(R.id.tv_cover_label)
        TextView mTvCoverLabel;

        @BindView(R.id.tv_category)
        TextView mTvCategory;

        @BindView(R.id.v_exclusive_divider)
        View mExclusiveDiv;

        @BindView(R.id.ll_exclusive)
        View mExclusiveBG;

        StoryBrowserItem(View view) {
            super(view);
            // ButterKnife fills the @BindView fields here, so nothing may touch them before this
            // call.
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        /**
         * Lets callers trigger the cover's click handler, and through it itemClickListener,
         * without a touch.
         */
        public void performCoverClick() {
            mCoverLayout.performClick();
        }

        /**
         * position must be valid for the list chosen by StoryModes.isSearchMode, otherwise get
         * throws.
         */
        void bind(final int position) {
            Feed feed;
            if (StoryModes.isSearchMode)
                feed = StoryDataManager.getInstance().mStorySearch.get(position);
            else
                feed = StoryDataManager.getInstance().mStoryFeeds.get(position);

            // Holders are reused, so every property that any branch below changes is first put
            // back to its default. Otherwise a lock icon, a hidden badge or a coloured border from
            // an earlier feed would stay visible.
            mTvExclusive.setVisibility(View.VISIBLE);
            mTvExclusive.setTextColor(Color.WHITE);

            mIvExclusive.setVisibility(View.VISIBLE);
            mIvExclusive.setColorFilter(null);

            mExclusiveDiv.setVisibility(View.VISIBLE);
            mExclusiveBG.setBackground(null);

            mLlGradation.setVisibility(View.VISIBLE);
            mBtnReadMore.setImageResource(R.drawable.ic_story_read_more);
            mBtnReadMore.setEnabled(true);
            mBtnReadMore.setColorFilter(null);

            // Only the first content item supplies the cover's title and image; contentArray must
            // hold at least one item or get(0) throws.
            PostStoryItem storyItem = feed.contentArray.get(0);

            // Cleared first so that a feed without coverTitle shows no text left over from an
            // earlier feed.
            mTvCoverLabel.setText(null);

            if (storyItem.coverTitle != null) {
                // Newlines become <br/> because HTML parsing treats plain line breaks as spaces.
                final String covertText = storyItem.coverTitle.replace("\n", "<br/>");
                // API 24 added the overload that takes flags; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    mTvCoverLabel.setText(Html.fromHtml(covertText, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    mTvCoverLabel.setText(Html.fromHtml(covertText));
                }
            }

            // The previous bitmap is removed before the new load starts.
            mIvContent.setImageBitmap(null);
            // Full-size image only on a good or excellent connection, the small picture otherwise
            if (ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.GOOD
                    || ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.EXCELLENT)
                ImageLoader.loadImageInto(context, storyItem.imagePath, storyItem.ico_width, storyItem.ico_height, mIvContent);
            else
                ImageLoader.loadImageInto(context, storyItem.ico_picture, storyItem.ico_width, storyItem.ico_height, mIvContent);

            if (feed.category != null || feed.created_at > 0) {
                // The line starts empty, gains a category name, a separator and a date as the
                // settings allow, and is set once at the end.
                String text = "";

                if (!TextUtils.isEmpty(feed.category)) {
                    // Any parsing failure, such as malformed JSON or a missing title, is
                    // swallowed. text then keeps whatever was appended before the failure, and the
                    // date may still follow.
                    try {
                        AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                        JsonObject categs = new Gson().fromJson(appInfo.categories, JsonObject.class);
                        String categID;
                        String categName;
                        // feed.category is a JSON object whose first entry maps a category id to a
                        // name, or to null when the name must come from AppInfo.categories. For
                        // example, {"7": null} with categories {"7": {"title": "Sports"}} yields
                        // Sports; entries after the first are ignored.
                        JsonObject categ = new Gson().fromJson(feed.category, JsonObject.class);


                        Set<Map.Entry<String, JsonElement>> entrySet = categ.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
                        if (iterator.hasNext()) {
                            Map.Entry<String, JsonElement> entry = iterator.next();
                            categID = entry.getKey();
                            // The category name is looked up in the app's category list by its id
                            if (entry.getValue().isJsonNull())
                                categName = categs.getAsJsonObject(categID).get("title").getAsString();
                            else
                                categName = entry.getValue().getAsString();
                        } else {
                            // An empty category object gives no name, but the separator below can
                            // still be appended.
                            categName = null;
                        }

                        if (!TextUtils.isEmpty(categName) && AppInfo.getInstance().show_cover_category)
                            text += categName;

                        // Whether the separator is added depends only on the two flags, not on
                        // whether a name was added.
                        if (AppInfo.getInstance().show_cover_category && AppInfo.getInstance().show_cover_date)
                            text += "  |  ";
                    } catch (Exception ignored) {
                    }
                }

                // created_at is read as Unix seconds and formatted as day, short month name and
                // four-digit year in the default locale.
                if (AppInfo.getInstance().show_cover_date) {
                    Date date = CommonUtils.fromUnixSeconds(feed.created_at);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    text += sdf.format(date);
                }

                mTvCategory.setText(text);
            }

            // Badge kinds are tried in the order exclusive, video, poll, sponsored, plain, and the
            // first that applies wins; an exclusive video is therefore styled as exclusive.
            if (ErrorHandler.isExclusive(feed)) {
                // A locked exclusive story swaps the read-more arrow for a white lock.
                if (ErrorHandler.isLocked(feed)) {
                    mBtnReadMore.setImageResource(R.drawable.ic_story_lock);
                    mBtnReadMore.setColorFilter(Color.WHITE);
                }

                mExclusiveBG.setBackgroundResource(R.drawable.sh_yellow_border);
                // Padding is 12 dp left, 6 dp top and bottom, and 16 dp right, unscaled. It
                // replaces the scaled padding from scaleChildren.
                mExclusiveBG.setPadding((int) CommonUtils.dpToPx(12, context), (int) CommonUtils.dpToPx(6, context),
                        (int) CommonUtils.dpToPx(16, context),
                        (int) CommonUtils.dpToPx(6, context));
                mTvExclusive.setTextColor(ContextCompat.getColor(context, R.color.yellow_cfaa02));
                mIvExclusive.setColorFilter(ContextCompat.getColor(context, R.color.yellow_cfaa02));

                mExclusiveDiv.setVisibility(View.GONE);

                // Without a video or youtube link the badge reads exclusive with a star; with one
                // it reads exclusive video with a video icon.
                if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
                    mTvExclusive.setText(context.getString(R.string.exclusive).toLowerCase());
                    mIvExclusive.setImageResource(R.drawable.icon_star_empty);
                } else {
                    String text = context.getString(R.string.exclusive) + " " + context.getString(R.string.video);
                    mTvExclusive.setText(text.toLowerCase());
                    mIvExclusive.setImageResource(R.drawable.button_add_video);

                    // For a publisher build, or otherwise for a subscribed user, the read-more
                    // button is emptied and disabled.
                    if (FeatureFlags.isPublisher ||
                            (!FeatureFlags.isPublisher && SubscriptionStore.isSubscribed())) {
                        mBtnReadMore.setImageDrawable(null);
                        mBtnReadMore.setEnabled(false);
                    }
                }

            } else if (!TextUtils.isEmpty(feed.video) || !TextUtils.isEmpty(feed.youtube)) {
                mTvExclusive.setText(context.getString(R.string.video).toLowerCase());
                mIvExclusive.setImageResource(R.drawable.button_add_video);
                mBtnReadMore.setImageDrawable(null);
                mBtnReadMore.setEnabled(false);
            } else if (!TextUtils.isEmpty(feed.choices) && !feed.choices.equals("{}")) {
                mTvExclusive.setText(context.getString(R.string.polling).toLowerCase());
                mIvExclusive.setImageResource(R.drawable.ic_polling);
            } else if (!TextUtils.isEmpty(feed.sponsored) && !feed.sponsored.equals("{}")) {
                mExclusiveBG.setBackgroundResource(R.drawable.sh_border_blue);
                mExclusiveBG.setPadding((int) CommonUtils.dpToPx(12, context), (int) CommonUtils.dpToPx(6, context),
                        (int) CommonUtils.dpToPx(16, context),
                        (int) CommonUtils.dpToPx(6, context));
                mTvExclusive.setTextColor(ContextCompat.getColor(context, R.color.green_88CAA7));
                mIvExclusive.setImageResource(R.drawable.ic_dollar);
                mIvExclusive.setColorFilter(ContextCompat.getColor(context, R.color.green_88CAA7));

                mExclusiveDiv.setVisibility(View.GONE);

                mTvExclusive.setText(context.getString(R.string.sponsored).toLowerCase());
            } else {
                // Plain story: no badge is shown. The divider keeps its space but turns invisible
                // when there is no title, and a single-page story loses its read-more button and
                // gradient.
                mTvExclusive.setVisibility(View.GONE);
                mIvExclusive.setVisibility(View.GONE);
                if (TextUtils.isEmpty(feed.title))
                    mExclusiveDiv.setVisibility(View.INVISIBLE);

                if (feed.contentArray.size() == 1) {
                    mBtnReadMore.setImageDrawable(null);
                    mBtnReadMore.setEnabled(false);
                    mLlGradation.setVisibility(View.GONE);
                }
            }
        }
    }
}
