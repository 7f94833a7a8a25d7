/*
 * Shows the user's next scheduled live stream and the actions allowed on it, with publishers and
 * viewers taking different paths chosen by FeatureFlags.isPublisher. loadStreamInfo fetches the
 * latest stream and stores it in streamingParser and in the static streamId and broadcastStatus;
 * updateChatViews then switches buttons and labels from that state. Publishers schedule or
 * reschedule through ChatTimeDialog and scheduleBroadcast, which saves and then reloads, or they
 * open the broadcaster activity. Viewers pass a login check before the stream viewer opens.
 * Pull-to-refresh, becoming visible and returning from the broadcaster activity all reload the
 * stream info.
 */
package com.elveria.app.feature.live_stream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LiveHistoryAllActivity;
import com.elveria.app.LiveStreamWebViewerActivity;
import com.elveria.app.LoginActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.UserCache;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.LiveStreamHistory;
import com.elveria.lib.model.StreamingParser;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ApiClient;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are injected by ButterKnife in onCreateView and cleared in onDestroyView, so network
 * callbacks that arrive after onDestroyView find those fields null.
 */
public class LiveStreamingFragment extends Fragment {
    /**
     * Handle returned by ButterKnife.bind; calling unbind() in onDestroyView nulls the injected
     * views and removes their click listeners.
     */
    Unbinder unbinder;

    /**
     * Static, so the value is shared by every instance of this fragment and outlives view
     * recreation. "empty" means no stream is set, and it is also the fallback after a load error.
     */
    private static String broadcastStatus = "empty";
    /**
     * Id of the stream last loaded by loadStreamInfo, also static; the edit, start and web viewer
     * paths reuse it.
     */
    private static String streamId;
    private static String screenTitle = "Streaming Fragment";

    @BindView(R.id.btn_set_time)
    View mBtnSetTime;

    @BindView(R.id.btn_start_now)
    View mBtnStartNow;

    @BindView(R.id.btn_live_now)
    View mBtnLiveNow;

    @BindView(R.id.btn_edit_time)
    View mBtnEditTime;

    @BindView(R.id.btn_notify_me)
    TextView mBtnNotifyMe;

    @BindView(R.id.btn_live_history)
    TextView mBtnLiveHistory;

    @BindView(R.id.chat_status_label)
    TextView mTvChatStatus;

    @BindView(R.id.tv_times)
    TextView  mTvChatTimes;

    @BindView(R.id.tv_date)
    TextView mTvChatDate;

    @BindView(R.id.tv_chat_name)
    TextView mTvChatName;

    @BindView(R.id.tv_chat_title)
    TextView mTvChatTitle;

    @BindView(R.id.ll_chat_time)
    LinearLayout mLLChatTime;

    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefresh;

    String title;
    /**
     * Set together when a ChatTimeDialog is confirmed and read by scheduleBroadcast, which takes
     * the calendar day from date and the clock times from startTime and endTime.
     */
    Calendar date, startTime, endTime;
    String userId, deviceId;
    AppInfo appInfo;
    /**
     * Starts as an empty parser so click handlers can query it before the first load finishes; it
     * is replaced whenever a load returns at least one row.
     */
    StreamingParser streamingParser = new StreamingParser();
    /**
     * Shared by several actions; the dialog opened last is dismissed by updateChatViews or by the
     * matching error callback.
     */
    LoadingDialog progressDialog;
    /**
     * Filled by liveHistoryCallback, which appends rows on each response; only whether the list is
     * empty is checked here.
     */
    ArrayList<LiveStreamHistory> liveHistories = new ArrayList<>();
    ApiCallback liveHistoryCallback;

