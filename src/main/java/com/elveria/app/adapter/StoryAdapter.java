/*
 * Renders one story as a RecyclerView list. buildItems turns the feed into rows, adding a single
 * locked row, a feedback row or a poll footer. getItemViewType maps each row's TYPE ordinal to a
 * holder class. onCreateViewHolder inflates holders and attaches most listeners once, while
 * onBindViewHolder fills per-position content. Network callbacks fill shared state (voteCounts,
 * pollVotes, whisperReply, replyId) and then call notifyItemChanged on the last row, relying on
 * the footer row being last. Purchases, playback and tag links leave the list through
 * BillingManager, AudioPlayer, local broadcasts and activity intents.
 */
package com.elveria.app.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.PhotoTaggingActivity;
import com.elveria.app.PhotoViewerActivity;
import com.elveria.app.comment.WhisperActivity;
import com.elveria.app.media.AudioPlayer;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ConnectionMonitor;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.richeditor.XRichEditText;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.ImageTag;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. Click listeners index into this list with getAdapterPosition at click
     * time, so they follow whichever row a recycled holder currently shows.
     */
    ArrayList<PostStoryItem> items = new ArrayList<>();
    Fragment fragment;
    /**
     * Vote totals keyed by the option keys exactly as the server sends them. The poll code strips
     * double quotes before comparing or showing a key, so a stored key "\"A\"" matches an option
     * whose key is A.
     */
    Map<String, Long> voteCounts = new HashMap<>();
    /**
     * Replaced by a new AudioPlayer on every audio row bind. Play taps read this field when
     * clicked, so they use the most recently created player.
     */
    AudioPlayer audioPlayer;
    /**
     * Rebuilt from audioItems on each play tap and handed to the player as its queue.
     */
    private ArrayList<PostStoryItem> playlist = new ArrayList<>();
    /**
     * Rows with a non-null mediaPath, without duplicates, in list order. A tapped row's index here
     * is the playlist index passed to playAt.
     */
    private ArrayList<PostStoryItem> audioItems = new ArrayList<>();
    boolean initialBind = true;
    private SharedPreferences prefs;
    /**
     * Groups thousands with commas and prints no fraction digits; for example, 25000 formats as
     * 25,000.
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###,###");
    Feed feed;
    /**
     * The user's submitted feedback text. When non-empty, the feedback row is bound in its
     * read-only state with an edit button.
     */
    String whisperReply;
    /**
     * Server id of the user's existing form entry. It is sent with saveWhisper and saveVotes, and
     * either fetch may overwrite it.
     */
    String replyId;
    /**
     * JSON array of the keys the user voted for, for example ["A","C"]. When non-empty, results
     * become visible to non-publishers and the footer shows the resubmit text.
     */
    String pollVotes;
    /**
     * In single-choice polls, the option holder currently shown as checked, so a new choice can
     * uncheck it.
     */
    RecyclerView.ViewHolder selectedHolder;
    /**
     * Has length 1 for single choice, where slot 0 holds the chosen key. Multi choice allocates
     * one slot per row, and slot i holds row i's key or null. It is only assigned by setupOptions.
     */
    String[] selectedOptions;
    /**
     * The latest own-form request. fetchWhisperReply and fetchPollResults share it, so starting
     * either one cancels whichever request is still in flight.
     */
    Call pendingCall;
    /**
     * Screen size from CommonUtils: index 1 sizes the locked row's height here, and index 0 is
     * read as the width when sizing images.
     */
    private int[] screenSize;
    private ActionListener actionListener;

    /**
     * May be left null; every call site checks for null before calling the listener.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks to the host. The three purchase actions come from the locked row's buttons, and
     * onItemClick comes from video rows that have a URL to play.
     */
    public static interface ActionListener {
        public void onSubscribeClick();

        public void onItemClick(PostStoryItem item);

        public void onBuyClick();

        public void onBundleClick();
    }

    /**
     * Sends ACTION_STORIES_COLLECTION with action 3 through the local broadcast manager. It is
     * called only after a successful purchase, and it needs fragment to still have a context.
     */
    private void broadcastCollection() {
        Intent intent = new Intent("ACTION_STORIES_COLLECTION");
        intent.putExtra("action", 3);
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
    }

    /**
     * Video row holder; ButterKnife fills the annotated fields in the constructor. All listeners
     * and visibility are set per bind in onBindViewHolder because they capture the bound item.
     */
    public static class FeedVideoVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        TextView mTvLabel;
        @BindView(R.id.btn_play)
        ImageView mBtnPlay;
        @BindView(R.id.upperMargin)
        View upMargin;
        @BindView(R.id.lowerMargin)
        View lowMargin;
        @BindView(R.id.view)
        View mView;
        @BindView(R.id.btn_download)
        View mDownload;
        @BindView(R.id.iv_thumbnail)
        ImageView mIvThumbnail;

        public FeedVideoVH(View itemView) {
            super(itemView);
            // The fields are null until this call, so nothing may touch them before super and bind
            // have run.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class FeedAudioVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        TextView mTvLabel;
        @BindView(R.id.btn_play)
        ImageView mBtnPlay;
        @BindView(R.id.upperMargin)
        View upMargin;
        @BindView(R.id.lowerMargin)
        View lowMargin;
        @BindView(R.id.view)
        View mView;
        @BindView(R.id.btn_download)
        View mDownload;

        /**
         * Same views as the video row minus the thumbnail; margins and the divider are chosen per
         * bind from neighbouring rows.
         */
        public FeedAudioVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class FeedTextVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_text)
        XRichEditText tvText;

        public FeedTextVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once at creation rather than per bind, so every reuse of this holder keeps input
            // turned off.
            tvText.setInputEnabled(false);
        }
    }

    /**
     * Fields are public and bound in the constructor; bindLocked decides per bind which offer
     * panes appear, and the click listeners are attached once in onCreateViewHolder.
     */
    public static class LockedVH extends RecyclerView.ViewHolder {

        @BindView(R.id.btn_subscribe)
        public View mBtnSubscribe;
        @BindView(R.id.btn_buy)
        public View mBtnBuy;
        @BindView(R.id.btn_bundle)
        public View mBtnBundle;
        @BindView(R.id.layout_buy_story)
        public View mLayoutBuyStory;
        @BindView(R.id.layout_buy_story_info)
        public View mLayoutBuyStoryInfo;
        @BindView(R.id.layout_buy_bundle_info)
        public View mLayoutBuyBundleInfo;
        @BindView(R.id.layout_buy_bundle)
        public View mLayoutBuyBundle;
        @BindView(R.id.layout_subscribe_info)
        public View mLayoutSubscribeInfo;
        @BindView(R.id.layout_subscribe)
        public View mLayoutSubscribe;
        @BindView(R.id.tv_price_buy)
        public TextView mTvPriceBuy;
        @BindView(R.id.tv_price_bundle)
        public TextView mTvPriceBundle;
        @BindView(R.id.tv_price_subscribe)
        public TextView mTvPriceSubscribe;

        public LockedVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class FeedTextHTMLVH extends RecyclerView.ViewHolder {

        @BindView(R.id.wv_text)
        WebView wv;

        public FeedTextHTMLVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * An inner class, so it reads the adapter's voteCounts and items directly instead of receiving
     * them per bind.
     */
    public class PollingVH extends RecyclerView.ViewHolder {

        @BindView(R.id.btn_send_choices)
        Button btnSendResult;
        @BindView(R.id.tv_votes)
        TextView tvTotalVotes;
        @BindView(R.id.tv_polling_info)
        TextView tvPollingInfo;
        @BindView(R.id.ll_polling_result)
        View layoutPollingResult;
        @BindView(R.id.ll_polling_result_items)
        ViewGroup layoutResultItems;

        public PollingVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Starts the result container empty so that only rows added by showVoteResults appear.
            layoutResultItems.removeAllViews();
        }

        /**
         * Returns true once any row's key equals any vote key with quotes stripped. This keeps
         * counts from being shown when none of them match an option of this story. The cost is
         * rows times vote keys, and it stops at the first match.
         */
        private boolean hasVotes() {
            boolean result = false;
            if (!voteCounts.isEmpty()) {
                for (PostStoryItem item : items) {
                    if (item.key != null) {
                        for (Map.Entry<String, Long> entry : voteCounts.entrySet()) {
                            if (item.key.equals(entry.getKey().replace("\"", ""))) {
                                result = true;
                                break;
                            }
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Makes three passes over voteCounts. The first finds the total and the top entry, the
         * second sums the truncated percentages, and the third renders one row per key. The top
         * entry absorbs the rounding shortfall. For example, with A=1, B=1 and C=1, each share
         * truncates to 33, the sum is 99, and the top entry shows 34 so the rows add up to 100.
         */
        private void showVoteResults() {

            if (voteCounts.isEmpty() || !hasVotes())
                return;

            try {
                // The pane is made visible and old rows removed before counting, so a rebind
                // replaces the previous results rather than appending to them.
                layoutPollingResult.setVisibility(View.VISIBLE);
                layoutResultItems.removeAllViews();

                // lets calculate votes
                long highestValue = 0;
                // Counts are long so that large totals do not overflow while summing.
                long totalValue = 0;
                String highestItem = "";

                Iterator<Map.Entry<String, Long>> iterator = voteCounts.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();

                    // The first entry seeds the maximum, so a map with one key always makes that
                    // key the top entry.
                    if (highestItem.isEmpty()) {
                        highestItem = entry.getKey();
                        highestValue = entry.getValue();
                    }

                    // set highest item
                    if (entry.getValue() > highestValue) {
                        // Only a strictly greater count takes over. Ties keep the earlier entry,
                        // and since HashMap order is unspecified, which tied option gets
                        // highlighted and the extra percent is not fixed.
                        highestValue = entry.getValue();
                        highestItem = entry.getKey();
                    }
                    // set total value
                    totalValue += entry.getValue();
                }
                // get sum of all displayed percentage (rounded)
                long totalPercents = 0;
                // The second pass truncates exactly as the render pass does, so the shortfall
                // computed from it matches the shown numbers.
                Iterator<Map.Entry<String, Long>> iterator0 = voteCounts.entrySet().iterator();
                while (iterator0.hasNext()) {
                    Map.Entry<String, Long> entry = iterator0.next();
                    // For example, 2 of 3 votes is 66.67, which truncates to 66.
                    double percent = ((double) entry.getValue() / (double) totalValue) * 100;
                    totalPercents += (long) percent;
                }


                // totalValue sums raw counts, including any keys that match no option row.
                tvTotalVotes.setText(totalValue + " votes");


                // lets display the result
                Iterator<Map.Entry<String, Long>> iterator2 = voteCounts.entrySet().iterator();

                while (iterator2.hasNext()) {
                    Map.Entry<String, Long> entry = iterator2.next();
                    String theKey = entry.getKey();
                    // Truncation by the long cast can only lower a share, so any difference from
                    // 100 is a shortfall.
                    long percent = (long) ((double) entry.getValue() / (double) totalValue * 100);
                    // adjust percent if highest votes and percent sum < 100%
                    if (highestItem.equals(theKey)) {
                        // adjust highest item if total percentage < 100%
                        long diff = 100 - totalPercents;
                        // diff is 0 when every share divides evenly, for example 1 of 4 and 3 of 4
                        // give 25 and 75.
                        if (diff != 0) {
                            percent += diff;
                        }
                    }
                    // add item view
                    View view = View.inflate(itemView.getContext(), R.layout.item_feed_polling_result_item, null);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_option_percent);
                    TextView tvKey = (TextView) view.findViewById(R.id.tv_option_key);
                    TextView tvPercent = (TextView) view.findViewById(R.id.tv_option_percent);

                    // Quotes are stripped for display only; the map keeps the raw key for the
                    // top-entry comparison.
                    tvKey.setText(theKey.replace("\"", ""));
                    tvPercent.setText(percent + "%");
                    progressBar.setProgress((int) percent);

                    // set highlighting of highest item
                    if (highestItem.equals(theKey)) {
                        // Only the top entry gets the highlight drawable; the other bars keep the
                        // layout's default.
                        progressBar.setProgressDrawable(itemView.getContext()
                                .getResources().getDrawable(R.drawable.progress_highlight));
                    }

                    layoutResultItems.addView(view);
                }
            } catch (Exception e) {
                // Any failure stops rendering and is only logged, leaving the pane visible with
                // the rows added so far.
                e.printStackTrace();
            }
        }
    }

    /**
     * Static holder with no behaviour of its own. Its listeners are attached in onCreateViewHolder
     * and its edit or read-only state is chosen per bind.
     */
    public static class WhisperVH extends RecyclerView.ViewHolder {

        @BindView(R.id.et_whisper)
        EditText etWhisper;
        @BindView(R.id.btn_send)
        View btnSend;
        @BindView(R.id.btn_edit)
        View btnEdit;
        @BindView(R.id.lbl_whisper)
        View lblWhisper;
        @BindView(R.id.btn_show_feedback)
        View btnShowWhispers;

        public WhisperVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Image row holder. Child 0 of the container is always the image, and children from index 1
     * onward are tag bubbles, one per entry of tags. Every removal below starts at index 1 to keep
     * the image.
     */
    public class FeedImageVH extends RecyclerView.ViewHolder {

        @BindView(R.id.container_story_item)
        public RelativeLayout mContainerStoryItem;
        @BindView(R.id.iv_story_item)
        public ImageView mIvStoryItem;
        @BindView(R.id.btn_iv_tag)
        public View mBtnTag;
        @BindView(R.id.btn_iv_tag_text)
        public TextView mTextViewTag;
        @BindView(R.id.btn_share)
        public View mBtnShare;

        /**
         * Tags parsed from the row's meta. Their x and y become pixel positions once the container
         * has been laid out, and the field is null when the row has no tags.
         */
        ImageTag[] tags;
        /**
         * Lets the anonymous listeners reach this holder's adapter position, since this inside
         * them refers to the listener.
         */
        FeedImageVH self;

        public FeedImageVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            self = this;
        }

        /**
         * Expects meta to be a JSON array of objects with x and y as fractions of the container,
         * plus title, link and an optional type. For example, x 0.5 on a 600 px wide container
         * becomes 300 px. It rebuilds tag state and click handling from scratch because the holder
         * may be showing a previous row's tags.
         */
        public void setTags(String metaString) {
            JsonArray tagsJson = null;
            try {
                // A parse failure is only logged and leaves tagsJson null, which the next check
                // treats as having no tags.
                tagsJson = new Gson().fromJson(metaString, JsonArray.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // return immediately if no tags found
            if (metaString == null || tagsJson == null || tagsJson.size() == 0) {
                tags = null;
                // Removes bubbles left by a previous row. With only the image present the count is
                // 0 and nothing is removed.
                mContainerStoryItem.removeViews(1, mContainerStoryItem.getChildCount() - 1);
                // With no tags, a tap is forwarded to the long-click handler, which opens the full
                // image viewer.
                mContainerStoryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.performLongClick();
                    }
                });
                // Publishers keep the tag button so they can add tags.
                if (!FeatureFlags.isPublisher) {
                    mBtnTag.setVisibility(View.GONE);
                }
                return;
            }

            mContainerStoryItem.removeViews(1, mContainerStoryItem.getChildCount() - 1);

            // points and tags are filled index for index, so tags[i] always belongs to points[i].
            final PointF[] points = new PointF[tagsJson.size()];
            tags = new ImageTag[points.length];

            for (int i = 0; i < tagsJson.size(); i++) {
                final JsonObject tagObject = tagsJson.get(i).getAsJsonObject();
                points[i] = new PointF();
                tags[i] = new ImageTag();

                // get returns null for a missing key, so an entry lacking x, y, title or link
                // throws here and ends the bind; only type may be absent.
                points[i].x = tagObject.get("x").getAsFloat();
                points[i].y = tagObject.get("y").getAsFloat();
                tags[i].title = tagObject.get("title").getAsString();
                // link
                tags[i].link = tagObject.get("link").getAsString();
                if (tagObject.get("type") != null)
                    tags[i].type = tagObject.get("type").getAsString();
            }

            // Pixel positions need the container's measured size, so they are recomputed on every
            // layout pass instead of at parse time.
            mContainerStoryItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    try {
                        for (int i4x = 0; i4x < tags.length; i4x++) {
                            tags[i4x].x = points[i4x].x * mContainerStoryItem.getWidth();
                            tags[i4x].y = points[i4x].y * mContainerStoryItem.getHeight();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Replaces the no-tag handler: a tap now toggles the bubbles, and the image viewer
            // remains reachable by long press.
            mContainerStoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTags();

                    if (!FeatureFlags.isPublisher) {
                        // Fades the tag button to whichever of 0 and 1 it is not currently at,
                        // over 300 ms.
                        mBtnTag.animate()
                                .alpha(mBtnTag.getAlpha() == 1 ? 0 : 1).setDuration(300).start();
                    }

                    // Reads the row id through the current adapter position, so the event names
                    // the row shown at tap time.
                    BillionsApplication.getInstance().sendEvent(
                            AnalyticsEvents.storyScreen(feed.id),
                            AnalyticsEvents.itemLabel(items.get(self.getAdapterPosition()).id), null, null);
                }
            });


            // Publishers see the tag count on the button. Other users get no label and a button
            // that cannot be clicked.
            if (FeatureFlags.isPublisher) {
                mTextViewTag.setText(tagsJson.size() == 0 ? "ADD TAGS" : "TAGS: " + tagsJson.size());
            } else {
                mTextViewTag.setVisibility(View.GONE);
                mBtnTag.setOnClickListener(null);
                mBtnTag.setClickable(false);
            }
        }

        /**
         * Inflates one tag bubble, picks its icon from type, and adds it invisible to the
         * container. After layout it centres the bubble on x and y, clamped inside the container,
         * and fades it in. index points into tags for the analytics payload.
         */
        void addTagView(final String title, final String link, final String type, final float x, final float y, final int index) {
            final View tagView = View.inflate(mContainerStoryItem.getContext(), R.layout.image_tag, null);
            TextView tvTitle = (TextView) tagView.findViewById(R.id.tv_meta_title);

            tvTitle.setText(title);

            // set meta icon
            if (type != null && type.equals("wa")) {
                ((ImageView) tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_whatsapp);
            } else {
                ((ImageView) tagView.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_web);
            }

            // set initial state
            tagView.setAlpha(0);

            // set click listener
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type wa, link is not a URL but a key into the JSON object in
                    // AppInfo.meta, whose value is the phone number.
                    if (type != null && type.equals("wa")) {
                        String number = null;
                        // retrieve number from app_info
                        AppInfo appInfo = AppInfo.getInstance();
                        Gson gson = new Gson();
                        JsonObject metaObject;

                        // An empty meta or an absent or JSON-null entry leaves number null, which
                        // is handled by the toast below.
                        if (!TextUtils.isEmpty(appInfo.meta)) {
                            metaObject = gson.fromJson(appInfo.meta, JsonObject.class);
                            if (metaObject != null && metaObject.get(link) != null && !metaObject.get(link).isJsonNull()) {
                                number = metaObject.get(link).getAsString();
                            }
                        }

                        // if number is not found
                        if (number == null) {
                            CommonUtils.showToast(v.getContext(), "No number found");
                            return;
                        }

                        // if number contains '+' sign
                        if (number.startsWith("+")) {
                            // Drops a leading plus sign, and stripSeparators below removes spaces
                            // and dashes. For example, "+62 812-3" becomes "628123".
                            number = number.substring(1);
                        }

                        // start user chat with number
                        try {
                            // Tries the messaging app's conversation screen first. If no app
                            // handles it, it falls back to the app's store listing, and then to
                            // the store's web page.
                            Intent intentWA = new Intent(Intent.ACTION_MAIN);
                            intentWA.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                            intentWA.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");
                            v.getContext().startActivity(intentWA);
                        } catch (ActivityNotFoundException ex) {
                            try {
                                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.whatsapp")));
                            } catch (ActivityNotFoundException anfe) {
                                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        }

                    } else {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW).setData(
                                Uri.parse(!link.startsWith("http://") && !link.startsWith("https://")
                                        ? "http://" + link : link));
                        v.getContext().startActivity(linkIntent);
                    }

                    // The event carries tags[index] serialized to JSON, so index must still match
                    // this bubble's tag.
                    BillionsApplication.getInstance().sendEvent(
                            AnalyticsEvents.storyScreen(feed.id),
                            AnalyticsEvents.tagEvent(items.get(self.getAdapterPosition()).id),
                            new Gson().toJson(tags[index], ImageTag.class),
                            null);
                }
            });
            // The bubble is made clickable here, but animateTag sets clickable again on every
            // fade, so it stays clickable only while shown.
            tagView.setClickable(true);


            // add view to story item
            mContainerStoryItem.addView(tagView);

            // post add listener to set tag position and animate tag in
            tagView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                // Width and height are 0 until the bubble is measured, which is why positioning
                // runs in a layout listener rather than right after addView.
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    float posX = x, posY = y;

                    // Centres horizontally, then clamps. On a 600 px container with a 200 px
                    // bubble, x 550 would overflow and gives 400, x 50 would go negative and gives
                    // 0, and x 300 gives 200. Integer halving means a 201 px bubble is offset by
                    // 100.
                    if ((x - tagView.getWidth() / 2) + tagView.getWidth() > mContainerStoryItem.getWidth()) {
                        posX = mContainerStoryItem.getWidth() - tagView.getWidth();
                    } else if ((x - tagView.getWidth() / 2) <= 0) {
                        posX = 0;
                    } else {
                        posX = x - tagView.getWidth() / 2;
                    }

                    // The same centring and clamping is applied vertically against the container
                    // height.
                    if ((y - tagView.getHeight() / 2) + tagView.getHeight() > mContainerStoryItem.getHeight()) {
                        posY = mContainerStoryItem.getHeight() - tagView.getHeight();
                    } else if ((y - tagView.getHeight() / 2) <= 0) {
                        posY = 0;
                    } else {
                        posY = y - tagView.getHeight() / 2;
                    }

                    tagView.setX(posX);
                    tagView.setY(posY);

                    // Runs on every layout change of the bubble, so each relayout repositions it
                    // and replays the fade-in.
                    animateTag(tagView, true, 0L);
                }
            });
        }

        /**
         * Is installed only after tags has been filled, so tags is non-null here. Without bubbles,
         * or with a count that differs from tags, it rebuilds them and each fades in after layout.
         * Otherwise it fades every bubble in or out, depending on whether the first is hidden.
         */
        void toggleTags() {
            // Minus one for the image at child 0.
            int childCount = mContainerStoryItem.getChildCount() - 1;

            // check if tag views have not been created or need to be updated
            if ((childCount != tags.length)) {
                // clear existing tag views before creating (for update)
                mContainerStoryItem.removeViews(1, mContainerStoryItem.getChildCount() - 1);

                // Uses the pixel coordinates stored by the layout listener in setTags, so it
                // relies on the container having been laid out once.
                for (int i = 0; i < tags.length; i++) {
                    final String title = tags[i].title;
                    final String link = tags[i].link;
                    final String type = tags[i].type;
                    final float x = tags[i].x, y = tags[i].y;

                    addTagView(title, link, type, x, y, i);
                }
            } else {
                // if tag views created, either animate in or out

                if (mContainerStoryItem.getChildAt(1).getAlpha() == 0) {
                    // Staggers the fade by 50 ms per child, so the bubble at child 3 starts after
                    // 150 ms. A hidden first bubble makes every bubble fade in.
                    for (int i = 1; i < mContainerStoryItem.getChildCount(); i++) {
                        animateTag(mContainerStoryItem.getChildAt(i), true, 50L * i);
                    }
                } else {
                    for (int i = 1; i < mContainerStoryItem.getChildCount(); i++) {
                        animateTag(mContainerStoryItem.getChildAt(i), false, 50L * i);
                    }
                }
            }
        }

        /**
         * Fading in starts at 90% scale and grows to full size while alpha rises to 1. Fading out
         * shrinks from full size to 90% while alpha drops to 0. Both take 100 ms after the given
         * delay.
         */
        void animateTag(View view, boolean animateIn, Long delay) {
            float alpha = animateIn ? 1f : 0f;
            float scaleXY = alpha == 1f ? 1f : 0.9f;

            view.setScaleX(alpha == 1 ? 0.9f : 1f);
            view.setScaleY(alpha == 1 ? 0.9f : 1f);
            // Clickability is set at the start of the fade, so a bubble that is fading out can no
            // longer be tapped.
            view.setClickable(alpha == 1);
            view.animate().alpha(alpha)
                    .scaleX(scaleXY)
                    .scaleY(scaleXY)
                    .setStartDelay(delay == null ? 0 : delay)
                    .setDuration(100)
                    .start();
        }
    }


    /**
     * Poll option row holder. It is an inner class so its listeners can reach items and
     * selectedOptions, and selected mirrors the checked overlay.
     */
    public class FeedOptionVH extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_option_image)
        ImageView mIvOptionImage;
        @BindView(R.id.tv_option_key)
        TextView mTxOptionKey;
        @BindView(R.id.tv_option_label)
        TextView mTxOptionLabel;
        @BindView(R.id.ll_checked)
        ViewGroup layoutSelected;

        /**
         * Toggled by the row's click listener and reset to false whenever setChecked(false) is
         * called.
         */
        boolean selected;

        public FeedOptionVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Checking shows the overlay from alpha 0, fades it in over 100 ms and pops its first
         * child. Unchecking only fades the alpha to 0, and the next bind sets the overlay back to
         * GONE.
         */
        void setChecked(boolean checked) {
            selected = checked;
            if (selected) {
                // Alpha is reset before making the overlay visible so it never flashes at full
                // opacity.
                layoutSelected.setAlpha(0);
                layoutSelected.setVisibility(View.VISIBLE);
                layoutSelected.animate().alpha(1).setDuration(100);
                animateSelection(layoutSelected.getChildAt(0), true, 0L);
            } else {
                // ViewPropertyAnimator starts on its own at the next frame, so no start call is
                // needed here.
                layoutSelected.animate().alpha(0).setDuration(100);
            }
        }

        /**
         * Scales from 0 to 1 when animating in, or from 1 to 0 when animating out, over 150 ms; a
         * null delay counts as 0.
         */
        void animateSelection(View view, boolean animateIn, Long delay) {
            view.setScaleX(animateIn ? 0 : 1);
            view.setScaleY(animateIn ? 0 : 1);
            view.animate()
                    .scaleX(animateIn ? 1 : 0)
                    .scaleY(animateIn ? 1 : 0)
                    .setStartDelay(delay == null ? 0 : delay)
                    .setDuration(150)
                    .start();
        }
    }


    /**
     * True only when the story has exactly one row whose text starts with < and ends with >. Any
     * appended feedback or poll row makes items.size() larger than 1, so such stories always use
     * the plain text layout.
     */
    private boolean isHtmlText() {
        // The decision is made at holder creation, so it applies to every text holder of this
        // adapter rather than being chosen per item.
        if (items.size() == 1 && items.get(0).text != null) {
            return items.get(0).text.startsWith("<") && items.get(0).text.endsWith(">");
        }

        return false;
    }


    /**
     * Chooses a layout and holder class from the type ordinal and attaches listeners that stay
     * fixed for the holder's life. Listeners look the row up with getAdapterPosition when clicked,
     * because a holder is reused for other positions. Any type not matched below falls through to
     * the image layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch assigns holder, so null is never returned.
        RecyclerView.ViewHolder holder = null;

        if (viewType == PostStoryItem.TYPE.VIDEO_ITEM.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_video, parent, false);
            FeedVideoVH feedVH = new FeedVideoVH(view);
            holder = feedVH;
        } else if (viewType == PostStoryItem.TYPE.AUDIO.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_audio, parent, false);
            FeedAudioVH feedVH = new FeedAudioVH(view);
            holder = feedVH;
        } else if (viewType == PostStoryItem.TYPE.TEXT.ordinal()) {
            if (isHtmlText()) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_html, parent, false);
                FeedTextHTMLVH feedVH = new FeedTextHTMLVH(view);
                // The row scrolls inside the list, so the WebView gets no scroll bars or scrolling
                // of its own.
                feedVH.wv.setVerticalScrollBarEnabled(false);
                feedVH.wv.setHorizontalScrollBarEnabled(false);
                feedVH.wv.setScrollContainer(false);
                // JavaScript is enabled for every HTML row this adapter creates.
                feedVH.wv.getSettings().setJavaScriptEnabled(true);
                holder = feedVH;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_text, parent, false);
                FeedTextVH feedVH = new FeedTextVH(view);
                holder = feedVH;
            }
        } else if (viewType == PostStoryItem.TYPE.LOCKED.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_story_locked, parent, false);
            // The locked row is as tall as the screen minus 32 dp. For example, a 1920 px screen
            // at density 3 gives 1920 − 96 = 1824 px.
            float padding = CommonUtils.dpToPx(16 * 2, parent.getContext());
            // Inflating with the parent and attachToRoot false still creates layout params, so
            // getLayoutParams is non-null here.
            view.getLayoutParams().height = (int) (screenSize[1] - padding);
            LockedVH lockedVH = new LockedVH(view);
            holder = lockedVH;
            ((LockedVH) holder).mBtnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three buttons only delegate to the host listener and do nothing if none
                    // is set.
                    if (actionListener != null)
                        actionListener.onSubscribeClick();
                }
            });
            ((LockedVH) holder).mBtnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onBuyClick();
                }
            });
            ((LockedVH) holder).mBtnBundle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onBundleClick();
                }
            });
        } else if (viewType == PostStoryItem.TYPE.WHISPER.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_whisper, parent, false);
            WhisperVH whisperHolder = new WhisperVH(view);
            holder = whisperHolder;
            whisperHolder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = whisperHolder.etWhisper.getText().toString();
                    // Whitespace-only text is ignored, so a blank send makes no request.
                    if (comment.trim().length() > 0) {
                        sendWhisper(view.getContext(), comment);
                    }
                }
            });
            whisperHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // enable editing
                    whisperHolder.btnSend.setVisibility(View.VISIBLE);
                    // Switches the form back to its editable state. This is the reverse of the
                    // read-only state set in onBindViewHolder: grey box, five lines and 5 dp
                    // padding.
                    whisperHolder.btnEdit.setVisibility(View.GONE);
                    whisperHolder.etWhisper.setBackgroundResource(R.drawable.sh_rect_box_grey);
                    whisperHolder.etWhisper.setEnabled(true);
                    whisperHolder.etWhisper.setMinLines(5);
                    int padding = (int) CommonUtils.dpToPx(5, whisperHolder.etWhisper.getContext());
                    whisperHolder.etWhisper.setPadding(padding, padding, padding, padding);
                }
            });
            whisperHolder.btnShowWhispers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the feedback list for this story, passing the whole feed as an extra.
                    Intent whisper = new Intent(v.getContext(), WhisperActivity.class);
                    whisper.putExtra("feed", feed);
                    v.getContext().startActivity(whisper);
                }
            });
        } else if (viewType == PostStoryItem.TYPE.OPTION.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_option, parent, false);
            FeedOptionVH optionHolder = new FeedOptionVH(view);
            holder = optionHolder;

            // listeners
            optionHolder.mIvOptionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an option's image opens the full viewer when the row has an image
                    // path.
                    String path = items.get(optionHolder.getAdapterPosition()).imagePath;
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(parent.getContext(), PhotoViewerActivity.class);
                        intent.putExtra("path", path);
                        parent.getContext().startActivity(intent);
                    }
                }
            });

            // options are not selectable for read-only stories
            if (!FeatureFlags.isPublisher) {
                // Publisher builds attach no selection listener, so their option rows never check.
                optionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the check first, then records the row's key only if the row is now
                        // selected. A null key clears the slot. selectedOptions must have been
                        // allocated by setupOptions before any tap.
                        optionHolder.setChecked(!optionHolder.selected);
                        selectOption(optionHolder.getAdapterPosition(),
                                optionHolder.selected ? items.get(optionHolder.getAdapterPosition()).key : null);
                        // remember the selected holder for single selection
                        if (selectedOptions.length == 1) {
                            // In single-choice polls, tapping the checked row again clears
                            // selectedHolder. Tapping another row makes that row current, after
                            // selectOption has unchecked the old one.
                            selectedHolder = (selectedHolder == optionHolder ? null : optionHolder);
                        }
                    }
                });
            }
        } else if (viewType == PostStoryItem.TYPE.FOOTER_OPTION.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_polling, parent, false);
            PollingVH pollingHolder = new PollingVH(view);
            holder = pollingHolder;
            // The submit button is attached once and reads selectedOptions at tap time.
            pollingHolder.btnSendResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean canSubmit = false;
                    // Submission needs at least one non-empty key in any slot.
                    for (String key : selectedOptions) {
                        if (key != null && key.length() > 0) {
                            canSubmit = true;
                            break;
                        }
                    }
                    if (canSubmit) {
                        submitVotes(v.getContext());
                    } else {
                        // notify user to select options
                        CommonUtils.showToast(v.getContext(), "You haven't select any choices");
                    }
                }
            });
        } else {
            // Image rows, and any type without its own branch above.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_image, parent, false);
            FeedImageVH feedVH = new FeedImageVH(view);
            holder = feedVH;

            // listeners
            feedVH.mContainerStoryItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press opens the full image when the row has a path. The press is
                    // consumed either way.
                    String path = items.get(feedVH.getAdapterPosition()).imagePath;
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(parent.getContext(), PhotoViewerActivity.class);
                        intent.putExtra("path", path);
                        parent.getContext().startActivity(intent);
                    }
                    return true;
                }
            });

            // view click listener - proxy long click
            feedVH.mContainerStoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap is forwarded to the long-click handler. setTags replaces this
                    // listener per bind depending on whether the row has tags.
                    v.performLongClick();
                }
            });

            feedVH.mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the story together with the tapped row's id.
                    ErrorHandler.shareFeed(v.getContext(), feed, items.get(feedVH.getAdapterPosition()).id);
                }
            });

            // Preview mode leaves the tag button without a listener. getArguments must be
            // non-null, since the flag is read from it.
            if (!fragment.getArguments().getBoolean("is_preview")) {
                feedVH.mBtnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PhotoTaggingActivity.class);
                        // Sends the editor the row's image, current meta, position and ids. The
                        // result goes back through the fragment with request code 3714.
                        intent.putExtra("EXTRA_IMAGE_PATH", items.get(feedVH.getAdapterPosition()).imagePath);
                        intent.putExtra("EXTRA_IMAGE_META", items.get(feedVH.getAdapterPosition()).meta);
                        intent.putExtra("EXTRA_SELECTED_ITEM", feedVH.getAdapterPosition());
                        intent.putExtra("EXTRA_DIRECT_UPDATE", true);
                        intent.putExtra("EXTRA_IMAGE_ID", items.get(feedVH.getAdapterPosition()).id);
                        intent.putExtra("EXTRA_STORY_ID", feed.id);
                        fragment.startActivityForResult(intent, 3714);
                        ((Activity) v.getContext()).overridePendingTransition(R.anim.slide_up, R.anim.stay);

                        BillionsApplication.getInstance().sendEvent(
                                AnalyticsEvents.storyScreen(feed.id),
                                AnalyticsEvents.itemLabel(items.get(feedVH.getAdapterPosition()).id),
                                null, null);
                    }
                });
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every branch below fills its holder only from this item and the shared adapter state.
        final PostStoryItem item = items.get(position);

        if (holder instanceof FeedVideoVH) {
            final FeedVideoVH videoHolder = (FeedVideoVH) holder;

            // The purchase button is shown only for rows that ErrorHandler does not report as
            // unlocked.
            videoHolder.mDownload.setVisibility(ErrorHandler.isUnlocked(item) ? View.GONE : View.VISIBLE);

            videoHolder.mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ErrorHandler.isUnlocked(item))
                        videoHolder.mDownload.setVisibility(View.GONE);

                    // Without logged_id, the user is sent to login first. Otherwise the row's
                    // google_sku is purchased. On success the SKU is consumed and
                    // broadcastCollection is sent; a toast reports the outcome either way.
                    if (SharedPrefs.getInstance().getString("logged_id", null) == null) {
                        //Go to login activity
                        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                        fragment.getActivity().startActivityForResult(intent, 1256);
                    } else {
                        if (!TextUtils.isEmpty(item.google_sku)) {
                            BillingManager.purchase(item.google_sku,
                                    new BillingManager.PurchaseCallback() {
                                        @Override
                                        public void onPurchaseFinished(boolean success) {
                                            if (success) {
                                                // Consuming right after a successful purchase comes
                                                // before the broadcast, so receivers run after the
                                                // SKU has been consumed.
                                                BillingManager.consume(item.google_sku);
                                                broadcastCollection();
                                            }
                                            CommonUtils.showToast(fragment
                                                    .getContext(), success ? "Item purchased" : "Purchasing failed");
                                        }
                                    });
                        } else {
                            CommonUtils.showToast(v.getContext(), "Item is not available for purchase right now." +
                                    " Please check again later.");
                        }
                    }
                }
            });

            // A video tap with either URL goes to the host listener and records a play event for
            // the story. With neither URL, the tap acts as a tap on the purchase button.
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // check if empty url
                    if (!TextUtils.isEmpty(item.videoItemUrl) ||
                            !TextUtils.isEmpty(item.videoItemYTUrl)) {
                        if (actionListener != null)
                            actionListener.onItemClick(item);
                        AnalyticTracker
                                .newInstance(v.getContext().getApplicationContext())
                                .markTracking(AnalyticTracker.playVideoType, feed.id);
                    } else {
                        videoHolder.mDownload.performClick();
                    }
                }
            });

            // spacing views
            if (position == 0) {
                // The top margin appears only on the first row.
                videoHolder.upMargin.setVisibility(View.VISIBLE);
            } else {
                videoHolder.upMargin.setVisibility(View.GONE);
            }

            // The divider is shown when another row follows. The last-row check below then hides
            // it as INVISIBLE, which keeps its space.
            if (position + 1 < getItemCount()) {
                videoHolder.mView.setVisibility(View.VISIBLE);
            }

            if (getItemCount() > 0 && position == getItemCount() - 1) {
                videoHolder.lowMargin.setVisibility(View.VISIBLE);
                videoHolder.mView.setVisibility(View.INVISIBLE);
            } else {
                videoHolder.lowMargin.setVisibility(View.GONE);
            }


            // When videoItemYTUrl yields an id, the title and thumbnail arrive later through the
            // oEmbed callback. Until then the label keeps whatever text the recycled holder had.
            if (!TextUtils.isEmpty(item.videoItemYTUrl)) {
                if (!TextUtils.isEmpty(StringUtils.extractVideoId(item.videoItemYTUrl))) {
                    StringUtils.fetchOEmbed(item.videoItemYTUrl,
                            new StringUtils.VideoInfoCallback() {
                                @Override
                                public void onSuccess(final StringUtils.VideoInfo videoInfo) {
                                    // update view
                                    if (videoHolder != null) {
                                        videoHolder.mTvLabel.setText(videoInfo.title);
                                        ImageLoader.load(videoHolder.itemView.getContext(),
                                                (Object) videoInfo.thumbnailUrl, videoHolder.mIvThumbnail);
                                    }
                                }
                            });
                }
            } else {
                // Without videoItemYTUrl, the label falls back to Unknown, and the thumbnail is
                // loaded from videoItemUrl itself.
                videoHolder.mTvLabel.setText(!TextUtils.isEmpty(item.videoItemTitle) ? item.videoItemTitle : "Unknown");

                if (!TextUtils.isEmpty(item.videoItemUrl)) {
                    ImageLoader.load(videoHolder.mIvThumbnail.getContext(),
                            item.videoItemUrl, videoHolder.mIvThumbnail);
                }
            }
        } else if (holder instanceof FeedAudioVH) {
            // Every audio bind creates a new player and stores it in the shared field that play
            // taps use.
            audioPlayer = new AudioPlayer(fragment.getContext());

            final FeedAudioVH audioHolder = (FeedAudioVH) holder;

            audioHolder.mDownload.setVisibility(ErrorHandler.isUnlocked(item) ? View.GONE : View.VISIBLE);
            audioHolder.mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ErrorHandler.isUnlocked(item))
                        audioHolder.mDownload.setVisibility(View.GONE);

                    if (SharedPrefs.getInstance().getString("logged_id", null) == null) {
                        //Go to login activity
                        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                        fragment.getActivity().startActivityForResult(intent, 1256);
                    } else {
                        if (!TextUtils.isEmpty(item.google_sku)) {
                            BillingManager.purchase(item.google_sku,
                                    new BillingManager.PurchaseCallback() {
                                        @Override
                                        public void onPurchaseFinished(boolean success) {
                                            if (success) {
                                                BillingManager.consume(item.google_sku);
                                                broadcastCollection();
                                            }
                                            CommonUtils.showToast(fragment
                                                    .getContext(), success ? "Item purchased" : "Purchasing failed");
                                        }
                                    });
                        } else {
                            CommonUtils.showToast(v.getContext(), "Item is not available for purchase right now." +
                                    " Please check again later.");
                        }
                    }
                }
            });

            // A tap on a row with media stores its mediaPath as LastAudioURI, so every audio row
            // can compare against it. It then rebuilds the playlist, restarts playback at this row
            // and broadcasts ACTION_PLAY_MUSIC. notifyDataSetChanged then redraws every play icon.
            // A row without media acts like a tap on the purchase button.
            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    String uri = item.mediaPath;
                    if (!TextUtils.isEmpty(uri)) {
                        editor.putString("LastAudioURI", uri);
                        editor.apply();
                        playlist.clear();
                        for (PostStoryItem pdItem : audioItems) {
                            playlist.add(pdItem);
                        }
                        audioPlayer.stop();
                        audioPlayer.savePlaylist(playlist);
                        // The item has a non-empty mediaPath, so buildItems put the same object
                        // into audioItems and indexOf finds it.
                        audioPlayer.playAt(playlist.indexOf(item));
                        Intent localIntent = new Intent("ACTION_PLAY_MUSIC");
                        localIntent.putExtra("item", item);
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(localIntent);

                        notifyDataSetChanged();

                        // tracking
                        AnalyticTracker.newInstance(v.getContext().getApplicationContext())
                                .markTracking(AnalyticTracker.playAudioType, feed.id);
                    } else {
                        // launch purchase
                        audioHolder.mDownload.performClick();
                    }
                }
            });

            // The top margin marks the start of a run of audio rows. It shows on row 0 or when the
            // previous row has no mediaPath. For example, in text, audio, audio, only the first
            // audio row gets it.
            if (position == 0) {
                audioHolder.upMargin.setVisibility(View.VISIBLE);
            } else {
                if (items.get(position - 1).mediaPath == null) {
                    audioHolder.upMargin.setVisibility(View.VISIBLE);
                } else
                    audioHolder.upMargin.setVisibility(View.GONE);
            }

            // The divider is hidden before a non-audio row, so it only separates consecutive audio
            // rows.
            if (position + 1 < getItemCount()) {
                if (items.get(position + 1).mediaPath == null)
                    audioHolder.mView.setVisibility(View.GONE);
                else audioHolder.mView.setVisibility(View.VISIBLE);
            }

            // The last row always gets the bottom margin, and its divider becomes INVISIBLE so the
            // spacing stays the same.
            if (getItemCount() > 0 && position == getItemCount() - 1) {
                audioHolder.lowMargin.setVisibility(View.VISIBLE);
                audioHolder.mView.setVisibility(View.INVISIBLE);
            } else {
                audioHolder.lowMargin.setVisibility(View.GONE);
            }

            audioHolder.mTvLabel.setText(!TextUtils.isEmpty(item.label) ?
                    item.label : "Unknown");


            // The playing icon appears on the row whose mediaPath equals the stored LastAudioURI;
            // resetPlayingAudio clears that value.
            if (TextUtils.equals(item.mediaPath, prefs.getString("LastAudioURI", ""))) {
                audioHolder.mBtnPlay.setImageResource(R.drawable.ic_audio_playing);
            } else {
                audioHolder.mBtnPlay.setImageResource(R.drawable.ic_audio_normal);
            }

            initialBind = false;
        } else if (holder instanceof FeedImageVH) {
            // setTags at the end of this branch rebuilds the tag bubbles and click handling on
            // every bind, since the holder may still show a previous row's tags.
            FeedImageVH feedVH = (FeedImageVH) holder;
            // image height
            if (item.ico_height > 0 && item.ico_width > 0) {
                // The minimum height keeps the icon's aspect ratio at the screen width minus 32
                // dp. For example, a 1080 px screen at density 3 gives 984 px, and a 500 by 250
                // icon gives 984 / 500 × 250 = 492 px.
                float padding = CommonUtils.dpToPx(16 * 2, feedVH.itemView.getContext());
                float imageWidth = CommonUtils.getScreenSize(feedVH.itemView.getContext())[0] - padding;
                double ratio = (double) imageWidth / (double) item.ico_width;
                int imageHeight = (int) (ratio * item.ico_height);

                feedVH.mIvStoryItem.setMinimumHeight(imageHeight);
            }

            // check connection quality before showing high-res image
            if (ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.GOOD
                    || ConnectionMonitor.getInstance().getQuality() == ConnectionMonitor.ConnectionQuality.EXCELLENT) {
                // Only GOOD or EXCELLENT connection quality loads imagePath; any other reading
                // loads ico_picture instead.
                ImageLoader.load(feedVH.mIvStoryItem.getContext(),
                        (Object) item.imagePath, feedVH.mIvStoryItem);
            } else {
                ImageLoader.load(feedVH.mIvStoryItem.getContext(),
                        (Object) item.ico_picture, feedVH.mIvStoryItem);
            }

            // tags
            //    clear existing tags
            //     then tag
            feedVH.setTags(item.meta);

        } else if (holder instanceof FeedTextVH) {
            FeedTextVH feedVH = (FeedTextVH) holder;

            // text
            feedVH.tvText.setText(item.text);
            // A long press copies the shown text to the clipboard and fades the view in from alpha
            // 0 over one second as feedback.
            feedVH.tvText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommonUtils.copyToClipboard(v.getContext(), feedVH.tvText.getText().toString(), "Text");

                    ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1).setDuration(1000).start();

                    return true;
                }
            });
        } else if (holder instanceof FeedTextHTMLVH) {
            FeedTextHTMLVH htmlVH = (FeedTextHTMLVH) holder;
            String html = CommonUtils.wrapInHtml(item.text);

            // Loading with the android_asset base URL lets relative references in the wrapped HTML
            // resolve against the app's bundled assets.
            htmlVH.wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } else if (holder instanceof FeedOptionVH) {
            FeedOptionVH optionVH = (FeedOptionVH) holder;

            // The overlay is reset on every bind because a recycled holder may still show another
            // row's check. The code below re-checks it only when this row is selected.
            optionVH.layoutSelected.setVisibility(View.GONE);

            // update view
            optionVH.mTxOptionKey.setText(item.key);
            optionVH.mTxOptionLabel.setText(item.label);

            // The option image is hidden unless the row has an imagePath, in which case it loads
            // with a placeholder.
            optionVH.mIvOptionImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.imagePath)) {
                ImageLoader.loadWithPlaceholder(optionVH.mIvOptionImage.getContext(),
                        item.imagePath, optionVH.mIvOptionImage, R.drawable.img_load);
                optionVH.mIvOptionImage.setVisibility(View.VISIBLE);
            }

            // update selection
            if (selectedOptions.length > 1 && selectedOptions[position] != null) {
                // set multi selection
                optionVH.setChecked(true);
            } else if (selectedOptions.length == 1 && selectedOptions[0] != null
                    && selectedOptions[0].equals(item.key)) {
                // set selected holder
                optionVH.setChecked(true);
                // In multi choice the slot for this position decides the check. In single choice
                // the row is checked only when its key equals slot 0, and selectedHolder is moved
                // to this holder, since the checked row may now live in a different holder after
                // recycling.
                selectedHolder = optionVH;
            }
        } else if (holder instanceof LockedVH) {
            bindLocked((LockedVH) holder);
        } else if (holder instanceof WhisperVH) {
            WhisperVH whisperHolder = (WhisperVH) holder;

            // Publishers see only the button that opens the feedback list; other users see the
            // input form.
            whisperHolder.btnEdit.setVisibility(FeatureFlags.isPublisher ? View.GONE : View.VISIBLE);
            whisperHolder.btnSend.setVisibility(FeatureFlags.isPublisher ? View.GONE : View.VISIBLE);
            whisperHolder.lblWhisper.setVisibility(FeatureFlags.isPublisher ? View.GONE : View.VISIBLE);
            whisperHolder.etWhisper.setVisibility(FeatureFlags.isPublisher ? View.GONE : View.VISIBLE);
            whisperHolder.btnShowWhispers.setVisibility(FeatureFlags.isPublisher ? View.VISIBLE : View.GONE);

            if (!FeatureFlags.isPublisher) {
                // set whisper already submitted
                if (!TextUtils.isEmpty(whisperReply)) {
                    // With a reply on record, the form shows read-only: no background, no padding,
                    // one line, and an edit button instead of send.
                    whisperHolder.btnSend.setVisibility(View.GONE);
                    whisperHolder.btnEdit.setVisibility(View.VISIBLE);
                    whisperHolder.etWhisper.setBackground(null);
                    whisperHolder.etWhisper.setText(whisperReply);
                    whisperHolder.etWhisper.setEnabled(false);
                    whisperHolder.etWhisper.setPadding(0, 0, 0, 0);
                    whisperHolder.etWhisper.setMinLines(1);
                } else {
                    // With no reply, the editable form is shown and fetchWhisperReply runs. A
                    // reply found by that fetch rebinds this last row into the read-only branch,
                    // so the fetch stops repeating.
                    whisperHolder.btnSend.setVisibility(View.VISIBLE);
                    whisperHolder.btnEdit.setVisibility(View.GONE);
                    whisperHolder.etWhisper.setBackgroundResource(R.drawable.sh_rect_box_grey);
                    whisperHolder.etWhisper.setEnabled(true);

                    int padding = (int) CommonUtils.dpToPx(5, whisperHolder.etWhisper.getContext());
                    whisperHolder.etWhisper.setPadding(padding, padding, padding, padding);

                    // fetch whisper reply
                    fetchWhisperReply();
                }
            }
        } else if (holder instanceof PollingVH) {
            PollingVH pollingHolder = (PollingVH) holder;

            // Results start hidden on every bind; showVoteResults makes them visible only when
            // counts match this story's options.
            pollingHolder.layoutPollingResult.setVisibility(View.GONE);


            // hide buttons for read-only stories
            if (FeatureFlags.isPublisher) {
                pollingHolder.btnSendResult.setVisibility(View.GONE);
                pollingHolder.tvPollingInfo.setVisibility(View.GONE);
            }

            // check if votes have been retrieved
            if (!voteCounts.isEmpty()) {
                // Publishers see counts as soon as they exist. Other users see them only after
                // voting, when pollVotes is non-empty.
                if (FeatureFlags.isPublisher) {
                    pollingHolder.showVoteResults();
                } else {
                    if (!TextUtils.isEmpty(pollVotes)) {
                        pollingHolder.showVoteResults();
                    }
                }
            }
            // fetch vote results
            else {
                // display no vote results for read-only stories
                if (FeatureFlags.isPublisher) {
                    // Publishers get an explicit empty-state text. For everyone, the fetch below
                    // runs on each bind while voteCounts is empty. It stops once a non-empty
                    // result fills the map and rebinds this row.
                    pollingHolder.layoutPollingResult.setVisibility(View.VISIBLE);
                    pollingHolder.tvTotalVotes.setText("No votes submitted yet");
                }

                // fetch vote counts
                fetchVoteCounts(holder.itemView.getContext());
            }

            // pollVotes holds the user's previous choice, so the footer shows it and offers a
            // resubmit. Without it, fetchPollResults asks the server for an earlier vote.
            if (!TextUtils.isEmpty(pollVotes)) {
                // Only brackets and commas are replaced, so ["A","C"] is shown as "A"  "C" with
                // its quotes kept.
                String msg = "Thank you for participating\n\nYou chose option: " + " "
                        + pollVotes.replace("[", "").replace("]", "").replace(",", "  ")
                        + "\nYou may select new choices and resubmit";
                pollingHolder.tvPollingInfo.setText(msg);
                pollingHolder.btnSendResult.setText(R.string.resubmit_choices);
            } else {
                // get votes
                fetchPollResults();
            }
        }
    }

    /**
     * Hides all three offers, then shows each one that has data: the story price, the subscription
     * and the bundles containing this story. A NullPointerException at any step ends binding with
     * the panes shown so far.
     */
    private void bindLocked(LockedVH lockedVH) {
        try {
            lockedVH.mLayoutBuyStory.setVisibility(View.GONE);
            lockedVH.mLayoutBuyStoryInfo.setVisibility(View.GONE);
            lockedVH.mLayoutBuyBundle.setVisibility(View.GONE);
            lockedVH.mLayoutBuyBundleInfo.setVisibility(View.GONE);
            lockedVH.mLayoutSubscribe.setVisibility(View.GONE);
            lockedVH.mLayoutSubscribeInfo.setVisibility(View.GONE);

            // get story price
            if (!TextUtils.isEmpty(feed.price)) {
                // The buy pane and its info pane appear together only when the feed has a price
                // string.
                lockedVH.mLayoutBuyStory.setVisibility(View.VISIBLE);
                lockedVH.mLayoutBuyStoryInfo.setVisibility(View.VISIBLE);

                // Falls back to an IDR prefix when the feed has no currency. For example, price
                // 25000 with no currency shows IDR 25,000.
                String curr = !TextUtils.isEmpty(feed.currency) ? feed.currency + " " : "IDR ";
                // The price text is parsed as a double before formatting, so it must be numeric.
                String price = curr + priceFormat.format(Double.valueOf(feed.price));
                lockedVH.mTvPriceBuy.setText(price);
            }


            // Whether the subscription pane appears depends only on AppInfo.isSubscribeAvailable.
            // The price text below is set even when the pane stays hidden.
            if (AppInfo.isSubscribeAvailable()) {
                lockedVH.mLayoutSubscribe.setVisibility(View.VISIBLE);
                lockedVH.mLayoutSubscribeInfo.setVisibility(View.VISIBLE);
            }

            // The monthly price uses the app-wide currency with the same IDR fallback and
            // formatting as the story price.
            String price = AppInfo.getInstance().monthly_price;
            String curr = AppInfo.getInstance().currency;
            if (!TextUtils.isEmpty(price)) {
                String currency = !TextUtils.isEmpty(curr) ? curr + " " : "IDR ";
                price = currency + priceFormat.format(Double.valueOf(price));
                lockedVH.mTvPriceSubscribe.setText(price);
            }

            // get bundles where story is included
            if (ErrorHandler.getFeedBundles() != null) {
                // getFeedBundles maps feed ids to lists of bundles. The label shows how many
                // bundles include this story, for example 2 package(s).
                ArrayList bundles = (ArrayList) ErrorHandler.getFeedBundles().get(feed.id);
                if (bundles != null && !bundles.isEmpty()) {
                    lockedVH.mLayoutBuyBundle.setVisibility(View.VISIBLE);
                    lockedVH.mLayoutBuyBundleInfo.setVisibility(View.VISIBLE);
                    lockedVH.mTvPriceBundle.setText(bundles.size() + " package(s)");
                }
            }
        } catch (NullPointerException e) {
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder compares against these same TYPE ordinals, so the two must stay in
        // step.
        return items.get(position).type.ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id; together with setHasStableIds(true), a row's id changes
        // whenever rows before it are added or removed.
        return position;
    }

    /**
     * Shows a loading dialog and saves the text. On success it stores the text and the returned
     * id, then rebinds the last row, which buildItems made the feedback row. context must be an
     * Activity for the error path.
     */
    private void sendWhisper(Context context, final String msg) {
        final LoadingDialog dialog = LoadingDialog.open(context, false);

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // The dialog is dismissed first on both paths, so a failure never leaves it open.
                dialog.dismiss();
                whisperReply = msg;
                // The response must carry an id; it becomes replyId for later saves and votes.
                replyId = result.value.get("id").getAsString();
                // refresh whisper submission area
                notifyItemChanged(items.size() - 1);
                // show message
                CommonUtils.showToast(context, "Feedback sent");
            }

            @Override
            public void onError(String[] messages, Throwable t) {
                dialog.dismiss();
                ErrorHandler.showError((Activity) context, messages, t);
            }
        };

        // get logged in user
        String member_id = SharedPrefs.getInstance().getString("logged_id", null);
        // The two clients take the member id in different argument positions, and only the
        // non-publisher call passes replyId.
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().saveWhisper(AppInfo.getId(), feed.id, member_id, null, msg, callback);
        } else {
            BillionsApi.getInstance().saveWhisper(AppInfo.getId(), feed.id, null, member_id, msg, replyId, callback);
        }
    }

    /**
     * Runs only with a logged-in member. On a non-null reply it stores the text and id and rebinds
     * the last row. Errors are ignored, so the form simply stays editable.
     */
    private void fetchWhisperReply() {
        String member_id = SharedPrefs.getInstance().getString("logged_id", null);
        if (member_id != null) {
            // Cancelling the previous request keeps two callbacks from racing to overwrite
            // replyId.
            if (pendingCall != null) pendingCall.cancel();
            pendingCall = BillionsApi.getInstance().getOwnWhisperForm(AppInfo.getId(), feed.id, new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    // The response's result field must be a JSON object; the reply is read only
                    // when present and not JSON null.
                    JsonObject data = result.value.get("result").getAsJsonObject();
                    if (data != null && data.get("reply") != null && !data.get("reply").isJsonNull()) {
                        whisperReply = data.get("reply").getAsString();
                        replyId = data.get("id").getAsString();
                        notifyItemChanged(getItemCount() - 1);
                    }
                }

                @Override
                public void onError(String[] message, Throwable error) {

                }
            });
        }
    }

    /**
     * Reads the votes field of the same own-form response. Since it shares pendingCall with
     * fetchWhisperReply, whichever runs later cancels the other's pending request.
     */
    void fetchPollResults() {
        String member_id = SharedPrefs.getInstance().getString("logged_id", null);
        if (member_id != null) {
            if (pendingCall != null) pendingCall.cancel();
            pendingCall = BillionsApi.getInstance().getOwnWhisperForm(AppInfo.getId(), feed.id, new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    JsonObject data = result.value.get("result").getAsJsonObject();
                    if (data != null && data.get("votes") != null && !data.get("votes").isJsonNull()) {
                        pollVotes = data.get("votes").getAsString();
                        replyId = data.get("id").getAsString();
                        notifyItemChanged(getItemCount() - 1);
                    }
                }

                @Override
                public void onError(String[] message, Throwable error) {

                }
            });
        }
    }

    /**
     * Replaces voteCounts with the server's result object, which maps option keys to counts, then
     * rebinds the last row. A missing, null or empty result changes nothing and triggers no
     * rebind.
     */
    void fetchVoteCounts(Context context) {

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // Each condition guards the next, so getAsJsonObject is reached only for a
                // present, non-null result.
                if (result.value != null && !result.value.isJsonNull()
                        && result.value.get("result") != null && !result.value.get("result").isJsonNull()
                        && result.value.getAsJsonObject("result").size() != 0) {
                    // The map is cleared only after a usable result arrives, so a failed fetch
                    // keeps the old counts.
                    JsonObject resultObject = result.value.getAsJsonObject("result");
                    // clear list
                    voteCounts.clear();
                    for (Map.Entry<String, JsonElement> entry : resultObject.entrySet()) {
                        String key = entry.getKey();
                        // Each value must be numeric; getAsLong throws for any other JSON.
                        Long count = entry.getValue().getAsLong();
                        voteCounts.put(key, count);
                    }

                    // update results
                    notifyItemChanged(getItemCount() - 1);
                }
            }

            @Override
            public void onError(String[] messages, Throwable t) {
                ErrorHandler.showError((Activity) context, messages, t);
            }
        };

        // Non-publishers read through BillionsApi and publishers through ApiRepository, and both
        // share the same callback.
        if (!FeatureFlags.isPublisher) {
            BillionsApi.getInstance().getPoolResult(AppInfo.getId(), feed.id, callback);
        } else {
            ApiRepository.getInstance().getPoolResult(AppInfo.getId(), feed.id, callback);
        }
    }

    /**
     * Collects the non-empty keys in slot order and sends them as a JSON array. For example, slots
     * null, A, null, C become ["A","C"]. On success the array becomes pollVotes, counts are
     * fetched again, and the footer is rebound.
     */
    void submitVotes(Context context) {
        // The dialog is created for every call but shown only in the non-publisher branch that
        // sends the votes.
        final LoadingDialog dialog = new LoadingDialog(context);
        final String member_id = SharedPrefs.getInstance().getString("logged_id", null);

        // convert options into json array
        ArrayList<String> options = new ArrayList<>();
        for (String key : selectedOptions) {
            if (key != null && key.length() > 0) {
                options.add(key);
            }
        }

        final String[] optionsArray = options.toArray(new String[options.size()]);
        final String json = new Gson().toJson(optionsArray);

        // Only non-publisher builds send votes from here.
        if (!FeatureFlags.isPublisher) {
            dialog.show();
            // create call
            BillionsApi.getInstance().saveVotes(AppInfo.getId(), feed.id, null, member_id, json, replyId,
                    new ApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(ResultWrapper<JsonObject> result) {
                            // pollVotes is set before the footer is rebound, so the rebind shows
                            // the thank-you text and the resubmit label.
                            dialog.dismiss();
                            // show votes
                            pollVotes = json;
                            fetchVoteCounts(context);
                            // refresh polling area
                            notifyItemChanged(getItemCount() - 1);

                            // show message
                            CommonUtils.showToast(context, "Votes sent");
                        }

                        @Override
                        public void onError(String[] messages, Throwable t) {
                            dialog.dismiss();
                            ErrorHandler.showError((Activity) context, messages, t);
                        }
                    });
        }
    }

    public StoryAdapter(Fragment fragment, Feed feed) {
        // fragment must already be attached, since getActivity is read for the screen size.
        this.screenSize = CommonUtils.getScreenSize(fragment.getActivity());
        this.fragment = fragment;
        this.feed = feed;

        // Rows are built before prefs is assigned; buildItems does not use prefs.
        buildItems(feed);

        prefs = SharedPrefs.getPreferences();

        // Stable ids are turned on in the constructor, before any RecyclerView can register an
        // observer on this adapter.
        setHasStableIds(true);
    }

    /**
     * A locked feed becomes a single LOCKED row. Otherwise the rows are the feed's content,
     * followed by a feedback row or the poll setup. A NullPointerException, for example from a
     * null contentArray, is logged and leaves only the rows added so far.
     */
    private void buildItems(Feed feed) {
        try {
            items.clear();

            if (ErrorHandler.isLocked(feed)) {
                items.add(new PostStoryItem(PostStoryItem.TYPE.LOCKED));
            } else {
                // The first content entry is removed right after copying, so it is never shown as
                // a row.
                items.addAll(feed.contentArray);
                items.remove(0);

                // audioItems is collected before any footer row is appended, so it holds only
                // content rows.
                audioItems.clear();
                for (PostStoryItem item : items) {
                    // contains uses equals, so a content entry equal to one already collected is
                    // added only once.
                    if (item.mediaPath != null && !audioItems.contains(item)) {
                        audioItems.add(item);
                    }
                }

                // Feedback and polling are exclusive. A feed with feedback enabled never reaches
                // setupOptions, so selectedOptions stays unassigned.
                if (feed.enable_whispers) {
                    items.add(new PostStoryItem(PostStoryItem.TYPE.WHISPER));
                } else {
                    // support polling/multi voting
                    setupOptions(feed);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void setupOptions(Feed feed) {
        if (!TextUtils.isEmpty(feed.question_type)) {
            // The poll footer is appended only when the feed has a question type, making it the
            // last row that notifyItemChanged targets.
            items.add(new PostStoryItem(PostStoryItem.TYPE.FOOTER_OPTION));
        }

        if (!TextUtils.isEmpty(feed.question_type) && feed.question_type.startsWith("multi")) {
            // Any question type starting with multi gets one slot per row, including the footer.
            // For example, three options plus the footer give 4 slots indexed by adapter position.
            // Every other type, including none, gets a single slot.
            selectedOptions = new String[items.size()];
        } else {
            selectedOptions = new String[1];
        }
    }

    /**
     * In multi choice, stores key in this row's slot. In single choice, unchecks the previously
     * checked holder and replaces slot 0. A null key clears the selection in either mode.
     */
    void selectOption(int position, String key) {
        if (selectedOptions.length > 1) { // multi-selection
            selectedOptions[position] = key;
        } else {
            // clear previous selection
            if (selectedHolder != null && selectedHolder instanceof FeedOptionVH) {
                ((FeedOptionVH) selectedHolder).setChecked(false);
            }
            // select current item
            selectedOptions[0] = key;
        }
    }

    /**
     * Clears the stored LastAudioURI so no row matches it, then rebinds every row so all play
     * icons go back to normal.
     */
    public void resetPlayingAudio() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastAudioURI", "");
        editor.apply();
        notifyDataSetChanged();
    }
}
