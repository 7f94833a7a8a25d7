/*
 * Renders a list of private chat messages as chat bubbles in a RecyclerView, with one row per
 * message. onCreateViewHolder inflates the row and caches its views in PrivateChatViewHolder.
 * onBindViewHolder fills each row's text, time, side and background, and compares the message's
 * day with the previous message's day to decide whether to show a date heading. The adapter reads
 * the caller's list directly by position.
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

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PrivateChat> chats;
    /**
     * Hours and minutes on a 24-hour clock; the constructor sets it to the device's default time
     * zone.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Month abbreviation, two-digit day and four-digit year, used only for the date heading.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    public ChatAdapter(List<PrivateChat> chats) {
        this.chats = chats;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_chat, parent, false);
        return new PrivateChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivateChat chat = chats.get(position);
        PrivateChatViewHolder viewHolder = (PrivateChatViewHolder) holder;
        // Message text is parsed as HTML so markup shows as styling. An empty or null text clears
        // the view, which matters because a recycled row still holds its previous message.
        if (!TextUtils.isEmpty(chat.chat) ) {
            // Android N and later take an explicit mode flag; older releases only offer the
            // one-argument overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                viewHolder.message.setText(Html.fromHtml(chat.chat, Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.message.setText(Html.fromHtml(chat.chat));
            }
        } else {
            viewHolder.message.setText("");
        }
        // A zero timestamp hides the time label instead of formatting the start of the Unix epoch.
        if (chat.created_at != 0.0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(timeFormat.format(CommonUtils.fromUnixSeconds(chat.created_at)));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }

        // 70 dp left on the side opposite the bubble keeps it from spanning the full row width.
        int margin = (int) CommonUtils.dpToPx(70, viewHolder.itemView.getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.chatItem.getLayoutParams();
        // Messages with an admin id sit on the right with the outgoing balloon, and all others sit
        // on the left with the incoming one. Both margins are set on every bind because the layout
        // params belong to a recycled view.
        if (chat.admin_id != null) {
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

        // The heading is hidden first so a recycled row does not keep one from its previous
        // message.
        viewHolder.dateSeparator.setVisibility(View.GONE);
        // The first row never gets a heading. A later row gets one when its calendar day in the
        // default zone differs from the previous row's; for example, 23:50 followed by 00:10 shows
        // the new day's date above the second message.
        if (position > 0) {
            PrivateChat prevChat = chats.get(position - 1);
            Calendar today = Calendar.getInstance();
            today.setTime(CommonUtils.fromUnixSeconds(chat.created_at));
            Calendar prevDay = Calendar.getInstance();
            prevDay.setTime(CommonUtils.fromUnixSeconds(prevChat.created_at));
            // Year is compared along with day of year, since day numbers repeat every year.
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
     * Holds the row's views, found once by id so that binding only sets values.
     */
    public static class PrivateChatViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView time;
        public TextView dateSeparator;
        public LinearLayout chatItem;

        public PrivateChatViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.tv_chat);
            time = (TextView) view.findViewById(R.id.tv_time);
            dateSeparator = (TextView) view.findViewById(R.id.tv_date_separator);
            chatItem = (LinearLayout) view.findViewById(R.id.chat_item);
        }
    }
}
