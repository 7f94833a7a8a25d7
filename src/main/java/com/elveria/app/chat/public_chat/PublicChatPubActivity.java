/*
 * Shows one public chat's answers to its publisher and lets the publisher reply, end the chat or
 * extend its schedule. Startup fetches the chat stats first, and only their success starts the
 * first answer load, because paging stops at the stats' min_id and max_id bounds. The answers list
 * is handed to the adapter, and every load, reply and name fetch changes it or the shared
 * UserCache and then calls notifyDataSetChanged. Scrolling to the top pages in older answers. A
 * local broadcast named after this class either reloads the list or opens the end-of-chat dialog.
 * The stat, answer and user-name calls are kept in fields, so a newer request of the same kind or
 * onStop cancels them.
 */
package com.elveria.app.chat.public_chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.chat.adapter.ChatAnswerAdapter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.UserCache;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.app.view.EndChatDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Schedule;
import com.elveria.lib.model.ScheduleResponse;
import com.elveria.lib.model.TopicList;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class PublicChatPubActivity extends AppCompatActivity {
    // ------------------------------>> Variables
    AppInfo appInfo;
    TopicList topic;
    /**
     * Schedule id from the launching intent; every API call on this screen targets it.
     */
    public String chatId;
    /**
     * The list instance given to the adapter in setupRecycler. It is only changed in place (clear,
     * addAll), kept oldest-first by created_at.
     */
    List<Answer>          answers   = new ArrayList<>();
    /**
     * Set by loadChatStat before any answer load; its min_id and max_id end paging in either
     * direction.
     */
    ChatStatResponse      chatStat;
    Schedule              schedule;
    ChatAnswerAdapter     chatAdapter;
    LinearLayoutManager   layoutManager;
    // Calls
    Call answersCall;
    Call statCall;
    Call userCall;
    // ------------------------------>> Views
    public     ProgressBar       progressBar;
    @BindView(R.id.rv_chat) RecyclerView      mRvChat;
    @BindView(R.id.swipe) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tv_topic) TextView           mTvTopic;

    // ------------------------------>> Inherited Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_chat_pub);
        ButterKnife.bind(this);

        appInfo = AppInfo.getInstance();

        // Extras must be present, since schId is needed by every request; the topic may be absent
        // and then only hides the topic line. initChatBar must run before loadChatStat because it
        // assigns progressBar.
        Bundle extras = getIntent().getExtras();
        chatId = extras.getString(IntentExtras.schId);
        topic = extras.getParcelable(IntentExtras.chatTopic);

        // init views
        initChatBar();

        // setup chat recyclerview
        setupRecycler();

        // load stat first
        loadChatStat(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The action is this class's fully qualified name; the receiver is registered on each
        // start and removed in onStop, so broadcasts are handled only while visible.
        IntentFilter filter = new IntentFilter(PublicChatPubActivity.class.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);

        // A first load cancelled in onStop is started again so the chat is not left empty.
        if (answers.isEmpty() && statCall != null && statCall.isCanceled()) {
            loadChatStat(0);
        }
    }

    @Override
    protected void onStop() {
        // Cancelling here is what onStart's isCanceled check looks for when it retries an
        // interrupted first load.
        if (statCall != null) statCall.cancel();
        if (answersCall != null) answersCall.cancel();
        if (userCall != null) userCall.cancel();
        if (chatReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        super.onStop();
    }

    // ------------------------------>> Private Methods
    private void initChatBar() {
        // Get all views
        View chatBar = findViewById(R.id.chat_bar);
        ImageView profileImage = chatBar.findViewById(R.id.iv_profile);
        ImageView closeBtn = chatBar.findViewById(R.id.btn_close);
        ImageView chatSwitchBtn = chatBar.findViewById(R.id.btn_switch_chat);
        TextView profileName = chatBar.findViewById(R.id.tv_profile);
        TextView chatType = chatBar.findViewById(R.id.tv_chat_type);
        ImageView backBtn = chatBar.findViewById(R.id.btn_back);
        progressBar = chatBar.findViewById(R.id.pb);

        // setStatusBarColor exists only from API 21, so older devices keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightGrey2));

        // Prepare data
        chatSwitchBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);
        profileName.setText(appInfo.getFullName());
        chatType.setText("Public Chat");
        // Cover URL is the base URL and appInfo.cover joined by a slash.
        ImageLoader.load((Context) this, (Object) (ApiConfig.baseUrl + "/" + appInfo.cover), profileImage);

        // Click listener for close
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only finishes the activity; the server-side end is sent only from
                // endChat.
                finish();
            }
        });
    }

    private void setupRecycler() {
        // Pull-to-refresh is off; older rows come from the scroll listener and a full reload from
        // the broadcast.
        mSwipeRefresh.setEnabled(false);
        // Rows report the adapter position, which sendReply uses directly as an index into
        // answers.
        chatAdapter = new ChatAnswerAdapter(answers, new ChatAnswerAdapter.ChatReplyListener() {
            @Override
            public void onReplySubmitted(int position, String reply) {
                sendReply(position, reply);
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(chatAdapter);
        mRvChat.addOnScrollListener(scrollListener);

        // setup topic
        if (topic != null && !TextUtils.isEmpty(topic.title)) {
            mTvTopic.setVisibility(View.VISIBLE);
            mTvTopic.setText(topic.title);
        } else {
            mTvTopic.setVisibility(View.GONE);
        }
    }

    /**
     * mode is passed through to loadAnswers when stats arrive; on error no answer load starts.
     */
    private void loadChatStat(final int mode) {
        progressBar.setVisibility(View.VISIBLE);
        if (statCall != null) statCall.cancel();
        statCall = ApiRepository.getInstance().getChatStat(AppInfo.getId(), chatId, new ApiCallback<ChatStatResponse>() {
            @Override
            public void onSuccess(ResultWrapper<ChatStatResponse> result) {
                progressBar.setVisibility(View.GONE);

                chatStat = result.value;
                // load answers now
                loadAnswers(mode);
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                progressBar.setVisibility(View.GONE);

                // A dialog appears only if ErrorHandler.hasError accepts the array; otherwise the
                // failure just hides the spinner.
                if (ErrorHandler.hasError(errors))
                    ErrorHandler.showError(PublicChatPubActivity.this, errors, throwable);
            }
        });
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Every scroll-state change while row 0 is visible asks for older rows; the min_id
            // check and the cancel of the previous answersCall keep repeats from stacking.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                loadAnswers(-1);
            }
        }
    };

    /**
     * Mode 0 loads the latest page with no anchor. Mode 1 anchors on the newest loaded id and mode
     * -1 on the oldest. The anchor is sent to getFormLimit as whoAnswered.
     */
    private void loadAnswers(final int mode) {
        progressBar.setVisibility(View.VISIBLE);

        String whoAnswered = null;
        boolean initialLoad = false;
        if (mode == 0) {
            whoAnswered = null;
            initialLoad = true;
        } else if (mode == 1) {
            whoAnswered = answers.get(answers.size() - 1).id;
            // The newest loaded row is already the stats' max_id, so no request is made.
            if (whoAnswered.equals(chatStat.max_id)) {
                progressBar.setVisibility(View.GONE);
                return;
            }
        } else if (mode == -1) {
            // An empty list has no oldest id to anchor on, so the top-scroll trigger does nothing
            // before the first load lands.
            if (answers.size() == 0) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            whoAnswered = answers.get(0).id;
            // The oldest loaded row is already min_id, so there is nothing older to fetch.
            if (whoAnswered.equals(chatStat.min_id)) {
                progressBar.setVisibility(View.GONE);
                return;
            }
        }

        // Page size for every mode.
        Integer limit = 20;
        Boolean myAnswers = false;
        // An older answer request still running is cancelled, so its rows cannot be merged after a
        // newer page.
        if (answersCall != null) answersCall.cancel();
        answersCall = ApiRepository.getInstance().getFormLimit(AppInfo.getId(), chatId, whoAnswered, myAnswers, limit, initialLoad, new ApiCallback<AnswerResponse>() {
            @Override
            public void onSuccess(ResultWrapper<AnswerResponse> result) {
                progressBar.setVisibility(View.GONE);

                ArrayList<Answer> rows = result.value.answers;
                // Sorted ascending by created_at whatever the server order, so appending and
                // prepending pages keep the whole list chronological.
                Collections.sort(rows, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareAnswers((Answer) lhs, (Answer) rhs);
                    }

                    public int compareAnswers(Answer r1, Answer r2) {
                        return Double.compare(r1.created_at, r2.created_at);
                    }
                });
                // Mode 0 replaces the whole list and jumps to the bottom; mode 1 appends the newer
                // rows and mode -1 prepends the older rows at index 0.
                if (mode == 0) {
                    answers.clear();
                    answers.addAll(rows);
                    chatAdapter.notifyDataSetChanged();
                    mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                } else if (mode == 1) {
                    answers.addAll(rows);
                    chatAdapter.notifyDataSetChanged();
                    mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                } else if (mode == -1) {
                    answers.addAll(0, rows);
                    chatAdapter.notifyDataSetChanged();
                    // Keeps the previous first row near view. Under 10 new rows scrolls to
                    // rows.size(), e.g. 4 rows gives position 4, where the old first row now sits.
                    // 10 or more scrolls to 13, e.g. a page of 20 lands on index 13.
                    int lastIndex = rows.size() < 10 ? rows.size() : 13;
                    mRvChat.scrollToPosition(lastIndex);
                }

                // Only this page's authors are checked, not the whole list.
                loadUserNames(rows);
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                progressBar.setVisibility(View.GONE);

                if (ErrorHandler.hasError(errors))
                    ErrorHandler.showError(PublicChatPubActivity.this, errors, throwable);
            }
        });
    }

    /**
     * Collects created_by ids absent from the cached subscriber JSON and fetches them in one call.
     * A null cache counts every id as missing, empty ids are skipped, and an author of several
     * rows is added once per row.
     */
    private void loadUserNames(ArrayList<Answer> rows) {
        JsonObject users = UserCache.getSubscriberList();
        JsonArray missingIds = new JsonArray();
        for (Answer answer : rows) {
            String askedBy = answer.created_by;
            if (TextUtils.isEmpty(askedBy)) continue;

            if (users == null) {
                missingIds.add(askedBy);
            } else {
                if (users.get(askedBy) == null) {
                    missingIds.add(askedBy);
                }
            }
        }

        // download user names now
        if (missingIds.size() > 0) {
            if (userCall != null) userCall.cancel();
            // missingIds.toString() sends the ids as JSON array text.
            userCall = BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), missingIds.toString(), new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    // The "result" object goes to UserCache.saveSubscriberList, then the adapter
                    // redraws so rows can pick up names.
                    JsonObject users = result.value.get("result").getAsJsonObject();
                    UserCache.saveSubscriberList(users);
                    chatAdapter.notifyDataSetChanged();
                }

                // Failures are ignored; rows keep what the cache has, and ids still missing are
                // asked for again with the next page.
                @Override
                public void onError(String[] errors, Throwable throwable) {
                }
            });
        }
    }

    /**
     * The row object is captured now, so the success handler updates that same Answer even if
     * pages were added meanwhile.
     */
    private void sendReply(final int position, final String s) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        final Answer thisAnswer = answers.get(position);
        // Not stored in a field, so onStop does not cancel it.
        ApiRepository.getInstance().replyTo(AppInfo.getId(), chatId, String.valueOf(thisAnswer.id), s, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                // replace the answer and show it here
                thisAnswer.replied_by = "100";
                // The row is updated locally with the reply text and the reply time in Unix
                // seconds instead of refetching the page.
                thisAnswer.reply = s;
                thisAnswer.replied_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
                chatAdapter.notifyDataSetChanged();

                // notify listeners which list position was replied to
                Intent intent = new Intent("CHAT_REPLIED");
                Intent intentActivity = getIntent();
                // The broadcast carries the "position" extra of the intent that launched this
                // activity, -1 if absent, not the replied row's index.
                int listPos = intentActivity.getIntExtra("position", -1);
                intent.putExtra("position", listPos);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                // On error only the spinner hides; no message is shown and the row is unchanged.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the chat with null topic and start and "now" as the end value, and finishes only after
     * the server accepts; the blocking LoadingDialog stays up until either callback.
     */
    private void endChat() {
        final LoadingDialog loading = LoadingDialog.open(this, false);
        ApiRepository.getInstance().saveSimple(AppInfo.getId(), chatId, null, null, "now", new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                loading.dismiss();
                finish();
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                loading.dismiss();
                ErrorHandler.showError(PublicChatPubActivity.this, errors, throwable);
            }
        });
    }

    /**
     * Only the first schedule row is used as the one to edit. With no rows the chat is treated as
     * ended, and the screen closes only if that dialog returns CLOSE.
     */
    private void checkSchedule() {
        final LoadingDialog loading = LoadingDialog.open(this, false);
        BillionsApi.getInstance().getSchedules(AppInfo.getId(), new ApiCallback<ScheduleResponse>() {
            @Override
            public void onSuccess(ResultWrapper<ScheduleResponse> result) {
                loading.dismiss();

                if (result.value.rows == null || result.value.rows.size() <= 0) {
                    YesNoDialog.showError(PublicChatPubActivity.this, "Chat has ended", new YesNoDialog.YesNoListener() {
                        @Override
                        public void onClick(YesNoDialog.ButtonResult result) {
                            if (result == YesNoDialog.ButtonResult.CLOSE) finish();
                        }
                    });
                } else {
                    schedule = result.value.rows.get(0);
                    // Show time dialog here
                    showScheduleDialog();
                }
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                loading.dismiss();
                ErrorHandler.showError(PublicChatPubActivity.this, errors, throwable);
            }
        });
    }

    void showScheduleDialog() {
        // Schedule bounds are Unix seconds; they prefill the dialog as Dates.
        Date currentStart = CommonUtils.fromUnixSeconds(schedule.started_at);
        Date currentEnd = CommonUtils.fromUnixSeconds(schedule.ended_at);

        String topicName = topic == null ? null : topic.title;

        final ChatTimeDialog timeDialog = new ChatTimeDialog();
        timeDialog.setData(topicName, currentStart, currentEnd);
        timeDialog.show(getSupportFragmentManager(), null);
        // On confirm the dialog hands back the edited topic along with the picked day and times.
        timeDialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
            @Override
            public void onConfirm(String topic, Calendar date, Calendar startTime, Calendar endTime) {
                updateSchedule(topic, date, startTime, endTime);
            }
        });
    }

    /**
     * Takes year, month and day from date and hour, minute and second from start and end. For day
     * D, start 14:30:00 and end 15:45:00 give two instants on D, sent as Unix-second strings.
     */
    private void updateSchedule(String s, Calendar date, Calendar start, Calendar end) {
        final LoadingDialog loading = LoadingDialog.open(this, false);

        Calendar startTmp = Calendar.getInstance();
        startTmp.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));

        Calendar endTmp = Calendar.getInstance();
        endTmp.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));

        String startDate = String.valueOf(CommonUtils.toUnixSeconds(startTmp.getTime()));
        String endDate = String.valueOf(CommonUtils.toUnixSeconds(endTmp.getTime()));
        // On success only the loading dialog closes; stats and answers are not reloaded.
        ApiRepository.getInstance().saveSimple(AppInfo.getId(), chatId, s, startDate, endDate, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> result) {
                loading.dismiss();
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                loading.dismiss();
                ErrorHandler.showError(PublicChatPubActivity.this, errors, throwable);
            }
        });
    }

    /**
     * Acts on the "subtype" extra. "new100" reloads the newest page. "end5" or "end0" opens
     * EndChatDialog, which ends now through endChat or extends through checkSchedule.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String subname = intent.getStringExtra("subtype");
            if (subname.equalsIgnoreCase("new100")) {
                // Mode 0 replaces the whole list but reuses chatStat as loaded at startup; stats
                // are not fetched again.
                loadAnswers(0);
            } else if (subname.equalsIgnoreCase("end5") || subname.equalsIgnoreCase("end0")) {
                EndChatDialog endDialog = new EndChatDialog();
                endDialog.setListener(new EndChatDialog.EndChatListener() {
                    @Override
                    public void onEndNow() {

                        endChat();
                    }

                    @Override
                    public void onAddTime() {
                            checkSchedule();
                    }
                });
                endDialog.show(getSupportFragmentManager(), null);
            }
        }
    };
}
