/*
 * Lists subscribers in a RecyclerView with two row kinds: a normal subscriber row and an
 * end-of-list row for a marker entry. getItemViewType picks the kind from the entry's full_name,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills and wires only the
 * normal rows.
 */
package com.elveria.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

import java.util.ArrayList;

public class SubscribersListAdapter extends RecyclerView.Adapter {
    OnSubscriberClickListener listener;
    /**
     * The constructor replaces this initial list with its argument, so the adapter shares the
     * caller's list; changes to that list appear only after a notify call.
     */
    ArrayList<Subscriber> items = new ArrayList<>();
    public SubscribersListAdapter(ArrayList<Subscriber> aDatas, OnSubscriberClickListener listener) {
        this.listener = listener;
        items = aDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a subscriber row; any other type is the end-of-list row.
        if (viewType == 0) {
            final View resView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscriber_list, parent, false);
            return new SubscriberVH(resView);
        } else {
            View resView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_end_of_list, parent, false);
            return new EndOfListViewHolder(resView);
        }
    }

    // A subscriber with this marker name stands for the end of the list
    @Override
    public int getItemViewType(int position) {
        // Comparing from the literal's side makes a null full_name give type 0 instead of
        // throwing.
        if ("thisistheendofline".equals(items.get(position).full_name)) {
            return 1;
        }
        return 0;
    }

    public static class SubscriberVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_user)
        public ImageView mIvUser;

        @BindView(R.id.sub_profile)
        public TextView mTvUser;

        public SubscriberVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // End-of-list rows have nothing to bind.
        if (holder.getItemViewType() == 0){
            final Subscriber items = this.items.get(position);
            SubscriberVH vh = (SubscriberVH) holder;
            // The listener gets the position at click time, and it must be non-null because it is
            // called without a check.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(holder.getAdapterPosition());
                }
            });
            vh.mTvUser.setText(items.full_name);
            // The image URL goes through CommonUtils.resolveUrl, with the default user image shown
            // as a placeholder.
            ImageLoader.loadWithPlaceholder(vh.mIvUser.getContext(), CommonUtils.resolveUrl(items.profile_image), vh.mIvUser, R.drawable.img_default_user);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnSubscriberClickListener {
        void onClick(int position);
    }

    public static class EndOfListViewHolder extends RecyclerView.ViewHolder {

        public EndOfListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
