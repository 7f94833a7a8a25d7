/*
 * Lists private conversations, one row per chat, each showing the last message text, its time, an
 * unread marker, and the subscriber's name and avatar from UserCache. Row clicks go to
 * OnChatItemClickListener by adapter position, and every count query reports the list size to
 * OnChatItemLongClickListener. In publisher mode, tapping the avatar looks up that subscriber
 * through ApiRepository and opens a ProfileDialog with the result. One shared Call field holds the
 * latest lookup, and starting a new lookup cancels the previous one.
 */
package com.elveria.app.chat.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.PrivateChat;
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

public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    List<PrivateChat> chats;
    /**
     * Optional; row clicks are ignored while it is null.
     */
    OnChatItemClickListener itemClickListener;
    /**
     * Optional receiver of the list size, notified from getItemCount.
     */
    OnChatItemLongClickListener countListener;
    /**
     * The most recent subscriber lookup, shared by all rows; each avatar click cancels it before
     * starting a new one.
     */
    Call call;

    public PrivateChatAdapter(List<PrivateChat> chats) {
        this.chats = chats;
        timeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Can be set at any time, because the click handler reads this field when the click happens.
     */
    public void setItemClickListener(OnChatItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Takes effect on the next getItemCount call.
     */
    public void setCountListener(OnChatItemLongClickListener listener) {
        this.countListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_chat_group, parent, false);
        final GroupChatViewHolder holder = new GroupChatViewHolder(view);
        // Reads the position at click time so a recycled holder reports the row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        // Avatar clicks are wired only when the list is non-empty and the publisher flag is on at
        // the moment the holder is created.
        if (!chats.isEmpty()) {
            if (FeatureFlags.isPublisher) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (call != null)
                            call.cancel();
                        int position = holder.getAdapterPosition();
                        // NO_POSITION is returned while the row is being removed or the data
                        // changed before a new layout; the click is then ignored.
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        PrivateChat chat = chats.get(position);
                        // Chats without a subscriber id start no lookup and show no spinner.
                        if (!TextUtils.isEmpty(chat.subscriber_id)) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            // Looks up the subscriber by the chat's subscriber id, then shows a
                            // profile built from the reply.
                            call = ApiRepository.getInstance().searchByIds(AppInfo.getId(), chat.subscriber_id,
                                    new ApiCallback<JsonObject>() {
                                        @Override
                                        public void onSuccess(ResultWrapper<JsonObject> response) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            // The reply must hold a "rows" array. An empty array
                                            // means no subscriber matched, so only a toast is
                                            // shown; otherwise the first row is mapped to a
                                            // Subscriber with Gson.
                                            if (response.value.getAsJsonArray("rows").size() == 0) {
                                                CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                                return;
                                            }
                                            JsonObject object = response.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                                            Subscriber subscriber1 = new Gson().fromJson(object, Subscriber.class);
                                            // The dialog needs a support FragmentManager, so it
                                            // opens only when the view's context is an
                                            // AppCompatActivity.
                                            if (v.getContext() instanceof AppCompatActivity) {
                                                ProfileDialog.showProfile(((AppCompatActivity) v.getContext())
                                                        .getSupportFragmentManager(), subscriber1);
                                            }
                                        }

                                        @Override
                                        public void onError(String error[], Throwable throwable) {
                                            // Any failure hides the spinner and shows the same
                                            // toast as an empty result.
                                            holder.progressBar.setVisibility(View.GONE);
                                            CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivateChat chat = chats.get(position);
        GroupChatViewHolder viewHolder = (GroupChatViewHolder) holder;
        // HTML text is rendered with its styling; an empty or null text clears the recycled view.
        if (!TextUtils.isEmpty(chat.chat)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                viewHolder.message.setText(Html.fromHtml(chat.chat, Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.message.setText(Html.fromHtml(chat.chat));
            }
        } else {
            viewHolder.message.setText("");
        }

        // A zero created_at hides the time label.
        if (chat.created_at != 0.0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(timeFormat.format(CommonUtils.fromUnixSeconds(chat.created_at)));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }

        // The unread view is only shown or hidden; its text is not set here.
        if (chat.unread) {
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadCount.setVisibility(View.GONE);
        }

        // Name and avatar come from UserCache by the chat's subscriber id, with ic_user_chat as
        // the image placeholder.
        Subscriber subscriber = UserCache.getSubscriber(chat.subscriber_id);
        viewHolder.name.setText(subscriber.full_name);
        ImageLoader.loadWithPlaceholder(viewHolder.avatar.getContext(),
                CommonUtils.resolveUrl(subscriber.profile_image), viewHolder.avatar, R.drawable.ic_user_chat);
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, not only when the list changes, so the listener can
        // receive the same count many times.
        if (countListener != null)
            countListener.onCountChanged(chats.size());
        return chats.size();
    }

    public static class GroupChatViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView message;
        public TextView time;
        public TextView unreadCount;
        public ImageView avatar;
        public ProgressBar progressBar;

        public GroupChatViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            message = (TextView) view.findViewById(R.id.tv_message);
            time = (TextView) view.findViewById(R.id.tv_time);
            unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
            avatar = (ImageView) view.findViewById(R.id.iv_user);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            // The spinner starts hidden; the avatar lookup shows it and both callbacks hide it
            // again.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnChatItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the list size each time getItemCount runs; nothing in this adapter reports long
     * clicks to it.
     */
    public interface OnChatItemLongClickListener {
        void onCountChanged(int count);
    }
}
