/*
 * Shows a list of public questions, each with either its stored answer or an inline reply box, and
 * passes typed replies to a ChatReplyListener. onCreateViewHolder wires the reply button of each
 * new row. onBindViewHolder uses replied_by to decide whether a row is answered, and fills in the
 * asker's name and avatar from UserCache. Submitting a reply updates the row on screen at once and
 * hands the adapter position and text to the listener.
 */
package com.elveria.app.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.UserCache;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ChatAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Answer> answers;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * May be null; then the reply button does nothing beyond the empty-text check.
     */
    ChatReplyListener replyListener;

    public ChatAnswerAdapter(List<Answer> answers, ChatReplyListener replyListener) {
        this.replyListener = replyListener;
        this.answers = answers;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_chat_pub, parent, false);
        final PublicChatViewHolder holder = new PublicChatViewHolder(view);
        // The listener is attached once per holder and reads the holder's adapter position at
        // click time, so it stays correct as the holder is recycled to other rows.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = holder.replyInput.getText().toString();
                // Input that is empty or only whitespace is not sent; focus returns to the box
                // instead.
                if (TextUtils.isEmpty(reply.trim())) {
                    holder.replyInput.requestFocus();
                    return;
                }

                if (replyListener != null) {
                    // The row switches to the answered look right away, showing the typed text,
                    // before the listener acts on it.
                    holder.inputLayout.setVisibility(View.GONE);
                    holder.answer.setVisibility(View.VISIBLE);
                    holder.answer.setText(reply);
                    replyListener.onReplySubmitted(holder.getAdapterPosition(), holder.replyInput.getText().toString());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Answer answer = answers.get(position);
        PublicChatViewHolder viewHolder = (PublicChatViewHolder) holder;
        // Clears any text typed into a recycled row before it shows another question.
        viewHolder.replyInput.setText("");
        viewHolder.question.setText(answer.question);
        // Question time comes from created_at, read as Unix seconds and shown as HH:mm.
        viewHolder.questionTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.created_at)));
        // A non-null replied_by marks the question as answered: the input is hidden and the stored
        // reply and its time are shown. Otherwise the input returns and the answer views are
        // hidden.
        if (answer.replied_by != null) {
            viewHolder.inputLayout.setVisibility(View.GONE);
            viewHolder.answer.setVisibility(View.VISIBLE);
            viewHolder.answerTime.setVisibility(View.VISIBLE);
            viewHolder.answer.setText(answer.reply);
            viewHolder.answerTime.setText(timeFormat.format(CommonUtils.fromUnixSeconds(answer.replied_at)));
        } else {
            viewHolder.inputLayout.setVisibility(View.VISIBLE);
            viewHolder.answer.setVisibility(View.GONE);
            viewHolder.answerTime.setVisibility(View.GONE);
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.fansName.setVisibility(View.VISIBLE);
        }
        // The asker's name and picture come from UserCache by created_by, with ic_user_chat as the
        // image placeholder.
        if (!TextUtils.isEmpty(answer.created_by)) {
            Subscriber subscriber = UserCache.getSubscriber(answer.created_by);
            viewHolder.fansName.setText(subscriber.full_name);
            ImageLoader.loadWithPlaceholder(viewHolder.avatar.getContext(),
                    CommonUtils.resolveUrl(subscriber.profile_image), viewHolder.avatar, R.drawable.ic_user_chat);
        }

    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * Caches the row's views by id so binding and the reply click can reach them without searching
     * the layout.
     */
    public static class PublicChatViewHolder extends RecyclerView.ViewHolder {
        public TextView question;
        public TextView answer;
        public TextView questionTime;
        public TextView answerTime;
        public EditText replyInput;
        public ImageView avatar;
        public TextView fansName;
        public View answerItem;
        public View inputLayout;
        public View replyButton;

        public PublicChatViewHolder(View view) {
            super(view);
            question = (TextView) view.findViewById(R.id.tv_question);
            answer = (TextView) view.findViewById(R.id.tv_answer);
            questionTime = (TextView) view.findViewById(R.id.time_question);
            answerTime = (TextView) view.findViewById(R.id.time_answer);
            replyInput = (EditText) view.findViewById(R.id.et_chat);
            avatar = (ImageView) view.findViewById(R.id.iv_from);
            answerItem = view.findViewById(R.id.chat_item_answer);
            inputLayout = view.findViewById(R.id.fl_chat_input);
            replyButton = view.findViewById(R.id.btn_reply);
            fansName = (TextView) view.findViewById(R.id.tv_fans_name);
        }
    }

    /**
     * Receives the row's adapter position and the reply text. The text is trimmed only for the
     * emptiness check, so it is passed on untrimmed.
     */
    public interface ChatReplyListener {
        void onReplySubmitted(int position, String message);
    }

}
