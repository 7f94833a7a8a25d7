/*
 * Renders Comment items as reply rows, showing each item's reply field with its time, the sender's
 * name and avatar, and a date heading whenever the calendar day differs from the row before. It
 * inflates the same item_comment layout as the comment list and takes sender details from
 * UserCache for subscriber replies and from AppInfo for the app's own. The list is held by
 * reference, so its owner changes it in place and then notifies. With FeatureFlags.isPublisher on,
 * tapping the avatar or name searches for that subscriber by id and opens the first match in
 * ProfileDialog, each tap cancelling the previous lookup.
 */
package com.elveria.app.comment;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Comment;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same instance the owning screen edits; nothing here copies it.
     */
    List<Comment> comments;
    /**
     * 12-hour time with AM/PM, e.g. 13:05 appears as 01:05 PM in an English locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Format for the day heading only: short month, two-digit day, four-digit year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * Shared by all holders; starting a lookup from any row cancels the one in progress from
     * another.
     */
    Call pendingCall;

    public ReplyAdapter(List<Comment> comments) {
        super();
        this.comments = comments;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given only for layout params; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        final ReplyHolder holder = new ReplyHolder(v);

        // In admin mode, tapping a subscriber's avatar or name opens their profile
        if (FeatureFlags.isPublisher) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (pendingCall != null) {
                        pendingCall.cancel();
                    }

                    // Holders are recycled, so the current position is fetched on each tap;
                    // NO_POSITION means the row has no bound item and the tap does nothing.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Comment comment = comments.get(position);
                    // Replies with no subscriber id are the app's own and have no profile to
                    // fetch.
                    if (!TextUtils.isEmpty(comment.subscriber_id)) {
                        // Hidden again in both onSuccess and onError.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // A cache miss gives an "Anonymous" subscriber with no id, so the search
                        // uses the comment's subscriber_id.
                        pendingCall = ApiRepository.getInstance().searchByIds(AppInfo.getId(), comment.subscriber_id, new ApiCallback<JsonObject>() {
                            @Override
                            public void onSuccess(ResultWrapper<JsonObject> result) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Reads the first row only; an empty "rows" is reported as a failure.
                                if (result.value.getAsJsonArray("rows").size() == 0) {
                                    CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                    return;
                                }
                                JsonObject row = result.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                                Gson gson = new Gson();
                                // Gson maps the row's JSON fields onto Subscriber by name.
                                Subscriber data = gson.fromJson(row, Subscriber.class);
                                // The dialog is shown through a support FragmentManager, so it
                                // appears only when the context is an AppCompatActivity.
                                if (v.getContext() instanceof AppCompatActivity) {
                                    ProfileDialog.showProfile(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), data);
                                }
                            }

                            @Override
                            public void onError(String[] messages, Throwable error) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Request failures show the same toast as an empty search.
                                CommonUtils.showToast(v.getContext(), "Failed to get user data");
                            }
                        });
                    }
                }
            };
            // One listener serves both the avatar and the name.
            holder.avatar.setOnClickListener(listener);
            holder.nameText.setOnClickListener(listener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        ReplyHolder replyHolder = (ReplyHolder) holder;

        // Shows reply, not comment.
        replyHolder.replyText.setText(comment.reply);
        // Zero means no known time, so the time view is hidden rather than showing the epoch.
        if (comment.created_at != 0) {
            replyHolder.timeText.setVisibility(View.VISIBLE);
            // created_at holds seconds since the epoch, turned into a Date before formatting.
            replyHolder.timeText.setText(timeFormat.format(CommonUtils.fromUnixSeconds(comment.created_at)));
        } else {
            replyHolder.timeText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(comment.subscriber_id)) {
            // Name and avatar come from the cached subscriber entry; ic_user_chat is the
            // placeholder image.
            Subscriber model = UserCache.getSubscriber(comment.subscriber_id);
            replyHolder.nameText.setText(model.full_name);
            ImageLoader.loadWithPlaceholder(replyHolder.avatar.getContext(), CommonUtils.resolveUrl(model.profile_image),
                    replyHolder.avatar, R.drawable.ic_user_chat);
        } else {
            // A reply with no subscriber id is shown under the app's full name and its cover image
            // at ApiConfig.baseUrl plus a slash.
            replyHolder.nameText.setText(AppInfo.getInstance().getFullName());
            ImageLoader.loadWithPlaceholder(replyHolder.avatar.getContext(), ApiConfig.baseUrl + "/" + AppInfo.getInstance().cover, replyHolder.avatar, R.drawable.ic_user_chat);
        }

        // Cleared on each bind so a reused holder does not keep another row's heading.
        replyHolder.dateSeparator.setVisibility(View.GONE);
        // The first row has no predecessor, so it never shows a heading.
        if (position > 0) {
            Comment last = comments.get(position - 1);
            Calendar thisCal = Calendar.getInstance();
            thisCal.setTime(CommonUtils.fromUnixSeconds(comment.created_at));
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime(CommonUtils.fromUnixSeconds(last.created_at));

            // The heading appears when the year or the day-of-year differs; e.g. a reply at 00:10
            // on day 101 after one at 23:50 on day 100 gets a heading with its own date.
            if (thisCal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR)
                    || thisCal.get(Calendar.DAY_OF_YEAR) != lastCal.get(Calendar.DAY_OF_YEAR)) {
                replyHolder.dateSeparator.setVisibility(View.VISIBLE);
                replyHolder.dateSeparator.setText(dateFormat.format(thisCal.getTime()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Caches the row's view lookups once per holder.
     */
    public static class ReplyHolder extends RecyclerView.ViewHolder {
        public TextView replyText;
        public TextView timeText;
        public TextView dateSeparator;
        public TextView nameText;
        public LinearLayout chatItem;
        public ImageView avatar;
        public ProgressBar progressBar;

        public ReplyHolder(View view) {
            super(view);
            // The reply text goes into the same tv_comment view the comment list uses.
            replyText = (TextView) view.findViewById(R.id.tv_comment);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            dateSeparator = (TextView) view.findViewById(R.id.tv_date_separator);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            chatItem = (LinearLayout) view.findViewById(R.id.chat_item);
            avatar = (ImageView) view.findViewById(R.id.iv_user);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // Hidden at start; only a publisher's tap shows it.
            progressBar.setVisibility(View.GONE);
        }
    }
}
