/*
 * Shows live stream history as a list: a null entry is drawn as a spinning loading row, and every
 * other entry as an item with title, start date, thumbnail, play and delete buttons. Tapping the
 * thumbnail, play button or row opens VideoWebViewerActivity for the entry's broadcast id. Delete
 * asks for confirmation, shows a loading dialog and calls ApiRepository.removeFromBundles. On
 * success it broadcasts "live_stream_delete" with the row position and leaves the list change to
 * the receiver. When FeatureFlags.isPublisher is set, the delete button shows, because
 * onCreateViewHolder sets deleteEnabled before the item holder's constructor reads it.
 */
package com.elveria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.LiveStreamHistory;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.view.XTextView;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LiveStreamHistoryAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these two values, so onCreateViewHolder always builds one of
     * the two holders.
     */
    private final int viewTypeItem = 1;
    final private int viewTypeProgress = 0;
    ArrayList<LiveStreamHistory> histories;
    /**
     * Must be an Activity, because the delete confirmation casts it to one; it also backs the
     * loading dialog, the toast and the local broadcast.
     */
    private Context context;

    /**
     * Set only by hideLastDivider and never cleared; when set, the final row hides its separator.
     */
    private boolean lastDividerHidden = false;
    /**
     * Once set to true it stays true for this adapter; holders created after that show the delete
     * button.
     */
    private boolean deleteEnabled;
    /**
     * Dialog opened for a confirmed delete and dismissed by either API callback.
     */
    LoadingDialog loadingDialog;


    public LiveStreamHistoryAllAdapter(ArrayList<LiveStreamHistory> histories, Context context) {
        this.histories = histories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View linearLayout = null;
        // Must come before the holder is constructed below, since LiveStreamHistoryAllVH reads
        // deleteEnabled in its constructor.
        if (FeatureFlags.isPublisher)
            deleteEnabled = true;
        if (viewType == viewTypeProgress) {
            linearLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
            holder = new LiveStreamHistoryProgress(linearLayout);
        } else if (viewType == viewTypeItem) {
            linearLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_histoty_all, parent, false);
            holder = new LiveStreamHistoryAllVH(linearLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LiveStreamHistoryProgress) {
            LiveStreamHistoryProgress liveStreamHistoryProgress = (LiveStreamHistoryProgress) holder;
            // The loading row has no data of its own; its bar just spins.
            liveStreamHistoryProgress.pBar.setIndeterminate(true);

        } else if (holder instanceof LiveStreamHistoryAllVH) {
            // The entry is captured as final so the delete and play listeners can use it after
            // binding.
            final LiveStreamHistory history = histories.get(holder.getAdapterPosition());
            // started_at holds Unix seconds as text and is parsed to a double before conversion.
            // The date is shown as abbreviated month, two-digit day and four-digit year, in
            // English whatever the device locale.
            Date date = CommonUtils.fromUnixSeconds(Double.parseDouble(histories.get(position).started_at));
            String strDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(date);
            final LiveStreamHistoryAllVH vh = (LiveStreamHistoryAllVH) holder;
            vh.iv_title.setText(histories.get(holder.getAdapterPosition()).name);
            vh.iv_date.setText(strDate);

            String buildThumbnailUrl = StringUtils.buildThumbnailUrl(histories.get(holder.getAdapterPosition()).youtube_broadcast_id);
            ImageLoader.load(vh.thumbnailVideo.getContext(), buildThumbnailUrl, vh.thumbnailVideo);

            vh.playBtn.setBackgroundResource(R.drawable.ripple_effect_white);
            vh.iv_item.setBackgroundResource(R.drawable.ripple_effect_white);
            vh.mDeleteBtn.setBackgroundResource(R.drawable.ripple_effect_white);

            // Listeners are set on every bind so they refer to the entry now shown, not to one
            // from an earlier bind of this recycled holder.
            vh.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoDialog.showDialog((Activity) context, "Delete Confirmation",
                            "Are you sure to delete?",
                            new YesNoDialog.YesNoListener() {
                                @Override
                                public void onClick(YesNoDialog.ButtonResult result) {
                                    if (result == YesNoDialog.ButtonResult.YES) {

                                        loadingDialog = LoadingDialog.open(context, false);
                                        ApiRepository.getInstance()
                                                .removeFromBundles(AppInfo.getId(), history.id,
                                                        new ApiCallback<JsonObject>() {
                                                            @Override
                                                            public void onSuccess(ResultWrapper<JsonObject> response) {
                                                                // The list is not changed here. The receiver of
                                                                // "live_stream_delete" gets the row's current
                                                                // position and handles the removal.
                                                                Intent intent = new Intent("live_stream_delete");
                                                                // Read at callback time, so the index reflects rows
                                                                // moved since binding; it is
                                                                // RecyclerView.NO_POSITION (-1) if the row is no
                                                                // longer in the adapter.
                                                                intent.putExtra("index",holder.getAdapterPosition());
                                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                                loadingDialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onError(String[] errors, Throwable e) {
                                                                super.onError(errors, e);
                                                                // The loading dialog is dismissed on failure too,
                                                                // and the row stays in the list.
                                                                loadingDialog.dismiss();
                                                                Toast.makeText(context, "Error, failed to remove", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

                                    }
                                }
                            });
                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {
                // Reassigned on each click, so every launch gets a fresh intent.
                Intent intent;

                @Override
                public void onClick(View v) {

                    intent = new Intent(v.getContext(), VideoWebViewerActivity.class);

                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    intent.putExtra("is_preview", true);
                    intent.putExtra("is_live_stream_history", true);
                    intent.putExtra("live_streaming_id", history.youtube_broadcast_id);

                    v.getContext().startActivity(intent);
                }
            };
            vh.playBtn.setOnClickListener(onClickListener);

            vh.thumbnailVideo.setOnClickListener(onClickListener);

            vh.iv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row reuses the play button's listener, so all three taps start the
                    // same viewer.
                    vh.playBtn.performClick();
                }
            });

            // Both cases are set because holders are recycled. For 5 items, only position 4 hides
            // its separator, and only after hideLastDivider.
            if (lastDividerHidden && position == getItemCount() - 1)
                vh.line.setVisibility(View.GONE);
            else
                vh.line.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their separator
     * until they are rebound.
     */
    public void hideLastDivider() {
        lastDividerHidden = true;
    }


    // a null entry stands for the loading row
    @Override
    public int getItemViewType(int i) {
        return (histories.get(i) != null) ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return histories == null ? 0 : histories.size();
    }


    /**
     * Holder for the null entry used as the loading row.
     */
    public class LiveStreamHistoryProgress extends RecyclerView.ViewHolder {

        @BindView(R.id.pB)
        public ProgressBar pBar;

        public LiveStreamHistoryProgress(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public class LiveStreamHistoryAllVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_Title)
        public XTextView iv_title;
        @BindView(R.id.iv_Date)
        public XTextView iv_date;
        @BindView(R.id.iv_Cover)
        public ImageView thumbnailVideo;
        @BindView(R.id.iv_playBtn)
        public ImageView playBtn;
        @BindView(R.id.line_seperator)
        public ImageView line;
        @BindView(R.id.iv_item)
        public LinearLayout iv_item;
        @BindView(R.id.iv_DeleteBtn)
        public ImageView mDeleteBtn;


        public LiveStreamHistoryAllVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Reads the outer adapter's flag at construction, so the button's visibility is fixed
            // per holder and not updated on later binds.
            if (deleteEnabled)
                mDeleteBtn.setVisibility(View.VISIBLE);
            else
                mDeleteBtn.setVisibility(View.GONE);
        }

    }
}
