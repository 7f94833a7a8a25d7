/*
 * Shows a list of feedback entries, each with the author's name and avatar from UserCache, the
 * HTML-rendered text and how long ago it was posted. onCreateViewHolder inflates a row and, when
 * FeatureFlags.isPublisher is set, hooks the avatar and name to a lookup through
 * ApiRepository.searchByIds. While the lookup runs, that row's progress bar is visible, and on
 * success ProfileDialog opens with the first returned subscriber. onBindViewHolder fills a
 * recycled holder from the entry at its position. One pendingCall field is shared by every row, so
 * a new tap cancels any lookup still running from an earlier tap.
 */
package com.elveria.app.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feedback;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Adapter for feedback rows. When FeatureFlags.isPublisher is set, tapping a row's avatar or name
 * fetches that subscriber and opens a profile dialog.
 */
public class FeedBacksAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the list given to the constructor; the adapter reads that list directly, so
     * changes to it show once the adapter is notified.
     */
    ArrayList<Feedback> feedbacks = new ArrayList<>();
    /**
     * Latest profile lookup started from any row, kept so the next tap can cancel it.
     */
    Call pendingCall;

    public FeedBacksAdapter(ArrayList<Feedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View linearLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
        final FeedbackVH holder = new FeedbackVH(linearLayout);
        // Checked once per created holder: if the list is empty or the flag is off at that moment,
        // that holder never gets these listeners, even when it is rebound later.
        if (!feedbacks.isEmpty() && FeatureFlags.isPublisher) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (pendingCall != null)
                        pendingCall.cancel();
                    // The entry is looked up at click time through holder.getAdapterPosition(), not captured here,
                    // because one holder is reused for different rows.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    Feedback feedback = feedbacks.get(adapterPosition);
                    // An entry without sub_id gets no lookup and no progress bar.
                    if (!TextUtils.isEmpty(feedback.sub_id)) {
                        holder.mProgressBar.setVisibility(View.VISIBLE);
                        // Searches by the single sub_id of the tapped entry within the current app
                        // id.
                        pendingCall = ApiRepository.getInstance().searchByIds(AppInfo.getId(), feedback.sub_id, new ApiCallback<JsonObject>() {
                            @Override
                            public void onSuccess(ResultWrapper<JsonObject> response) {
                                holder.mProgressBar.setVisibility(View.GONE);
                                // Only element 0 of the "rows" array is turned into the Subscriber
                                // shown; an empty array is reported as a failure.
                                if (response.value.getAsJsonArray("rows").size() == 0) {
                                    CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                    return;
                                }
                                JsonObject userJson = response.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                                Subscriber subscriber = new Gson().fromJson(userJson, Subscriber.class);
                                // Only an AppCompatActivity context supplies the fragment manager;
                                // in any other context the parsed subscriber is not shown.
                                if (v.getContext() instanceof AppCompatActivity) {
                                    ProfileDialog.showProfile(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), subscriber);

                                }
                            }

                            @Override
                            public void onError(String[] errors, Throwable e) {
                                holder.mProgressBar.setVisibility(View.GONE);
                                CommonUtils.showToast(v.getContext(), "Failed to get user data");
                            }
                        });

                    }
                }
            };
            holder.iv_profile.setOnClickListener(onClickListener);
            holder.tv_profile.setOnClickListener(onClickListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackVH feedbackVH = (FeedbackVH) holder;

        // Both branches set the name and image, so a recycled holder never keeps the previous
        // row's author; an entry without sub_id shows a blank name and the default avatar.
        if (!TextUtils.isEmpty(feedbacks.get(position).sub_id)) {
            Subscriber subscriber = UserCache.getSubscriber(feedbacks.get(position).sub_id);
            feedbackVH.tv_profile.setText(subscriber.full_name);
            ImageLoader.loadWithPlaceholder(feedbackVH.iv_profile.getContext(), CommonUtils.resolveUrl(subscriber.profile_image), feedbackVH.iv_profile, R.drawable.img_default_user);
        } else {
            feedbackVH.tv_profile.setText("");
            ImageLoader.load(feedbackVH.iv_profile.getContext(), Integer.valueOf(R.drawable.img_default_user), feedbackVH.iv_profile);
        }

        // Newlines become <br /> before HTML parsing because HTML rendering treats a raw newline
        // as plain whitespace, which would join the lines.
        feedbackVH.tv_feedback.setText(Html.fromHtml(feedbacks.get(position).content.replace("\n", "<br />")));
        // created_at holds seconds, the relative time needs milliseconds
        double time = Double.valueOf(feedbacks.get(position).created_at) * 1000;
        // For example, created_at "1500" becomes 1500000 ms before it is turned into the relative
        // phrase that follows "Posted ".
        String relativeTime = DateUtils.getRelativeTimeSpanString(feedbackVH.tv_posted.getContext(), (long) time, true).toString();
        feedbackVH.tv_posted.setText("Posted " + relativeTime);
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    /**
     * Row holder whose annotated fields ButterKnife fills from the row view at construction.
     */
    public class FeedbackVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_user)
        public ImageView iv_profile;
        @BindView(R.id.sub_profile)
        public TextView tv_profile;
        @BindView(R.id.tv_feedback_content)
        public TextView tv_feedback;
        @BindView(R.id.tv_posted_at)
        public TextView tv_posted;

        @BindView(R.id.progress_bar)
        public ProgressBar mProgressBar;

        public FeedbackVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Starts hidden; only a profile lookup makes it visible.
            mProgressBar.setVisibility(View.GONE);
        }

    }
}
