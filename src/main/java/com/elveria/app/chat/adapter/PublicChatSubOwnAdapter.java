/*
 * Shows a read-only list of questions, each with its answer when one exists, using a row layout
 * with no reply input. Each row binds the question and its time, shows the answer block only for
 * answered items, and always hides the asker's details. AnswerViewHolder gets its views through
 * ButterKnife's @BindView fields.
 */
package com.elveria.app.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.lib.model.Answer;
import com.elveria.lib.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class PublicChatSubOwnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Answer> answers;
    /**
     * 24-hour hours and minutes in the device's default zone, set by the constructor.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public PublicChatSubOwnAdapter(List<Answer> answers) {
        this.answers = answers;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_chat_sub, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Answer answer = answers.get(position);
        AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
        viewHolder.mTvQuestion.setText(answer.question);

        // A zero created_at hides the question time rather than showing the epoch start.
        if (answer.created_at != 0.0) {
            viewHolder.mTvQuestionTime.setVisibility(View.VISIBLE);
            viewHolder.mTvQuestionTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.created_at)));
        } else {
            viewHolder.mTvQuestionTime.setVisibility(View.GONE);
        }

        // A non-null replied_by marks the item as answered. The whole answer block is then shown
        // with the reply and its time; otherwise the block is hidden.
        if (answer.replied_by != null) {
            viewHolder.mItemAnswer.setVisibility(View.VISIBLE);
            viewHolder.mTvAnswer.setText(answer.reply);
            viewHolder.mTvAnswerTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.replied_at)));
        } else {
            viewHolder.mItemAnswer.setVisibility(View.GONE);
        }
        // The asker's layout and name are hidden on every bind, so no recycled row can show them.
        viewHolder.mLayoutFrom.setVisibility(View.GONE);
        viewHolder.mTvFansName.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_question)
        public TextView mTvQuestion;
        @BindView(R.id.tv_answer)
        public TextView mTvAnswer;
        @BindView(R.id.time_question)
        public TextView mTvQuestionTime;
        @BindView(R.id.time_answer)
        public TextView mTvAnswerTime;
        @BindView(R.id.tv_fans_name)
        public TextView mTvFansName;
        @BindView(R.id.chat_item_answer)
        public View mItemAnswer;
        @BindView(R.id.iv_from)
        public ImageView mIvFrom;
        @BindView(R.id.progress_bar)
        public ProgressBar pbar;
        @BindView(R.id.layout_from)
        public View mLayoutFrom;


        public AnswerViewHolder(View view) {
            super(view);
            // Fills every @BindView field from this row and throws if any id is missing; the
            // fields are null before this call.
            ButterKnife.bind(this, view);
        }
    }
}
