/*
 * Renders private chat messages as bubbles. Messages without an admin id sit on the right as
 * outgoing, and those with one sit on the left as incoming. Binding fills the HTML text, the time,
 * the bubble side and the background. It also shows a date heading when a message falls on a
 * different day from the one above it. ReversePrivateChatViewHolder caches each row's views so
 * binding only sets values.
 */
package com.elveria.app.chat.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.model.PrivateChat;
import com.elveria.lib.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PrivateChat> chats;
    /**
     * 24-hour hours and minutes in the device's default zone, set by the constructor.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Month abbreviation, day and four-digit year for the date heading.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    public ChatMessageAdapter(List<PrivateChat> chats) {
        this.chats = chats;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_chat, parent, false);
        return new ReversePrivateChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivateChat chat = chats.get(position);
        ReversePrivateChatViewHolder viewHolder = (ReversePrivateChatViewHolder) holder;
        // HTML text is rendered with its styling; an empty or null text clears the recycled view.
        if (!TextUtils.isEmpty(chat.chat) ) {
            // From Android N the mode flag is required; earlier releases use the single-argument
            // overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                viewHolder.message.setText(Html.fromHtml(chat.chat, Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.message.setText(Html.fromHtml(chat.chat));
            }
        } else {
            viewHolder.message.setText("");
        }
        // A zero created_at hides the time label rather than showing the epoch start.
        if (chat.created_at != 0 ) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(timeFormat.format(CommonUtils.fromUnixSeconds(chat.created_at)));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }
        // A 70 dp gap on the far side keeps a bubble from filling the row.
        int margin = (int) CommonUtils.dpToPx(70, viewHolder.itemView.getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.chatItem.getLayoutParams();
        // A null admin_id puts the message on the right with the outgoing balloon, and a set one
        // puts it on the left. Both margins and the gravity are reset each time because the row
        // may be recycled.
        if (chat.admin_id == null) {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = 0;
            viewHolder.chatItem.setBackgroundResource(R.drawable.balloon_outgoing_normal);
        } else {
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = margin;
            viewHolder.chatItem.setBackgroundResource(R.drawable.balloon_incoming_normal);
        }

        // Reset first so a recycled row never keeps an old heading.
        viewHolder.dateSeparator.setVisibility(View.GONE);
        // Row 0 has no predecessor and never shows a heading. Other rows show the current
        // message's date when its year or day of year differs from the previous message's.
        if (position > 0) {
            PrivateChat prevChat = chats.get(position - 1);
            Calendar today = Calendar.getInstance();
            today.setTime(CommonUtils.fromUnixSeconds(chat.created_at));
            Calendar prevDay = Calendar.getInstance();
            prevDay.setTime(CommonUtils.fromUnixSeconds(prevChat.created_at));
            // For example, messages on the last day of one year and the first day of the next
            // differ in both fields, so a heading appears.
            boolean sameDay = today.get(Calendar.YEAR) == prevDay.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == prevDay.get(Calendar.DAY_OF_YEAR);
            if (!sameDay) {
                viewHolder.dateSeparator.setVisibility(View.VISIBLE);
                viewHolder.dateSeparator.setText(dateFormat.format(today.getTime()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Looks up the message, time, heading and bubble container once per inflated row.
     */
    public static class ReversePrivateChatViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView time;
        public TextView dateSeparator;
        public LinearLayout chatItem;

        public ReversePrivateChatViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.tv_chat);
            time = (TextView) view.findViewById(R.id.tv_time);
            dateSeparator = (TextView) view.findViewById(R.id.tv_date_separator);
            chatItem = (LinearLayout) view.findViewById(R.id.chat_item);
        }
    }

}
