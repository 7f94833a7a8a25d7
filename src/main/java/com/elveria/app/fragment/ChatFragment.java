/*
 * Shows the user's live chat schedule and a paged list of topics. On view creation it fetches the
 * first topic page through loadTopics and the schedule through refreshSchedule. Scrolling to the
 * bottom fetches further pages, tracked by offset, loadingMore, endReached and lastRows.
 * refreshSchedule stores the fetched schedule in schedule, and updateScheduleViews draws it and
 * picks which buttons show; actionClick acts on those buttons and, for publishers, saves times
 * through setChatSchedule or startChatNow. Local broadcasts reset paging and reload the topics,
 * and FeatureFlags.isPublisher picks the publisher or subscriber endpoints, buttons and screens
 * throughout.
 */
package com.elveria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.adapter.QuestionAnswerAdapter;
import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Schedule;
import com.elveria.lib.model.ScheduleResponse;
import com.elveria.lib.model.TopicList;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatFragment extends Fragment {
    /**
     * Serializes the whole list as a Gson array of TopicList into shared preferences under
     * TOPICS_LIST, replacing any earlier value; the TypeToken keeps the element type for a later
     * read. loadTopics calls it after each first-page load, so it holds whatever topics are in the
     * list at that moment.
     */
    public static void cacheTopicsList(ArrayList<TopicList> topics){
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<TopicList>>() {}.getType();
        String list = gson.toJson(topics,listType);
        SharedPrefs.getInstance().putString("TOPICS_LIST", list);
    }
    Unbinder unbinder;
    AppInfo appInfo;
    @BindView(R.id.btn_set_time) View mBtnSetTime;
    @BindView(R.id.btn_start_now) TextView mBtnStartNow;
    @BindView(R.id.btn_edit_time) View mBtnEditTime;
    @BindView(R.id.btn_notify_me) TextView mBtnNotifyMe;
    @BindView(R.id.chat_status_label) TextView mTvChatStatus;
    @BindView(R.id.tv_times) TextView mTvChatTimes;
    @BindView(R.id.tv_date) TextView mTvChatDate;
    @BindView(R.id.tv_chat_name) TextView mTvChatName;
    @BindView(R.id.ll_chat_time) LinearLayout mLLChatTime;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.topic_list) RecyclerView mTopicList;
    @BindView(R.id.topicList_Layout) RelativeLayout mTopicLayout;
    @BindView(R.id.pBar) ProgressBar mPBar;
    /**
     * Reassigned for each request, so it only points at the callback of the most recent first-page
     * or next-page load.
     */
    ApiCallback<JsonObject> topicsCallback;
    /**
     * Backing list shared with the adapter; while a next page is loading, its last element is a
     * null placeholder.
     */
    ArrayList<TopicList> topics = new ArrayList<>();
    QuestionAnswerAdapter adapter;
    LoadingDialog progressDialog;
    Schedule schedule;
    String description, userId;
    Calendar chatDate, startTime, endTime;
    /**
     * Count of topics already fetched, sent as the start position of the next page request; reset
     * to zero before a reload.
     */
    int offset;
    /**
     * True while a next-page request is outstanding, so further scroll events do not start a
     * second one.
     */
    Boolean loadingMore = false;
    /**
     * Set once a page comes back equal to the previous one; it blocks further page requests until
     * a broadcast resets it.
     */
    boolean endReached;
    /**
     * Rows of the most recent page, compared with each new page to detect the end of the list;
     * first set by loadTopics.
     */
    JsonArray lastRows;
    /**
     * A reply or a deleted topic changes the topic list, so both reload it from the first page.
     */
    private BroadcastReceiver chatRepliedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the list and the paging state before loadTopics lets its offset arithmetic
            // start from zero again.
            topics.clear();
            offset = 0;
            endReached = false;
            loadingMore = false;
            loadTopics();
        }
    };
    /**
     * The same receiver object as chatRepliedReceiver, so both actions run the same reload, and
     * the single unregister call in onDestroyView removes it for both filters.
     */
    private BroadcastReceiver topicDeletedReceiver = chatRepliedReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes.
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.CHAT_SCREEN);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appInfo = AppInfo.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Binds the annotated view fields and click handlers; the returned Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both registrations before unbind clears the view fields, so no reload starts
        // once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatRepliedReceiver);
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All schedule controls start hidden; updateScheduleViews shows the ones that fit once the
        // schedule arrives.
        mBtnSetTime.setVisibility(View.GONE);
        mBtnEditTime.setVisibility(View.GONE);
        mBtnStartNow.setVisibility(View.GONE);
        mBtnNotifyMe.setVisibility(View.GONE);
        mLLChatTime.setVisibility(View.GONE);

        // Pulling down refreshes only the schedule, not the topic list.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSchedule();
            }
        });

        mTvChatName.setText(AppInfo.getInstance().getFullName());
        // Topic requests below send userId, so it is read before loadTopics and the scroll
        // listener use it.
        userId = AppInfo.getId();

        // Registered for the life of the view; onDestroyView unregisters them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatRepliedReceiver,
                new IntentFilter("CHAT_REPLIED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicDeletedReceiver,
                new IntentFilter("TOPIC_DELETED"));
        // Only logs an analytics event; returning false leaves the event unconsumed, so the views
        // keep their own touch handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            float rawStartY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    rawStartY = event.getRawY();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The event is sent whenever the finger lifts less than 200 pixels below where
                    // it went down; a press at y 500 released at y 650 counts, one released at y
                    // 750 does not.
                    if (rawStartY + 200 > event.getRawY()) {
                        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.CHAT_SCREEN, "Swipe down", "Refresh", null);
                    }
                }
                return false;
            }
        });

        // The adapter reads the same topics list that the loaders and the scroll listener change,
        // so each change is followed by a notify call.
        adapter = new QuestionAnswerAdapter(topics, null);
        mTopicList.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mTopicList.setLayoutManager(layoutManager);

        loadTopics();
        // Hosted outside a pager (ChatSingleActivity), no visibility hint loads the schedule.
        refreshSchedule();

        mTopicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!endReached) {
                    if (!loadingMore) {
                        // True when the last item is fully on screen; with an empty list both
                        // sides are -1, so a page request starts as well.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() >= (adapter.getItemCount() - 1)) {
                            loadingMore = true;
                            // A null entry is appended as the loading row; both callbacks remove
                            // it as their first step, before any new rows are added.
                            topics.add(null);
                            adapter.notifyItemInserted(topics.size() - 1);
                            topicsCallback = new ApiCallback<JsonObject>() {
                                @Override
                                public void onSuccess(ResultWrapper<JsonObject> response) {
                                    topics.remove(topics.size() - 1);
                                    adapter.notifyItemRemoved(topics.size());

                                    JsonArray rows = response.value.getAsJsonArray("rows");
                                    Gson gson = new GsonBuilder().create();
                                    // Getting the same rows as last time means there is nothing more to load
                                    if (!lastRows.equals(rows)) {
                                        // New rows go after the current last topic; with 20 topics
                                        // shown and 20 rows returned they take positions 20 to 39,
                                        // and offset goes from 20 to 40.
                                        int insertIndex = topics.size();
                                        for (JsonElement row : rows) {
                                            TopicList topicItem = gson.fromJson(row, TopicList.class);
                                            topics.add(topicItem);
                                            adapter.notifyItemInserted(insertIndex);
                                            insertIndex++;
                                        }
                                        // The offset grows by the page size.
                                        offset += rows.size();
                                        lastRows = rows;
                                        endReached = false;
                                        loadingMore = false;
                                    } else {
                                        // The list keeps its topics, minus the removed
                                        // placeholder; loadingMore stays true and endReached is
                                        // set, so no further page is requested.
                                        adapter.notifyDataSetChanged();
                                        endReached = true;
                                    }
                                }

                                @Override
                                public void onError(String[] errors, Throwable throwable) {
                                    topics.remove(topics.size() - 1);
                                    adapter.notifyItemRemoved(topics.size());
                                    // Only loadingMore is reset, so the next scroll to the bottom
                                    // asks for the same offset again.
                                    loadingMore = false;
                                }
                            };
                            // Publishers page through searchActive on ApiRepository, others
                            // through searchStories on BillionsApi; both take the same offset and
                            // sort argument.
                            if(FeatureFlags.isPublisher){
                                ApiRepository.getInstance().searchActive(userId, offset,
                                        "[\"+ended_at\"]", topicsCallback);
                            }else {
                                BillionsApi.getInstance().searchStories(userId, offset,
                                        "[\"+ended_at\"]", topicsCallback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the first page at offset 0 and appends it to topics, so a reload must clear the list
     * first; the initial call in onViewCreated finds it empty. The result is also cached through
     * cacheTopicsList.
     */
    private void loadTopics() {
        topicsCallback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> response) {
                // The response can arrive after onDestroyView has cleared the bound views; it is
                // then dropped without touching the list.
                if (mPBar == null) {
                    return;
                }
                mPBar.setVisibility(View.GONE);
                JsonArray rows = response.value.getAsJsonArray("rows");
                Gson gson = new GsonBuilder().create();
                for (JsonElement row : rows) {
                    TopicList topicItem = gson.fromJson(row, TopicList.class);
                    topics.add(topicItem);
                }
                // Adds the list size rather than the row count; the two match only because the
                // list was empty before, so 15 rows give offset 15.
                offset += topics.size();
                adapter.notifyDataSetChanged();
                // Saved so the first next-page response can be compared against this page.
                lastRows = rows;
                // An empty first page hides the whole topic area.
                if(topics.isEmpty() || topics == null){
                    mTopicLayout.setVisibility(View.GONE);
                }
                cacheTopicsList(topics);
            }
        };
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().searchActive(userId, 0, "[\"+ended_at\"]",
                    topicsCallback);
        } else {
            BillionsApi.getInstance().searchStories(userId, 0, "[\"+ended_at\"]",
                    topicsCallback);
        }
    }

    @OnClick({R.id.btn_set_time, R.id.btn_start_now, R.id.btn_edit_time, R.id.btn_notify_me})
    @Optional
    public void actionClick(View view) {
        // Stays null except for the notify toggle, whose new state becomes the analytics label.
        String label = null;
        if (view.getId() == R.id.btn_set_time) {
            ChatTimeDialog dialog = new ChatTimeDialog();
            dialog.show(getFragmentManager(), null);
            dialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
                @Override
                public void onConfirm(String desc, Calendar date, Calendar start, Calendar end) {
                    description = desc;
                    chatDate = date;
                    startTime = start;
                    endTime = end;
                    // The loading dialog opened here is dismissed by refreshSchedule on success or
                    // by the error path of setChatSchedule.
                    progressDialog = LoadingDialog.open(getActivity(), false);
                    // A null id creates a new schedule.
                    setChatSchedule(null);
                }
            });
        } else if (view.getId() == R.id.btn_edit_time) {
            // Does nothing without a loaded schedule; the existing start and end prefill the
            // dialog, with no description passed.
            if (schedule != null) {
                Date start = CommonUtils.fromUnixSeconds(schedule.started_at);
                Date end = CommonUtils.fromUnixSeconds(schedule.ended_at);

                ChatTimeDialog dialog = new ChatTimeDialog();
                dialog.setData(null, start, end);
                dialog.show(getFragmentManager(), null);
                dialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
                    @Override
                    public void onConfirm(String desc, Calendar date, Calendar start, Calendar end) {
                        description = desc;
                        chatDate = date;
                        startTime = start;
                        endTime = end;
                        progressDialog = LoadingDialog.open(getActivity(), false);
                        // Passing the existing id saves the new times onto that schedule rather
                        // than creating another.
                        setChatSchedule(schedule.id);
                    }
                });
            }
        } else if (view.getId() == R.id.btn_start_now) {
            Intent intent;
            if (FeatureFlags.isPublisher) {
                // True while the scheduled start still lies in the future; startChatNow then moves
                // the start to now. Once the start time has passed, the publisher screen opens
                // directly. schedule is non-null here because updateScheduleViews only shows this
                // button when one is loaded.
                boolean isStarted = schedule.started_at > CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
                if (isStarted) {
                    startChatNow();
                } else {
                    intent = new Intent(getActivity(), PublicChatPubActivity.class);
                    intent.putExtra(IntentExtras.schId, schedule.id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            } else {
                intent = new Intent(getActivity(), PublicChatSubActivity.class);
                intent.putExtra(IntentExtras.schId, schedule.id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
            
        } else if (view.getId() == R.id.btn_notify_me) {
            SharedPrefs pref = SharedPrefs.getInstance();
            // The preference defaults to true, so a user who never pressed the button counts as
            // subscribed and the first press turns notifications off. After each press the button
            // shows what the next press would do: green notify_me when off, red do_not_notify_me
            // when on, as in updateScheduleViews.
            if (pref.getBoolean("notify_public_chat", true)) {
                mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_green);
                mBtnNotifyMe.setText(R.string.notify_me);
                pref.putBoolean("notify_public_chat", false);
                label = "Don't Notify";
            } else {
                mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_red);
                mBtnNotifyMe.setText(R.string.do_not_notify_me);
                pref.putBoolean("notify_public_chat", true);
                label = "Notify";
            }
        }
        // Logged for every button, with a null label except for the notify toggle.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.CHAT_SCREEN, AnalyticsEvents.getViewLabel(view),
                label, null);
    }

    /**
     * Saves a schedule through saveSimple: a null id creates one, otherwise the given schedule is
     * updated. chatDate, startTime, endTime and description must be set by a dialog first.
     */
    private void setChatSchedule(final String id) {
        Calendar calStartDate = Calendar.getInstance();
        // The date comes from chatDate and the time of day from startTime or endTime. A chat date
        // of 5 March with start 18:30:00 and end 19:00:00 gives two instants on 5 March, sent as
        // Unix-second strings. The end always falls on the same calendar day as the start.
        calStartDate.set(
                chatDate.get(Calendar.YEAR),
                chatDate.get(Calendar.MONTH),
                chatDate.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY),
                startTime.get(Calendar.MINUTE),
                startTime.get(Calendar.SECOND)
        );
        Calendar calEndDate = Calendar.getInstance();
        calEndDate.set(
                chatDate.get(Calendar.YEAR),
                chatDate.get(Calendar.MONTH),
                chatDate.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY),
                endTime.get(Calendar.MINUTE),
                endTime.get(Calendar.SECOND)
        );

        ApiRepository.getInstance().saveSimple(userId, id, description,
                String.valueOf(CommonUtils.toUnixSeconds(calStartDate.getTime())),
                String.valueOf(CommonUtils.toUnixSeconds(calEndDate.getTime())), new
                        ApiCallback<CommonResponse>() {
                            @Override
                            public void onSuccess(ResultWrapper<CommonResponse> response) {
                                // The loading dialog is dismissed inside refreshSchedule once the
                                // new schedule arrives, not here.
                                refreshSchedule();
                            }

                            @Override
                            public void onError(String[] errors, Throwable throwable) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ErrorHandler.showError(getActivity(), errors, throwable);
                            }
                        });
    }


    /**
     * Asks the server to start the existing schedule at once by sending "now" as the start and no
     * end, with the description last set by a dialog.
     */
    private void startChatNow() {
        progressDialog = LoadingDialog.open(getActivity(), false);
        ApiRepository.getInstance().saveSimple(userId, schedule.id, description, "now", null, new
                ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Marks the local copy as started, so updateScheduleViews shows the
                        // started state without waiting for a refresh.
                        schedule.state = 1;
                        schedule.started_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
                        updateScheduleViews();

                        Intent intent = new Intent(getActivity(), PublicChatPubActivity.class);
                        intent.putExtra(IntentExtras.schId, schedule.id);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }

                    @Override
                    public void onError(String[] errors, Throwable throwable) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ErrorHandler.showError(getActivity(), errors, throwable);
                    }
                });
    }



    /**
     * Fetches the current user's schedules and keeps only the first row as the schedule; an empty
     * or missing list clears it. Pull-to-refresh, the save callbacks and setUserVisibleHint all
     * use it, so it ends the spinner and any loading dialog whether the call succeeds or fails.
     */
    private void refreshSchedule() {
        // Can run before the view exists or after it is gone, for example from setUserVisibleHint,
        // so each access to the refresh view is guarded.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }
        BillionsApi.getInstance().getSchedules(AppInfo.getId(), new ApiCallback<ScheduleResponse>() {
            @Override
            public void onSuccess(ResultWrapper<ScheduleResponse> response) {
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.value.rows != null && response.value.rows.size() > 0) {
                    schedule = response.value.rows.get(0);
                } else {
                    schedule = null;
                }
                updateScheduleViews();
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The bound views are null if the error arrives after onDestroyView; the catch
                // keeps that case from crashing.
                try {
                    mTvChatStatus.setText(ErrorHandler.getErrorMessage(getActivity(), errors, throwable));
                    mLLChatTime.setVisibility(View.GONE);
                    mBtnEditTime.setVisibility(View.GONE);
                    mBtnStartNow.setVisibility(View.GONE);
                    mBtnSetTime.setVisibility(View.GONE);
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Maps the schedule to the controls. State 0 shows the upcoming times, with edit and start
     * buttons for publishers or the notify toggle for others. State 1 shows the started label with
     * a GO! button, and no schedule offers publishers a set-time button. A schedule with a null id
     * or any other state leaves the views as they were.
     */
    private void updateScheduleViews() {
        // Called from network callbacks that may arrive after the views are unbound; the resulting
        // NullPointerException is caught and printed.
        try {
            if (schedule != null) {
                if (schedule.id != null && schedule.state == 0) {
                    // Both formats use the device's default locale and time zone, giving text such
                    // as 18:30-19:00 and Thu, 5 Mar.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM");
                    Date start = CommonUtils.fromUnixSeconds(schedule.started_at);
                    Date end = CommonUtils.fromUnixSeconds(schedule.ended_at);
                    mTvChatTimes.setText(timeFormat.format(start) + "-" + timeFormat.format(end));
                    mTvChatDate.setText(dateFormat.format(start));
                    mTvChatStatus.setText(getString(R.string.next_live_chat));
                    mLLChatTime.setVisibility(View.VISIBLE);
                    if (FeatureFlags.isPublisher) {
                        mBtnEditTime.setVisibility(View.VISIBLE);
                        mBtnStartNow.setVisibility(View.VISIBLE);
                        mBtnSetTime.setVisibility(View.GONE);
                        mBtnNotifyMe.setVisibility(View.GONE);
                    } else {
                        mBtnEditTime.setVisibility(View.GONE);
                        mBtnStartNow.setVisibility(View.GONE);
                        mBtnSetTime.setVisibility(View.GONE);
                        mBtnNotifyMe.setVisibility(View.VISIBLE);
                        if (SharedPrefs.getInstance().getBoolean("notify_public_chat", true)) {
                            mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_red);
                            mBtnNotifyMe.setText(R.string.do_not_notify_me);
                        } else {
                            mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_green);
                            mBtnNotifyMe.setText(R.string.notify_me);
                        }
                    }
                } else if (schedule.id != null && schedule.state == 1) {
                    mTvChatStatus.setText(getString(R.string.chat_started));
                    mLLChatTime.setVisibility(View.GONE);
                    mBtnEditTime.setVisibility(View.GONE);
                    mBtnSetTime.setVisibility(View.GONE);
                    mBtnNotifyMe.setVisibility(View.GONE);
                    mBtnStartNow.setVisibility(View.VISIBLE);
                    mBtnStartNow.setText("GO!");
                }
            } else {
                mLLChatTime.setVisibility(View.GONE);
                mBtnEditTime.setVisibility(View.GONE);
                mBtnStartNow.setVisibility(View.GONE);
                mBtnNotifyMe.setVisibility(View.GONE);
                if (FeatureFlags.isPublisher) {
                    mTvChatStatus.setText(getString(R.string.have_not_set_live_chat));
                    mBtnSetTime.setVisibility(View.VISIBLE);
                } else {
                    mTvChatStatus.setText(getString(R.string.no_chat_schedule));
                    mBtnSetTime.setVisibility(View.GONE);
                }
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May be called before onViewCreated has read userId, so it is filled here if still unset;
        // each time the fragment becomes visible the schedule is refreshed.
        if (userId == null) {
            appInfo = AppInfo.getInstance();
            userId = AppInfo.getId();
        }
        if (isVisibleToUser) {
            refreshSchedule();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
