/*
 * Shows a list of Comment objects as chat rows, each with the comment text, a time, the sender's
 * name and avatar, and a date heading when the day changes from the row above. The adapter keeps
 * the caller's list itself, so the owner edits that list and then calls a notify method. Sender
 * details come from UserCache when the comment has a subscriber id and from AppInfo otherwise.
 * When FeatureFlags.isPublisher is set, tapping the avatar or name fetches that subscriber's
 * record by id and opens it in ProfileDialog, and each new tap cancels the lookup started before
 * it.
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

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, not copied, so rows follow whatever the owner adds or removes before
     * notifying.
     */
    List<Comment> comments;
    /**
     * "hh:mm a" is a 12-hour clock, so a comment at 13:05 shows as 01:05 PM in an English locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Used only for the day heading: abbreviated month, two-digit day and four-digit year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * One field shared by every holder, so a tap on any row cancels the lookup begun by any
     * earlier tap.
     */
    Call pendingCall;

    public CommentAdapter(List<Comment> comments) {
        super();
        this.comments = comments;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        final CommentHolder holder = new CommentHolder(v);

        // In admin mode, tapping a subscriber's avatar or name opens their profile
        if (FeatureFlags.isPublisher) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (pendingCall != null) {
                        pendingCall.cancel();
                    }

                    // The position is read at tap time, not at creation, because holders are
                    // reused for other rows; NO_POSITION means the row is not currently bound to
                    // an item, so the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Comment comment = comments.get(position);
                    // Comments without a subscriber id are shown as the app's own, so taps on them
                    // start no lookup.
                    if (!TextUtils.isEmpty(comment.subscriber_id)) {
                        // The row's spinner stays up until onSuccess or onError hides it.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // A cache miss gives an "Anonymous" subscriber with no id, so the search
                        // uses the comment's own subscriber id.
                        pendingCall = ApiRepository.getInstance().searchByIds(AppInfo.getId(), comment.subscriber_id, new ApiCallback<JsonObject>() {
                            @Override
                            public void onSuccess(ResultWrapper<JsonObject> result) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Uses the first row of "rows"; an empty array shows an error instead.
                                if (result.value.getAsJsonArray("rows").size() == 0) {
                                    CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                    return;
                                }
                                JsonObject row = result.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                                Gson gson = new Gson();
                                // Gson fills Subscriber from the row's fields by name.
                                Subscriber data = gson.fromJson(row, Subscriber.class);
                                // ProfileDialog needs a support FragmentManager; if the view's
                                // context is not an AppCompatActivity the fetched data is dropped
                                // without a message.
                                if (v.getContext() instanceof AppCompatActivity) {
                                    ProfileDialog.showProfile(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), data);
                                }
                            }

                            @Override
                            public void onError(String[] messages, Throwable error) {
                                holder.progressBar.setVisibility(View.GONE);
                                // Network or server failures get the same toast as an empty
                                // result.
                                CommonUtils.showToast(v.getContext(), "Failed to get user data");
                            }
                        });
                    }
                }
            };
            // Avatar and name share one listener, so either tap starts the same lookup.
            holder.avatar.setOnClickListener(listener);
            holder.nameText.setOnClickListener(listener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        CommentHolder commentHolder = (CommentHolder) holder;

        commentHolder.commentText.setText(comment.comment);
        // A created_at of zero means no known time, so the time view is removed from the layout
        // instead of showing the epoch.
        if (comment.created_at != 0) {
            commentHolder.timeText.setVisibility(View.VISIBLE);
            // created_at is seconds since the epoch; fromUnixSeconds turns it into a Date for
            // formatting.
            commentHolder.timeText.setText(timeFormat.format(CommonUtils.fromUnixSeconds(comment.created_at)));
        } else {
            commentHolder.timeText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(comment.subscriber_id)) {
            // Name and avatar come from the cached subscriber, with ic_user_chat passed as the
            // placeholder image.
            Subscriber model = UserCache.getSubscriber(comment.subscriber_id);
            commentHolder.nameText.setText(model.full_name);
            ImageLoader.loadWithPlaceholder(commentHolder.avatar.getContext(), CommonUtils.resolveUrl(model.profile_image),
                    commentHolder.avatar, R.drawable.ic_user_chat);
        } else {
            // With no subscriber id the row shows the app's full name and its cover image, joined
            // to ApiConfig.baseUrl with a slash.
            commentHolder.nameText.setText(AppInfo.getInstance().getFullName());
            ImageLoader.loadWithPlaceholder(commentHolder.avatar.getContext(), ApiConfig.baseUrl + "/" + AppInfo.getInstance().cover, commentHolder.avatar, R.drawable.ic_user_chat);
        }

        // Reset on every bind because holders are reused; a heading left visible from another row
        // would otherwise remain.
        commentHolder.dateSeparator.setVisibility(View.GONE);
        // Row 0 has no earlier row to compare with, so it never gets a heading.
        if (position > 0) {
            Comment last = comments.get(position - 1);
            Calendar thisCal = Calendar.getInstance();
            thisCal.setTime(CommonUtils.fromUnixSeconds(comment.created_at));
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime(CommonUtils.fromUnixSeconds(last.created_at));

            // Year and day-of-year are both compared, so the same day-of-year in different years
            // still counts as a change; e.g. previous at 23:50 on day 100 and this at 00:10 on day
            // 101 differ, so the heading shows this comment's date.
            if (thisCal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR)
                    || thisCal.get(Calendar.DAY_OF_YEAR) != lastCal.get(Calendar.DAY_OF_YEAR)) {
                commentHolder.dateSeparator.setVisibility(View.VISIBLE);
                commentHolder.dateSeparator.setText(dateFormat.format(thisCal.getTime()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Finds each row's views once when the holder is made, so binding does not search the layout
     * again.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        public TextView commentText;
        public TextView timeText;
        public TextView dateSeparator;
        public TextView nameText;
        public LinearLayout chatItem;
        public ImageView avatar;
        public ProgressBar progressBar;

        public CommentHolder(View view) {
            super(view);
            commentText = (TextView) view.findViewById(R.id.tv_comment);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            dateSeparator = (TextView) view.findViewById(R.id.tv_date_separator);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            chatItem = (LinearLayout) view.findViewById(R.id.chat_item);
            avatar = (ImageView) view.findViewById(R.id.iv_user);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // The spinner starts hidden; only a publisher's tap shows it.
            progressBar.setVisibility(View.GONE);
        }
    }
}
