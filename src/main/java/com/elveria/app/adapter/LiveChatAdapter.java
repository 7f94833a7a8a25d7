/*
 * Shows live-stream chat messages in a RecyclerView, one row per Answer in the public answers
 * list. Callers fill that list and then use notifyItemsChanged or the standard notify methods.
 * Each row's name and avatar follow from created_by: negative ids mark messages sent as the app,
 * and other ids are looked up in UserCache and compared with the signed-in subscriber stored in
 * SharedPrefs. In publisher builds, tapping an avatar fetches that subscriber from the API and
 * opens ProfileDialog. The pendingRequest field is shared by all rows, so starting a new lookup
 * cancels the previous one.
 */
package com.elveria.app.adapter;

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
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

public class LiveChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers change this list directly, and every bind and click indexes into it by adapter
     * position, so each change must be followed by a notify call.
     */
    public ArrayList<Answer> answers = new ArrayList<>();
    /**
     * Holds the in-flight profile lookup for the whole adapter; each avatar tap cancels it before
     * starting its own.
     */
    Call pendingRequest;
    RecyclerView recyclerView;

    public LiveChatAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livestream_chat, parent, false);
        final ChatViewHolder holder = new ChatViewHolder(view);

        // The avatar listener is attached once per holder, at creation, and only when messages
        // already exist in a publisher build; holders created while the list was empty never get
        // one.
        if (!answers.isEmpty()) {
            if (FeatureFlags.isPublisher) {
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (pendingRequest != null) {
                            pendingRequest.cancel();
                        }
                        // Reads the position at click time because a recycled holder may now show
                        // a different message; NO_POSITION means the row has no current adapter
                        // position.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION)
                            return;
                        final Answer answer = answers.get(pos);
                        // A missing or negative author id (a message sent as the app) has no
                        // subscriber profile to show.
                        if (TextUtils.isEmpty(answer.created_by) || Integer.valueOf(answer.created_by) < 0)
                            return;
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // The search needs the cached subscriber's id; without one the spinner is
                        // hidden again and the tap does nothing.
                        Subscriber subscriber = UserCache.getSubscriber(answer.created_by);
                        if (subscriber.id == null) {
                            holder.progressBar.setVisibility(View.GONE);
                            return;
                        }
                        pendingRequest = ApiRepository.getInstance().searchByIds(AppInfo.getId(), subscriber.id, new ApiCallback<JsonObject>() {
                            @Override
                            public void onSuccess(ResultWrapper<JsonObject> result) {
                                holder.progressBar.setVisibility(View.GONE);
                                // The subscriber object is the first element of the "rows" array
                                // in the response; an empty array is reported as a failure.
                                if (result.value.getAsJsonArray("rows").size() == 0) {
                                    CommonUtils.showToast(v.getContext(), "Failed to get user data");
                                    return;
                                }
                                JsonObject subscriberJson = result.value.getAsJsonArray("rows").get(0).getAsJsonObject();
                                Subscriber resultSubscriber = new Gson().fromJson(subscriberJson, Subscriber.class);
                                // ProfileDialog needs a support FragmentManager, so it opens only
                                // when the clicked view's context is an AppCompatActivity.
                                if (v.getContext() instanceof AppCompatActivity) {
                                    ProfileDialog.showProfile(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), resultSubscriber);
                                }
                            }

                            @Override
                            public void onError(String[] messages, Throwable error) {
                                holder.progressBar.setVisibility(View.GONE);
                                CommonUtils.showToast(v.getContext(), "Failed to get user data");
                            }
                        });


                    }
                });
            }
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        Answer answer = answers.get(pos);
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        // Clears the background first so a recycled row that showed an app message does not keep
        // the highlight.
        holder.rootView.setBackground(null);

        String chatMsg = answer.chat;
        holder.messageView.setText(chatMsg);

        if (!TextUtils.isEmpty(answer.created_by)) {
            // A negative author id means the message was sent as the app. Such a row gets the
            // rounded highlight, the label "You" for the publisher or the app's full name
            // otherwise, and an avatar URL of ApiConfig.baseUrl + "/" + cover.
            if (Integer.valueOf(answer.created_by) < 0) {
                AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
                holder.rootView.setBackgroundResource(R.drawable.sh_rounded_livestream_chat_item);
                holder.userNameView.setText(FeatureFlags.isPublisher ? "You" : appInfo.getFullName());
                String profileImageUrl = ApiConfig.baseUrl + "/" + appInfo.cover;
                ImageLoader.loadWithPlaceholder(holder.avatarView.getContext(), profileImageUrl, holder.avatarView, R.drawable.ic_user_chat);
            } else {
                Subscriber subscriber = UserCache.getSubscriber(answer.created_by);
                Subscriber me = SharedPrefs.getInstance().getObject(Subscriber.class);
                // In subscriber builds, the viewer's own messages, matched by id against the
                // stored Subscriber, are labelled "You" and show the viewer's profile image.
                if (!FeatureFlags.isPublisher && answer.created_by.equals(me.id)) {
                    holder.userNameView.setText("You");
                    ImageLoader.loadWithPlaceholder(holder.avatarView.getContext(), CommonUtils.resolveUrl(me.profile_image), holder.avatarView, R.drawable.ic_user_chat);
                } else if (subscriber != null) {
                    holder.userNameView.setText(subscriber.full_name == null ? "Anonymous" : subscriber.full_name);
                    ImageLoader.loadWithPlaceholder(holder.avatarView.getContext(), CommonUtils.resolveUrl(subscriber.profile_image), holder.avatarView, R.drawable.ic_user_chat);
                } else {
                    holder.userNameView.setText("Anonymous");
                    ImageLoader.load(holder.avatarView.getContext(), Integer.valueOf(R.drawable.ic_user_chat), holder.avatarView);
                }

            }
        } else {
            // A message without an author id gets the generic name and the placeholder avatar,
            // loaded as a drawable resource.
            holder.userNameView.setText("Anonymous");
            ImageLoader.load(holder.avatarView.getContext(), Integer.valueOf(R.drawable.ic_user_chat), holder.avatarView);
        }
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * The optional second argument is an item count, not an end position: notifyItemsChanged(3, 2)
     * refreshes positions 3 and 4, and notifyItemsChanged(3) refreshes only position 3. Any extra
     * values after the first are ignored.
     */
    public void notifyItemsChanged(int start, int... end) {
        if (end.length > 0) {
            notifyItemRangeChanged(start, end[0]);
        } else {
            notifyItemChanged(start);
        }
    }

    /**
     * Looks up the row's views once; the progress bar starts hidden and is shown only while a
     * profile lookup runs.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView userNameView;
        TextView messageView;
        ImageView avatarView;
        ProgressBar progressBar;

        public ChatViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            progressBar.setVisibility(View.GONE);
        }
    }
}
