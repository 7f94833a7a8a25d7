/*
 * Shows one icon per link from an ordered map and marks the selected link with a border. The
 * constructor turns each map value into an item whose icon is chosen from words in the URL.
 * buildViewHolder inflates a holder and wires its click to the listener. applyPayload sets the
 * icon, and when a notify call carries a Gray or Black payload it fades the border in or out.
 */
package com.elveria.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebViewAdapter extends RecyclerView.Adapter {

    private ArrayList<WebViewItem> items = new ArrayList<>();
    private OnWebViewClickListener listener;
    /**
     * True until the first holder is built; it makes the border visible on that one holder only.
     */
    boolean firstBind = true;

    public WebViewAdapter(LinkedHashMap<String, String> webviewlist, OnWebViewClickListener listener) {
        this.listener = listener;
        items.clear();
        int counter = 0;
        // Keys are ignored. LinkedHashMap keeps insertion order, so item positions follow the
        // map's order.
        for (Map.Entry<String, String> pair : webviewlist.entrySet()) {
            items.add(new WebViewItem(pair.getValue(), counter));
            counter++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((ViewHolder) holder, position);
    }

    /**
     * RecyclerView binds through this overload, passing an empty list for a full bind, so
     * applyPayload sets the icon on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        applyPayload((ViewHolder) holder, position, payloads);
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        final View resView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webview_list_object, parent, false);
        final ViewHolder holder = new ViewHolder(resView);
        holder.IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(holder.getAdapterPosition());
            }
        });

        // Only the first created holder starts with its border shown
        if (firstBind) {
            holder.mIvBorder.setAlpha(1.0f);
            firstBind = false;
        }

        // Holders are never recycled, so the border state set here or by a payload stays with the
        // same item.
        holder.setIsRecyclable(false);

        return holder;
    }

    public void onBindItem(ViewHolder holder, int position) {

    }

    public void applyPayload(ViewHolder viewHolder, int position, List<Object> payloads) {
        viewHolder.IV.setImageResource(items.get(position).iconRes);

        // Black fades the border to transparent and Gray fades it to opaque, each over 100 ms.
        // Black wins if both are present, and any other payload leaves the border as it is.
        if (!payloads.isEmpty()) {
            if (payloads.contains("Black"))
                viewHolder.mIvBorder.animate().alpha(0.0f).setDuration(100);
            else if (payloads.contains("Gray"))
                viewHolder.mIvBorder.animate().alpha(1.0f).setDuration(100);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnWebViewClickListener {
        void onClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.webview_list_object_image)
        ImageView IV;

        @BindView(R.id.webview_selector)
        ImageView mIvBorder;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds a link's URL, its index in the map, and its icon resource.
     */
    private class WebViewItem {
        int iconRes = 0;
        String url;
        int position;

        // Picks the icon from the service named in the url
        WebViewItem(String url, int position) {
            this.url = url;
            this.position = position;

            // The checks run in order and the first match wins, so a URL containing both facebook
            // and youtube gets the Facebook icon. A URL with none of these words gets the generic
            // web icon.
            if (url.contains("facebook"))
                iconRes = R.drawable.icon_social_facebook;
            else if (url.contains("instagram"))
                iconRes = R.drawable.icon_social_instagram;
            else if (url.contains("line"))
                iconRes = R.drawable.icon_social_line;
            else if (url.contains("google"))
                iconRes = R.drawable.icon_social_gplus;
            else if (url.contains("twitter"))
                iconRes = R.drawable.icon_social_twitter;
            else if (url.contains("sound"))
                iconRes = R.drawable.icon_social_soundcloud;
            else if (url.contains("spotify"))
                iconRes = R.drawable.icon_social_spotify;
            else if (url.contains("youtube"))
                iconRes = R.drawable.icon_social_youtube;
            else if (url.contains("vevo"))
                iconRes = R.drawable.icon_social_vevo;
            else if (url.contains("tokopedia"))
                iconRes = R.drawable.icon_social_tokopedia;
            else if (url.contains("bukalapak"))
                iconRes = R.drawable.icon_social_bukalapak;
            else if (url.contains("telegram"))
                iconRes = R.drawable.icon_social_telegram;
            else
                iconRes = R.drawable.icon_social_web;

        }
    }
}
