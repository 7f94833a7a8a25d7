/*
 * Shows a side menu as a RecyclerView list in which each entry is a string resource id. That id
 * serves as the label text and as the key that picks the entry's icon and click action. The host
 * passes the ids and a MenuListener to the constructor and can swap the ids later with setMenuIds.
 * A click either starts an activity directly or hands the action to the listener. Every click,
 * handled or not, also sends an analytics event labelled with the entry's text.
 */
package com.elveria.app.feature.side_menu;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.FeedbackActivity;
import com.elveria.app.MainSettingActivity;
import com.elveria.app.WebViewActivity;
import com.elveria.app.chat.ChatActivity;
import com.elveria.app.feature.catalog.CatalogActivity;
import com.elveria.app.feature.event.EventListActivity;
import com.elveria.app.feature.live_stream.LiveStreamingActivity;
import com.elveria.app.report.ReportActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.FeatureFlags;

public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * String resource ids in display order. Item count, binding and click handling all index into
     * this array, so each id must resolve with getString.
     */
    int[] menuIds;
    /**
     * Carries out actions that the adapter does not handle by starting an activity. It must be
     * non-null whenever the list holds an id routed to it: categories, bundles, login, subscribe
     * or logout.
     */
    MenuListener listener;

    public SideMenuAdapter(int[] menuIds, MenuListener listener) {
        this.menuIds = menuIds;
        this.listener = listener;
    }

    /**
     * Replaces the whole list. notifyDataSetChanged() is invoked right after the array is swapped, so the list is
     * refreshed from the new ids.
     */
    public void setMenuIds(int[] menuIds) {
        this.menuIds = menuIds;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_side_menu, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured when the holder is created,
                // because RecyclerView reuses this holder for different rows. It is looked up in
                // the current menuIds, so ids swapped in by setMenuIds apply from the next click.
                int position = holder.getAdapterPosition();
                int menuId = menuIds[position];
                // Entries shared by both roles are handled here. Ids that match none of these
                // cases fall through to the role-specific switch below, which runs after this one
                // on every click.
                switch (menuId) {
                    case R.string.live_streaming:
                        LiveStreamingActivity.start(context);
                        break;

                    case R.string.link:
                        Intent linkIntent = new Intent(context, WebViewActivity.class);
                        context.startActivity(linkIntent);
                        break;

                    case R.string.catalog:
                        Intent catalogIntent = new Intent(context, CatalogActivity.class);
                        context.startActivity(catalogIntent);
                        break;

                    case R.string.event:
                        Intent chatIntent = new Intent(context, EventListActivity.class);
                        context.startActivity(chatIntent);
                        break;

                    // All three chat variants open the same chat screen; only their icons differ
                    // in onBindViewHolder.
                    case R.string.chat:
                    case R.string.public_chat:
                    case R.string.private_chat:
                        ChatActivity.launch(context);
                        break;

                    case R.string.categories:
                        listener.onCategories();
                        break;

                    case R.string.bundles:
                        listener.onBundles();
                        break;

                    default:
                        break;
                }

                // The same id can act differently per role. Logout calls onDebugLogout for a
                // publisher but onLogout otherwise. Feedback acts only for non-publishers, while
                // feedbacks acts only for publishers.
                if (FeatureFlags.isPublisher) {
                    switch (menuId) {
                        case R.string.settings:
                            Intent intent = new Intent(context, MainSettingActivity.class);
                            context.startActivity(intent);
                            break;

                        // Report, feedbacks and analytics all open the same report screen.
                        case R.string.report:
                        case R.string.feedbacks:
                        case R.string.analytics:
                            ReportActivity.start(context);
                            break;

                        case R.string.logout:
                            listener.onDebugLogout();
                            break;
                    }
                } else {
                    switch (menuId) {
                        case R.string.feedback:
                            Intent intent = new Intent(context, FeedbackActivity.class);
                            context.startActivity(intent);
                            break;

                        case R.string.settings:
                            Intent settingsIntent = new Intent(context, MainSettingActivity.class);
                            context.startActivity(settingsIntent);
                            break;

                        case R.string.login:
                            listener.onLogin();
                            break;

                        case R.string.subscribe:
                            listener.onSubscribe();
                            break;

                        case R.string.logout:
                            listener.onLogout();
                            break;

                    }
                }

                // Runs for every click, including ids that no switch handled. The event label is
                // built from the entry's displayed text through formatLabel.
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.sideMenu, AnalyticsEvents.formatLabel(context.getString(menuId)), null, null);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MenuViewHolder instances.
        MenuViewHolder menuHolder = (MenuViewHolder) holder;
        Context context = menuHolder.nameText.getContext();
        menuHolder.nameText.setText(context.getString(menuIds[position]));

        // The icon is picked from the same id that set the label. Several ids share an icon, such
        // as subscribe and login. Any id not listed gets the default icon, so a new entry still
        // renders with something.
        switch (menuIds[position]) {
            case R.string.link:
                menuHolder.iconView.setImageResource(R.drawable.ic_vector_link_black);
                break;

            case R.string.event:
                menuHolder.iconView.setImageResource(R.drawable.ic_event);
                break;

            case R.string.chat:
            case R.string.public_chat:
                menuHolder.iconView.setImageResource(R.drawable.button_add_chat);
                break;

            case R.string.private_chat:
                menuHolder.iconView.setImageResource(R.drawable.icon_private_chat);
                break;

            case R.string.subscribe:
            case R.string.login:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_subscribe);
                break;

            case R.string.feedback:
            case R.string.feedbacks:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_feedback);
                break;

            case R.string.logout:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_logout);
                break;

            case R.string.settings:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_settings);
                break;

            case R.string.report:
            case R.string.analytics:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_analytics);
                break;

            case R.string.bundles:
                menuHolder.iconView.setImageResource(R.drawable.icon_bundles);
                break;

            case R.string.categories:
                menuHolder.iconView.setImageResource(R.drawable.icon_category);
                break;

            case R.string.live_streaming:
                menuHolder.iconView.setImageResource(R.drawable.ic_vector_live_tv_black);
                break;

            default:
                menuHolder.iconView.setImageResource(R.drawable.ic_side_menu_default);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return menuIds.length;
    }

    /**
     * Holds the label and icon views of one item_side_menu row, looked up once when the row is
     * inflated, so binding does not repeat findViewById.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconView;

        public MenuViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Callbacks for menu actions that the host must carry out. For logout, the adapter calls
     * onDebugLogout for a publisher and onLogout for other users.
     */
    public interface MenuListener {
        void onSubscribe();

        void onLogin();

        void onLogout();

        void onDebugLogout();

        void onCategories();

        void onBundles();
    }
}
