/*
 * Shows a list of question-and-answer topics, where a null entry stands for a loading row with an
 * indeterminate progress bar. getItemViewType picks the row kind from the entry, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills topic rows with the
 * title, the two counts and, for publishers, a start-to-end date range. Row taps and the
 * Edit/Delete popup reach the TopicActionListener with the row's current adapter position. The
 * list passed in is kept as given, and nothing here adds or removes entries.
 */
package com.elveria.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.TopicList;
import com.elveria.lib.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QuestionAnswerAdapter extends RecyclerView.Adapter {

    // view types
    private final int loadingType = 0;
    private final int topicType = 1;

    /**
     * Entries may be null; each null shows as a loading row at that position.
     */
    ArrayList<TopicList> topics;
    TopicActionListener listener;

    public QuestionAnswerAdapter(ArrayList<TopicList> topics, TopicActionListener listener) {
        this.topics = topics;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        if (viewType == loadingType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
            viewHolder = new TopicLoadMore(v);

        } else if (viewType == topicType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_q_and_a_list, parent, false);
            viewHolder = new TopicViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TopicLoadMore) {
            TopicLoadMore h = (TopicLoadMore) holder;
            h.pBar.setIndeterminate(true);
        } else if (holder instanceof TopicViewHolder) {

            TopicViewHolder h = (TopicViewHolder) holder;

            if (topics.get(position).title == null) {
                h.iv_topic_title.setText("Untitled");
            } else {
                h.iv_topic_title.setText(topics.get(position).title);
            }

            if (FeatureFlags.isPublisher) {
                // started_at and ended_at are strings holding Unix seconds, parsed as doubles
                // before conversion; a value that is not a number makes parseDouble throw here.
                Date dateStarted = CommonUtils.fromUnixSeconds(Double.parseDouble(topics.get(position).started_at));
                Date dateEnded = CommonUtils.fromUnixSeconds(Double.parseDouble(topics.get(position).ended_at));
                // A new formatter on every bind, with English month and AM/PM text whatever the
                // device locale. It gives an abbreviated month, day, two-digit year, then 12-hour
                // time, and both ends of the range are joined by " - ".
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yy . h:mm a ", Locale.ENGLISH);
                String strDateStarted = sdf.format(dateStarted);
                String strDateEnded = sdf.format(dateEnded);
                String showDateRange = strDateStarted + " - " + strDateEnded;
                h.iv_date.setText(showDateRange);
            }

            // count fills the answered total and qcount the question total.
            h.iv_answereds_count.setText(topics.get(position).count + " Answered");
            h.iv_questions_count.setText(topics.get(position).qcount + " Questions");
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to loadingType, and anything else maps to topicType.
        return topics.get(position) != null ? topicType : loadingType;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.mTopicTitle)
        public TextView iv_topic_title;
        @BindView(R.id.mDate)
        public TextView iv_date;
        @BindView(R.id.mQuestionsCount)
        public TextView iv_questions_count;
        @BindView(R.id.mAnsweredCount)
        public TextView iv_answereds_count;
        @BindView(R.id.mNewNotifQ)
        public TextView iv_notif_Q;
        @BindView(R.id.mNewNotifA)
        public TextView iv_notif_A;
        @BindView(R.id.mMenuBtn)
        public ImageView iv_menuBtn;

        public TopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The flag is read once when the holder is created, and bind never makes these views
            // visible again, so a holder keeps this visibility for its whole life.
            if (!FeatureFlags.isPublisher) {
                iv_date.setVisibility(View.GONE);
                iv_menuBtn.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition() gives this holder's adapter position at click time, not the one from
                        // bind.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });

            iv_menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View anchor) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
                    //adding menu items
                    popup.getMenu().add("Edit");
                    popup.getMenu().add("Delete");
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // With no listener the menu click is reported as not handled;
                            // otherwise it counts as handled, whichever item was picked.
                            if (listener == null) {
                                return false;
                            } else {
                                if (item.getTitle() == "Delete") {
                                    listener.onDeleteClick(getAdapterPosition());
                                } else if (item.getTitle() == "Edit") {
                                    listener.onEditClick(getAdapterPosition());
                                }
                            }
                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }
    }

    /**
     * Holder for the loading row; onBindViewHolder only sets its bar to indeterminate.
     */
    public class TopicLoadMore extends RecyclerView.ViewHolder {

        @BindView(R.id.pB)
        public ProgressBar pBar;

        public TopicLoadMore(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Each pos is the row's adapter position at the moment of the click.
     */
    public interface TopicActionListener {
        void onItemClick(int pos);
        void onDeleteClick(int pos);
        void onEditClick(int pos);
    }
}
