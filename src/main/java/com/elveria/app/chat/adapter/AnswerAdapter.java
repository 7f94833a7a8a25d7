/*
 * Shows one row per Answer: the question with its time, the asker's cached name and avatar, and
 * the reply block when there is one. onCreateViewHolder inflates a row and, for a publisher, adds
 * an avatar click that fetches the asker's full profile and opens it in a dialog. onBindViewHolder
 * fills each row from the list the adapter was given. The single pending lookup is kept in one
 * field shared by every row, so a new click cancels the previous request.
 */
package com.elveria.app.chat.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;

public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so rows read from the same list the caller changes,
     * and getItemCount tracks its size.
     */
    List<Answer> answers;
    /**
     * The latest profile lookup from any row, kept so the next click can cancel it and at most one
     * lookup is in flight.
     */
    Call call;
    /**
     * "HH:mm" gives a 24-hour time, e.g. 14:05, and one instance formats both question and reply
     * times.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public AnswerAdapter(List<Answer> answers) {
        this.answers = answers;
        // Times are shown in the device's current zone.
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_chat_sub, parent, false);
        final AnswerHolder holder = new AnswerHolder(view);
        // The click handler is attached only if the list already has items and the publisher flag
        // is set when the holder is created; holders made otherwise never open a profile.
        if (answers.isEmpty() || !FeatureFlags.isPublisher) {
            return holder;
        }
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (call != null) {
                    call.cancel();
                }
                // The row is looked up at click time through getAdapterPosition, because a holder
                // is reused for other positions after it is created.
                Answer answer = answers.get(holder.getAdapterPosition());
                if (!TextUtils.isEmpty(answer.created_by)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The cached subscriber supplies the id sent to the server, which returns the
                    // full profile.
                    final Subscriber subscriber = UserCache.getSubscriber(answer.created_by);
                    call = ApiRepository.getInstance().searchByIds(AppInfo.getId(), subscriber.id, new ApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(ResultWrapper<JsonObject> wrapper) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Only the first element of the response's "rows" array is used.
                            JsonObject result = wrapper.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                            Subscriber subs = new Gson().fromJson(result, Subscriber.class);
                            // The dialog needs a support fragment manager, so it opens only when
                            // the clicked view belongs to an AppCompatActivity.
                            if (v.getContext() instanceof AppCompatActivity) {
                                ProfileDialog.showProfile(((AppCompatActivity) v.getContext())
                                        .getSupportFragmentManager(), subs);
                            }
                        }

                        @Override
                        public void onError(String[] errors, Throwable throwable) {
                            holder.progressBar.setVisibility(View.GONE);
                            CommonUtils.showToast(v.getContext(), "Failed to get user data");
                        }
                    });
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        Answer answer = answers.get(position);
        AnswerHolder holder = (AnswerHolder) h;

        holder.questionText.setText(answer.question);
        // A created_at of 0 means no time, so the time view is hidden instead of showing a time
        // derived from zero.
        if (answer.created_at != 0) {
            holder.questionTime.setVisibility(View.VISIBLE);
            holder.questionTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.created_at)));
        } else {
            holder.questionTime.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(answer.created_by)) {
            // Name and avatar come from the local subscriber cache, keyed by the answer's
            // created_by id.
            Subscriber subs = UserCache.getSubscriber(answer.created_by);
            holder.fansName.setText(subs.full_name);
            ImageLoader.loadWithPlaceholder(holder.profileImage.getContext(),
                    CommonUtils.resolveUrl(subs.profile_image), holder.profileImage, R.drawable.ic_user_chat);
        }
        // The answer block is shown whenever replied_by is non-null, with the reply's time.
        if (answer.replied_by != null) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.answerText.setText(answer.reply);
            holder.answerTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.replied_at)));
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * Holds the row's views so they are found once at creation, not on each bind.
     */
    public static class AnswerHolder extends RecyclerView.ViewHolder {

        public TextView questionText;
        public TextView answerText;
        public TextView questionTime;
        public TextView answerTime;
        public ImageView profileImage;
        public View answerLayout;
        public TextView fansName;
        public ProgressBar progressBar;

        public AnswerHolder(View view) {
            super(view);
            questionText = (TextView) view.findViewById(R.id.tv_question);
            answerText = (TextView) view.findViewById(R.id.tv_answer);
            questionTime = (TextView) view.findViewById(R.id.time_question);
            answerTime = (TextView) view.findViewById(R.id.time_answer);
            fansName = (TextView) view.findViewById(R.id.tv_fans_name);
            profileImage = (ImageView) view.findViewById(R.id.iv_from);
            answerLayout = view.findViewById(R.id.chat_item_answer);
            // The spinner starts hidden so it appears only during a profile lookup.
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }
    }
}
