/*
 * Lists events in a RecyclerView, newest start time first, with month headers between rows and an
 * edit/delete menu shown only to publishers. The constructor sorts the given feed list in place.
 * Binding reads each Feed's first content item for the cover and title, and reads the feed itself
 * for location and start time. A null entry is shown as a loading spinner row. Row taps go to the
 * listener set through setOnEventClickListener, menu actions go to the presenter passed as host,
 * and a delete first needs a yes/no confirmation.
 */
package com.elveria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.feature.event.EventListContract;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.ImageLoader;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.view.XTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class EventListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null feed entry maps to VIEW_TYPE_PROGRESS and any other entry maps to VIEW_TYPE_EVENT.
     */
    private final int VIEW_TYPE_PROGRESS = 0;
    private final int VIEW_TYPE_EVENT = 1;
    private final Context context;
    private final ArrayList<Feed> feeds;
    private final EventListContract.Presenter actionListener;
    /**
     * Optional, and row taps are ignored while it is null.
     */
    private EventClickListener listener;

    public EventListAdapter(ArrayList<Feed> result, EventListContract.Presenter host, Context context) {
        // The list is kept by reference and sorted in place below, so the caller's list order
        // changes too.
        this.feeds = result;
        this.actionListener = host;
        this.context = context;

        // sort
        Collections.sort(this.feeds, new Comparator<Feed>() {
            @Override
            public int compare(Feed feed, Feed feed1) {
                return compareByStart(feed, feed1);
            }

            // Both start times are converted from Unix seconds, and rdate.compareTo(ldate)
            // reverses the natural order. For example, starts of 100, 300 and 200 end up ordered
            // 300, 200, 100.
            public int compareByStart(Feed lhs, Feed rhs) {
                Date ldate = CommonUtils.fromUnixSeconds(lhs.event_start);
                Date rdate = CommonUtils.fromUnixSeconds(rhs.event_start);
                return rdate.compareTo(ldate);
            }
        });
    }

    /**
     * Returns null for an unknown view type, though getItemViewType produces only the two known
     * ones.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_PROGRESS) {
            LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
            View view = layoutInflater.inflate(R.layout.loading_layout, parent, false);
            viewHolder = new EventListProgress(view);
        } else if (viewType == VIEW_TYPE_EVENT) {
            LayoutInflater layoutInflater = LayoutInflater.from((parent.getContext()));
            View view = layoutInflater.inflate(R.layout.item_event, parent, false);
            viewHolder = new EventListVH(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EventListVH) {

            // get feed at this position
            Feed feed = feeds.get(position);
            // contentArray must hold at least one item, or get(0) throws. Progress rows skip this
            // block entirely.
            PostStoryItem item = feed.contentArray.get(0);

            ((EventListVH) holder).bindDateSeparator();
            ((EventListVH) holder).bindCover(item.imagePath, item.ico_width, item.ico_height);
            ((EventListVH) holder).bindTitle(item.coverTitle);
            ((EventListVH) holder).bindLocation(feed.event_location);
            ((EventListVH) holder).bindDate(feed);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Feed profileFeed = feeds.get(position);
        if (profileFeed != null) {
            return VIEW_TYPE_EVENT;
        } else {
            return VIEW_TYPE_PROGRESS;
        }
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }




    /**
     * Event view holder
     */
    public class EventListVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        public XTextView iv_title;

        @BindView(R.id.tv_location)
        public XTextView iv_location;

        @BindView(R.id.tv_date)
        public XTextView iv_date;

        @BindView(R.id.iv_cover)
        public ImageView iv_cover;

        @BindView(R.id.tv_date_separator)
        public XTextView dateSeperator;

        @BindView(R.id.cv_seperator)
        public LinearLayout seperator;

        /**
         * Hidden for non-publishers, while its taps are handled through the separate menu view by
         * showEditDeletePopupMenu.
         */
        @BindView(R.id.menuBtn)
        public View menuThreeDots;

        /**
         * Taken from the inflated row and used for the popup, the dialog cast and image loading.
         * Inside this holder it shadows the adapter's own context field.
         */
        private final Context context;

        public EventListVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.context = view.getContext();

            // The flag is read once, when the holder is created, so rows that already exist keep
            // their menu state.
            if (!FeatureFlags.isPublisher) {
                menuThreeDots.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the feed at the row's current adapter position.
                    if (listener != null) {
                        listener.onEventClick(feeds.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bindTitle(String title) {
            if (title != null) {
                iv_title.setText(title);
            } else {
                iv_title.setText("");
            }
        }

        void bindLocation(String location) {

            // A null or empty location shows "TBA".
            iv_location.setText(TextUtils.isEmpty(location) ? "TBA" : location);
        }

        /**
         * event_start holds Unix seconds, and it is shown as a three-letter English month, a
         * two-digit day and a four-digit year.
         */
        void bindDate(Feed feed) {
            Date target = CommonUtils.fromUnixSeconds(feed.event_start);
            DateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            String dateText = format.format(target);
            iv_date.setText(dateText);
        }

        void bindCover(String coverUrl, int width, int height) {
                ImageLoader.loadImageInto(context, coverUrl, width, height, iv_cover);
        }

        /**
         * Shows a month header above the first row and above any row whose month and year differ
         * from the previous row's. With the list sorted newest first, rows in months M, M, N get
         * headers on rows 0 and 2.
         */
        void bindDateSeparator() {
            int position = getAdapterPosition();
            Feed feed = feeds.get(position);

            // Comparing formatted strings that include the year keeps the same month of different
            // years apart.
            if (position > 0) {
                Feed previousFeed = feeds.get(position - 1);
                Date d1 = CommonUtils.fromUnixSeconds(feed.event_start);
                Date d2 = CommonUtils.fromUnixSeconds(previousFeed.event_start);

                SimpleDateFormat format = new SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH);
                String monthStr = format.format(d1);
                String prevMonthStr = format.format(d2);

                if (!monthStr.contentEquals(prevMonthStr)) {
                    dateSeperator.setText(monthStr);
                    seperator.setVisibility(View.VISIBLE);
                } else {
                    seperator.setVisibility(View.GONE);
                }
            } else {
                seperator.setVisibility(View.GONE);
            }

            // The first row always gets a header, and this is also the only place where
            // dateSeperator itself is made visible.
            if (position == 0) {
                Date d1 = CommonUtils.fromUnixSeconds(feed.event_start);
                DateFormat format = new SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH);
                String dateText = format.format(d1);

                seperator.setVisibility(View.VISIBLE);
                dateSeperator.setVisibility(View.VISIBLE);
                dateSeperator.setText(dateText);
            }
        }

        @OnClick(R.id.menu)
        /*
         * Popup menu click response
         */
        public void showEditDeletePopupMenu(View view) {

            //creating a popup menu
            PopupMenu popup = new PopupMenu(context, view);
            popup.getMenu().add("Edit");
            popup.getMenu().add("Delete");

            // Any exception while reading the feed is swallowed, and the popup then shows with no
            // click listener, so its items do nothing.
            if (getAdapterPosition() < feeds.size()) {
                try {
                    // The feed is captured now, so a later menu choice acts on the row the popup
                    // was opened from even if positions shift.
                    final Feed feed = feeds.get(getAdapterPosition());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Returns true only when both a presenter and a feed are present, and
                            // even a title that matches neither item then counts as consumed.
                            boolean menuConsumed = false;

                            if (actionListener != null && feed != null) {
                                // Items are matched by title, so these strings must stay equal to
                                // the ones added above.
                                if (TextUtils.equals(menuItem.getTitle(), "Delete")) {
                                    // The row's context is cast to Activity for the dialog, so
                                    // rows must be inflated in an Activity.
                                    YesNoDialog.showCancelable((Activity) context, "Delete Event", "Are you sure want to\n delete this event?", true, new YesNoDialog.YesNoListener() {
                                        @Override
                                        public void onClick(YesNoDialog.ButtonResult result) {
                                            if (result == YesNoDialog.ButtonResult.YES) {
                                                actionListener.deleteEvent(feed);
                                            }
                                        }
                                    });
                                } else if (TextUtils.equals(menuItem.getTitle(), "Edit")) {
                                    actionListener.editEvent(feed);
                                }
                                menuConsumed = true;
                            }
                            return menuConsumed;
                        }
                    });
                } catch (Exception ex) {}
            }

            //displaying the popup
            popup.show();
        }
    }

    /**
     * Class that handles progress
     */
    public class EventListProgress extends RecyclerView.ViewHolder {
        /**
         * onBindViewHolder does nothing for this holder, so the spinner only shows its layout.
         */
        @BindView(R.id.pB)
        public ProgressBar pBar;

        public EventListProgress(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // click listener
    public void setOnEventClickListener(EventClickListener listener) {
        // The listener can be set or replaced at any time, because holders read the field when a
        // tap happens.
        this.listener = listener;
    }

    public interface EventClickListener {
        void onEventClick(Feed feed);
    }
}