    @Override
    public void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SCREEN_LIVE_STREAM);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because both load paths need the user id and device id; setUserVisibleHint
        // refills them if they are still null.
        appInfo = AppInfo.getInstance();
        userId = appInfo.getId();
        // The device id is null when the preference was never written.
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_stream, container, false);
        // Binding must happen before any view field is used; onViewCreated relies on it.
        unbinder = ButterKnife.bind(this, view);

        // The request below fires right away, so this callback may run after the view is gone,
        // which is why the history button is null-checked.
        liveHistoryCallback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // Gson turns each row into a LiveStreamHistory that is appended to the list; the
                // history button is hidden only when no rows have been collected.
                JsonArray rows = result.value.getAsJsonArray("rows");
                Gson gson = new GsonBuilder().create();

                for (JsonElement parsedJson : rows) {
                    LiveStreamHistory streamHistory = gson.fromJson(parsedJson, LiveStreamHistory.class);
                    liveHistories.add(streamHistory);
                }

                if (liveHistories.isEmpty() && mBtnLiveHistory != null) {
                    mBtnLiveHistory.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String[] errors, Throwable t) {

            }
        };

        // Publishers and viewers call different endpoints with page 0 but share one callback, so
        // both responses must carry a rows array.
        if (!FeatureFlags.isPublisher) {
            BillionsApi.getInstance().getStoriesPage(userId, deviceId, 0, liveHistoryCallback);
        } else {
            ApiRepository.getInstance().searchEndingSoon(userId, 0, liveHistoryCallback);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views; later callbacks must therefore check them for null.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every action button starts hidden; updateChatViews decides which ones to show once the
        // stream state is known.
        mBtnSetTime.setVisibility(View.GONE);
        mBtnEditTime.setVisibility(View.GONE);
        mBtnStartNow.setVisibility(View.GONE);
        mBtnNotifyMe.setVisibility(View.GONE);
        mBtnLiveNow.setVisibility(View.GONE);
        // Pull-to-refresh repeats the full load; the spinner is stopped in updateChatViews or in
        // the load's error callback.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStreamInfo();
            }
        });

        // bypassButton is looked up in the hosting activity, not in this fragment's layout, so the
        // activity must contain a view with that id.
        getActivity().findViewById(R.id.bypassButton).setVisibility(View.GONE);
        mTvChatTitle.setVisibility(View.GONE);
        mLLChatTime.setVisibility(View.GONE);
        mTvChatName.setText(AppInfo.getInstance().getFullName());

        //check swipe refresh
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw Y of the last ACTION_DOWN, compared on ACTION_UP to decide whether to send the
            // refresh analytics event.
            float downY;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = motionEvent.getRawY();
                }
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (downY + 200 > motionEvent.getRawY()) {
                        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_LIVE_STREAM, "Swipe down", "Refresh", null);
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });


        // First load; setUserVisibleHint and onActivityResult trigger later ones.
        loadStreamInfo();
    }

    @Optional
    @OnClick({R.id.btn_set_time, R.id.btn_start_now, R.id.btn_edit_time, R.id.btn_notify_me, R.id.bypassButton,
                    R.id.btn_live_history, R.id.btn_live_now, R.id.chat_status_label})
    public void actionClick(View view) {
        // Creates a new schedule: scheduleBroadcast(null) saves it and then creates the stream.
        if (view.getId() == R.id.btn_set_time) {
            ChatTimeDialog dialog = new ChatTimeDialog();
            dialog.show(getFragmentManager(), null);
            dialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
                @Override
                public void onConfirm(String title, Calendar date, Calendar startTime, Calendar endTime) {
                    LiveStreamingFragment.this.title = title;
                    LiveStreamingFragment.this.date = date;
                    LiveStreamingFragment.this.startTime = startTime;
                    LiveStreamingFragment.this.endTime = endTime;

                    // The dialog stays open through the save and reload chain and is dismissed
                    // when updateChatViews runs or a save fails.
                    progressDialog = LoadingDialog.open(getActivity(), false);
                    scheduleBroadcast(null);
                }
            });
        } else if (view.getId() == R.id.btn_edit_time) {
            // Editing needs a loaded stream. The dialog is prefilled with the parser's title and
            // its start and end times converted from unix seconds.
            if(streamId != null) {
                Date startTime = CommonUtils.fromUnixSeconds(streamingParser.getDateStarted());
                Date endTime = CommonUtils.fromUnixSeconds(streamingParser.getDateEnded());
                String title = streamingParser.getTitle();

                ChatTimeDialog dialog = new ChatTimeDialog();
                dialog.setData(title, startTime, endTime);
                dialog.show(getFragmentManager(), null);
                dialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
                    @Override
                    public void onConfirm(String title, Calendar date, Calendar startTime, Calendar endTime) {
                        LiveStreamingFragment.this.title = title;
                        LiveStreamingFragment.this.date = date;
                        LiveStreamingFragment.this.startTime = startTime;
                        LiveStreamingFragment.this.endTime = endTime;

                        progressDialog = LoadingDialog.open(getActivity(), false);
                        // Passing the current id updates that stream instead of creating a new
                        // one.
                        scheduleBroadcast(streamId);
                    }
                });
            }
        } else if (view.getId() == R.id.btn_live_now){
            // Going live directly is offered only to publishers whose broadcast status is empty.
            if(FeatureFlags.isPublisher && streamingParser.isStatusEmpty(broadcastStatus)) {
                startActivityForResult(LiveStreamBroadcasterActivity.createCreateLiveIntent(getActivity()), 352);
            }
        } else if (view.getId() == R.id.btn_start_now) {
            if (FeatureFlags.isPublisher) {
                // Without an ingestion URL it reloads instead, and the early return also skips the
                // analytics event at the end.
                if(streamingParser.getIngestionURL() != null) {
                    startActivityForResult(LiveStreamBroadcasterActivity.createIntent(getActivity(), streamId, streamingParser.getIngestionURL(), broadcastStatus), 352);
                } else {
                    progressDialog = LoadingDialog.open(getActivity(), false);
                    loadStreamInfo();
                    return;
                }
            } else {
                // Viewers need a broadcast id; with one, login is checked before the viewer opens,
                // otherwise the data is reloaded.
                if (streamingParser.getBroadcastId() != null) {
                    checkLoginAndStart();
                } else {
                    progressDialog = LoadingDialog.open(getActivity(), false);
                    loadStreamInfo();
                    return;
                }
            }
        } else if(view.getId() == R.id.btn_notify_me) {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance();
            // Toggles the notify_public_chat preference and swaps the button's background and text
            // to match; updateChatViews reads the same preference to restore that look.
            if (sharedPrefs.getBoolean("notify_public_chat", false)) {
                mBtnNotifyMe.setBackgroundResource(R.drawable.selector_form_button_submit);
                mBtnNotifyMe.setText(R.string.notify_me);

                sharedPrefs.putBoolean("notify_public_chat", false);
            } else {
                mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_red);
                mBtnNotifyMe.setText(R.string.do_not_notify_me);

                sharedPrefs.putBoolean("notify_public_chat", true);
            }
        } else if (view.getId() == R.id.bypassButton) {
            // Publishers open the broadcaster in bypass mode; viewers open a fixed video id.
            if (FeatureFlags.isPublisher) {
                startActivityForResult(LiveStreamBroadcasterActivity.createBypassIntent(getActivity()), 352);
            } else {
                openYoutubeVideo("h7oAF5dyVhw");
            }
        } else if(view.getId() == R.id.btn_live_history) {
            startActivity(new Intent(getActivity(), LiveHistoryAllActivity.class));
        }

        // Sent for every click except the two early returns in the start branch.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_LIVE_STREAM, AnalyticsEvents.getViewLabel(view), null, null);
    }


    /**
     * Check if the user has already login information. If not the user will be redirect to login page
     */
    private void checkLoginAndStart() {
        // Shown during the login check and dismissed in both callbacks.
        progressDialog = LoadingDialog.open(getActivity(), false);
        UserCache.checkLogin(userId, new UserCache.LoginCallback() {
            @Override
            public void onLoginChecked(boolean isLogin) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (isLogin) {
                    openYoutubeVideo(streamingParser.getBroadcastId());
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1256);
                }
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                ErrorHandler.showError(getActivity(), errors, t);
            }
        });
    }

    private void loadStreamInfo() {
        // The spinner is turned on for every load, including loads that no pull gesture started.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(true);
        }

        ApiCallback callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                super.onSuccess(result);
                // count tells whether any stream exists; only the first element of rows is used as
                // the current stream.
                if (result.value.get("count").getAsInt() > 0) {
                    streamingParser = new StreamingParser(result.value.getAsJsonArray("rows").get(0).getAsJsonObject());
                    streamId = streamingParser.getId();

                    if (FeatureFlags.isPublisher) {
                        // Publishers need the live broadcast state, so a second request with
                        // "check_broadcast" fetches it before the views update; if it fails, the
                        // status falls back to "empty".
                        ApiRepository.getInstance().fetchStreamDetails(userId, streamId, "check_broadcast", new ApiCallback<JsonObject>() {
                            @Override
                            public void onSuccess(ResultWrapper<JsonObject> result) {
                                super.onSuccess(result);
                                broadcastStatus = new StreamingParser(result.value).getBroadcastStatus();
                                updateChatViews();
                            }

                            @Override
                            public void onError(String[] errors, Throwable t) {
                                super.onError(errors, t);
                                broadcastStatus = "empty";
                                updateChatViews();
                            }
                        });
                    } else {
                        // Viewers take the state from the listing itself, and a missing transition
                        // counts as "ready" so that a listed stream is never shown as empty.
                        broadcastStatus = streamingParser.getCurrentTransition() == null? "ready" : streamingParser.getCurrentTransition();
                        updateChatViews();
                    }
                } else {
                    // No rows means no stream; updateChatViews then shows the empty state.
                    broadcastStatus = "empty";
                    updateChatViews();
                }
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                super.onError(errors, t);

                // The spinner is stopped here as well, so it stops even if updateChatViews exits
                // early on a null view.
                if (mSwipeRefresh != null) {
                    mSwipeRefresh.setRefreshing(false);
                }

                Log.e("Error stream json:", Arrays.toString(errors));
                broadcastStatus = "empty";
                updateChatViews();
            }
        };
        // The same callback handles both endpoints, so both must return count and rows.
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().searchEndedItems(userId, callback);
        } else {
            BillionsApi.getInstance().getEndedStories(userId, deviceId, callback);
        }
    }

    /**
     * Update the view depending on the status of the stream
     */
    private void updateChatViews () {
        // View fields are null after onDestroyView, so a late callback throws NullPointerException
        // here; it is caught and printed instead of crashing.
        try {
            // isStatusEmpty decides between the no-stream layout and the scheduled-stream layout.
            if (streamingParser.isStatusEmpty(broadcastStatus)) {
                mTvChatTitle.setVisibility(View.GONE);
                mLLChatTime.setVisibility(View.GONE);
                mBtnEditTime.setVisibility(View.GONE);
                mBtnStartNow.setVisibility(View.GONE);
                mBtnNotifyMe.setVisibility(View.GONE);

                // Publishers get the set-time and go-live buttons; viewers only see the
                // no-schedule message.
                if (FeatureFlags.isPublisher) {
                    mTvChatStatus.setText(getString(R.string.have_not_set_live_stream));
                    mBtnSetTime.setVisibility(View.VISIBLE);
                    mBtnLiveNow.setVisibility(View.VISIBLE);
                } else {
                    mTvChatStatus.setText(getString(R.string.no_live_schedule));
                    mBtnSetTime.setVisibility(View.GONE);
                    mBtnLiveNow.setVisibility(View.GONE);
                }
            } else {
                // HH:mm gives 24-hour times, so a start of 18:05 and an end of 19:30 show as
                // "18:05 - 19:30". EEE, d MMM gives a short weekday, day number and month name in
                // the default locale.
                SimpleDateFormat joinFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM");
                Date start = CommonUtils.fromUnixSeconds(streamingParser.getDateStarted());
                Date end = CommonUtils.fromUnixSeconds(streamingParser.getDateEnded());

                mTvChatTimes.setText(joinFormat.format(start) +
                        " - " + joinFormat.format(end));
                mTvChatDate.setText(dateFormat.format(start));

                mTvChatStatus.setText(getString(R.string.next_live_schedule));
                mLLChatTime.setVisibility(View.VISIBLE);
                // The title is wrapped in double quotes for display.
                mTvChatTitle.setText("\"" + streamingParser.getTitle() + "\"");
                mTvChatTitle.setVisibility(View.VISIBLE);
                mBtnLiveNow.setVisibility(View.GONE);

                // Publishers can edit or start the scheduled stream; notify-me is only for
                // viewers.
                if (FeatureFlags.isPublisher) {
                    mBtnEditTime.setVisibility(View.VISIBLE);
                    mBtnStartNow.setVisibility(View.VISIBLE);

                    mBtnSetTime.setVisibility(View.GONE);
                    mBtnNotifyMe.setVisibility(View.GONE);
                } else {
                    mBtnEditTime.setVisibility(View.GONE);
                    mBtnSetTime.setVisibility(View.GONE);

                    // Because && binds tighter than ||, the second group also requires
                    // isStatusLive, so viewers see the start button exactly when the status counts
                    // as live and see the notify toggle otherwise.
                    if (streamingParser.isStatusLive(broadcastStatus) || start.getTime() >= Calendar.getInstance().getTime().getTime() &&
                            Calendar.getInstance().getTime().getTime() < end.getTime() &&
                            streamingParser.isStatusLive(broadcastStatus)) {
                        mBtnStartNow.setVisibility(View.VISIBLE);
                        mBtnNotifyMe.setVisibility(View.GONE);
                    } else {
                        SharedPrefs sharedPrefs = SharedPrefs.getInstance();
                        mBtnNotifyMe.setVisibility(View.VISIBLE);
                        mBtnStartNow.setVisibility(View.GONE);

                        // The notify button's look mirrors the stored preference, matching the
                        // toggle in actionClick.
                        if (sharedPrefs.getBoolean("notify_public_chat", false)) {
                            mBtnNotifyMe.setBackgroundResource(R.drawable.selector_rounded_red);
                            mBtnNotifyMe.setText(R.string.do_not_notify_me);
                        } else {
                            mBtnNotifyMe.setBackgroundResource(R.drawable.selector_form_button_submit);
                            mBtnNotifyMe.setText(R.string.notify_me);
                        }
                    }
                }
            }

            // Closes any loading dialog an action opened, since the scheduling and start actions
            // end in a reload that reaches this point.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (mSwipeRefresh != null) {
                mSwipeRefresh.setRefreshing(false);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Save the stream schedule for the given id or create a new stream
     * @param id - stream id to be updated. null for a new stream.
     */
    private void scheduleBroadcast(final String id) {
        // Combines the day from date with the clock time from startTime. For example, a chosen day
        // plus a startTime of 14:30:00 gives that day at 14:30:00. Milliseconds keep the current
        // instant's value because this set() does not change them.
        final Calendar startDate = Calendar.getInstance();
        startDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));

        // endDate uses the same calendar day as startDate, with endTime's hour, minute and second.
        Calendar endDate = Calendar.getInstance();
        endDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));

        // Start and end are sent as unix seconds.
        ApiRepository.getInstance().saveLocation(userId, id, title, CommonUtils.toUnixSeconds(startDate.getTime()),
                CommonUtils.toUnixSeconds(endDate.getTime()), new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        super.onSuccess(result);
                        // The chain continues only when the response has is_success true.
                        if (result.value.get("is_success").getAsBoolean()) {
                            if (id == null) {
                                // A new schedule also needs a stream, which is created from the id
                                // the save returned; the views reload only after that second call
                                // succeeds.
                                ApiRepository.getInstance().saveStream(userId, result.value.get("id").getAsString(), new ApiCallback<JsonObject>() {
                                    @Override
                                    public void onSuccess(ResultWrapper<JsonObject> result) {
                                        super.onSuccess(result);
                                        if (result.value.get("is_success").getAsBoolean()) {
                                            loadStreamInfo();
                                        }
                                    }

                                    @Override
                                    public void onError(String[] errors, Throwable t) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        super.onError(errors, t);
                                        ErrorHandler.showError(getActivity(), errors, t);
                                        Log.e("Error stream json:", Arrays.toString(errors));
                                    }
                                });
                            } else {
                                // Updating an existing schedule needs no new stream, so it reloads
                                // right away.
                                loadStreamInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(String[] errors, Throwable t) {
                        // An error closes the loading dialog and shows the messages; the displayed
                        // stream state is left unchanged.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        super.onError(errors, t);
                        ErrorHandler.showError(getActivity(), errors, t);
                        Log.e("Error stream json:", Arrays.toString(errors));
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // If this is called before onAttach has set the ids, they are loaded here.
        if (userId == null) {
            appInfo = AppInfo.getInstance();
            userId = appInfo.getId();
            deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        }

        // Each time the fragment becomes visible, the stream state is fetched again.
        if(isVisibleToUser) {
            loadStreamInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 352 is the request code used for the broadcaster activity in actionClick. Both 352 and
        // 353 refetch regardless of resultCode, and other codes do nothing here.
        switch (requestCode) {
            case 352:
                loadStreamInfo();
                break;
            case 353:
                loadStreamInfo();
                break;
        }
    }

    public void openYoutubeVideo(final String id){
        // The viewer activity starts only after this request gets a response, whatever its HTTP
        // status; the body is not read.
        String url = "http://www.youtube.com/get_video_info?&video_id=" +id;
        ApiClient.createAlternateService().fetchBinary(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The viewer receives both the stored streamId and the broadcast id passed in.
                Intent intent = new Intent(getActivity(), LiveStreamWebViewerActivity.class);
                intent.putExtra(IntentExtras.streamingId, streamId);
                intent.putExtra(IntentExtras.broadcastId, id);
                startActivity(intent);
            }

            // On network failure no screen opens and nothing is shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });



    }
}
