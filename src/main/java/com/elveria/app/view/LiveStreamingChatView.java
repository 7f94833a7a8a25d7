/*
 * A collapsible live chat panel: while collapsed, the text field acts as an "Open Chat" button,
 * and tapping it expands the message list and makes the field editable again. Once attachChat
 * supplies an ID, the view fetches chat statistics and then pages answers through loadAnswers,
 * using the stats' min_id and max_id to stop paging. A Handler re-runs the stats fetch every five
 * seconds and also ends the three-second send cooldown. A sent message appears at once as a local
 * entry with ID "-1" until a newer-answers load removes it, and authors of fetched answers are
 * looked up through UserCache. Requests go to one of two clients depending on the publisher flag,
 * and pending Handler messages and stats and answer requests are dropped when the view leaves the
 * window.
 */
package com.elveria.app.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.adapter.LiveChatAdapter;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

public class LiveStreamingChatView extends LinearLayout {
    @BindView(R.id.root_layout_message)
    public ViewGroup mRootChatLayout;
    @BindView(R.id.layout_message)
    public ViewGroup mChatLayout;
    @BindView(R.id.btn_send)
    public View mBtnSend;
    @BindView(R.id.btn_hide)
    public View mBtnHide;
    @BindView(R.id.btn_newer)
    public View mBtnNewerChat;
    @BindView(R.id.rv_chat)
    public RecyclerView mRvChat;
    @BindView(R.id.progress_bar)
    public View mProgressBar;
    @BindView(R.id.et_chat)
    public EditText mEtChat;

    /**
     * Adapter whose answers list holds every row; each loading path and sendChat edits that list
     * directly and then notifies the adapter.
     */
    public LiveChatAdapter chatAdapter;
    public LinearLayoutManager layoutManager;
    public int loadMode = 0;
    /**
     * Set once by attachChat and used by every request; fetchChatStat does nothing while it is
     * null or empty.
     */
    String chatId;
    /**
     * Latest statistics; loadAnswers needs them for its min_id and max_id stop checks, and fetches
     * them first while this is null.
     */
    ChatStatResponse chatStat;
    /**
     * In-flight requests are kept so that a newer request of the same kind, or detaching from the
     * window, can cancel the older one.
     */
    Call userCall;
    Call answersCall;
    Call statCall;

    /**
     * Cleared after a non-publisher send and set again by Handler message 2 sendIntervalMs later;
     * publishers ignore it.
     */
    boolean sendAllowed = true;
    final long sendIntervalMs = 3000;
    /**
     * Delay between statistics polls driven by Handler message 1.
     */
    final long pollIntervalMs = 5000;

    /**
     * Holds the field's key listener while collapsed; onClick treats a null key listener on the
     * field as the sign that the panel is collapsed.
     */
    KeyListener savedKeyListener;

    public LiveStreamingChatView(Context context) {
        super(context);
        initViews();
    }

    public LiveStreamingChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveStreamingChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LiveStreamingChatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflates the layout into this view, binds the fields and puts the panel in its collapsed
     * state, the same state the hide button restores.
     */
    private void initViews() {
        ButterKnife.bind(this, inflate(getContext(), R.layout.component_live_message, this));
        mProgressBar.setVisibility(GONE);
        mChatLayout.setVisibility(INVISIBLE);
        // Without a key listener the field can't be edited, so it can show "Open Chat" like a
        // button; the saved listener is put back when the panel opens.
        savedKeyListener = mEtChat.getKeyListener();
        mEtChat.setKeyListener(null);
        mEtChat.setText("Open Chat");
        mEtChat.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mEtChat.setFocusableInTouchMode(false);
        mEtChat.setFocusable(false);
        mBtnHide.setVisibility(GONE);
        mBtnSend.setVisibility(GONE);
        mBtnNewerChat.setVisibility(GONE);

        ViewCompat.setElevation(mBtnNewerChat, CommonUtils.dpToPx(2.0F, getContext()));

        mEtChat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This listener only shows the keyboard on gaining focus; the hide and empty-send
                // paths are what hide it.
                if (hasFocus) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(mEtChat, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        mEtChat.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button looks enabled only when there is text and no cooldown is
                // running; an empty field, or text typed within 3 s of a send, gives alpha 0.3.
                mBtnSend.setAlpha(s.length() > 0 && sendAllowed ? 1.0f : 0.3f);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mEtChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Every editor action, such as the keyboard's send or done key, goes through the
                // send-button path; returning false lets the platform run its default handling as
                // well.
                onClick(mBtnSend);
                return false;
            }
        });

        // Vertical and not reversed, so index 0 shows the oldest answer and the last index the
        // newest.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        chatAdapter = new LiveChatAdapter(mRvChat);
        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(chatAdapter);
    }

    /**
     * Shared click handler for the field and three buttons; each branch sets an analytics label,
     * and an event is logged at the end unless the branch returned early.
     */
    @Optional
    @OnClick({R.id.et_chat, R.id.btn_send, R.id.btn_hide, R.id.btn_newer})
    public void onClick(View view) {
        String content = "";
        switch (view.getId()) {
            case R.id.et_chat:
                // A null key listener means collapsed; tapping the field once it is open skips
                // this block but still logs an event with an empty label.
                if (mEtChat.getKeyListener() == null) {
                    // Fades the panel in and slides it up 50 px over 200 ms as it becomes visible.
                    ObjectAnimator.ofFloat(mChatLayout, View.ALPHA, 0.0f, 1.0f).setDuration(200).start();
                    ObjectAnimator.ofFloat(mChatLayout, View.TRANSLATION_Y, 50.0f, 0.0f).setDuration(200).start();
                    mChatLayout.setVisibility(VISIBLE);
                    mBtnHide.setVisibility(VISIBLE);
                    mBtnSend.setVisibility(VISIBLE);
                    mEtChat.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
                    mEtChat.setText(null);
                    mEtChat.setFocusableInTouchMode(true);
                    mEtChat.setFocusable(true);
                    if (savedKeyListener != null) {
                        mEtChat.setKeyListener(savedKeyListener);
                    }

                    content = "Press button open chat view";
                }
                break;
            case R.id.btn_hide:
                mChatLayout.setVisibility(INVISIBLE);
                // The listener is saved again before it is cleared, so the next open can restore
                // it.
                savedKeyListener = mEtChat.getKeyListener();
                mEtChat.setKeyListener(null);
                mEtChat.setText("Open Chat");
                mEtChat.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mBtnHide.setVisibility(GONE);
                mBtnSend.setVisibility(GONE);
                mEtChat.setFocusableInTouchMode(false);
                mEtChat.setFocusable(false);

                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);

                content = "Press button hide chat view";
                break;
            case R.id.btn_newer:
                // Smoothly scrolls to the newest row and hides the newer-messages button; the
                // logged label stays empty.
                mRvChat.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                mBtnNewerChat.setVisibility(GONE);
                break;
            case R.id.btn_send:
                String chat = mEtChat.getText().toString();
                // Whitespace-only text counts as empty: the keyboard is hidden, and nothing is
                // sent or logged.
                if (!TextUtils.isEmpty(chat.trim())) {
                    // Publishers bypass the cooldown; others may send once per sendIntervalMs, so
                    // a second send 1 s after the first shows the wait toast and is not logged.
                    if (FeatureFlags.isPublisher || sendAllowed) {
                        sendChat(chat);
                        mEtChat.setText(null);
                        if (!FeatureFlags.isPublisher) {
                            // Message 2 sets sendAllowed again after 3000 ms; scheduling it
                            // replaces any pending one.
                            scheduleMessage(2, sendIntervalMs);
                            sendAllowed = false;
                        }
                        content = "Press button send chat";
                    } else {
                        showToast("You have to wait 3s to send again");
                        return;
                    }
                } else {
                    // hide keyboard
                    ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return;
                }
                break;
        }
        // The analytics category depends on the publisher flag.
        String action = FeatureFlags.isPublisher ?
                AnalyticsEvents.ADMIN_CATEGORY : AnalyticsEvents.SUBSCRIBER_CATEGORY;
        BillionsApplication
                .getInstance().sendEvent(action, content, null, null);
    }


    /**
     * Removing pending messages with the same code first keeps at most one of each kind queued, so
     * scheduling again restarts the delay instead of stacking timers.
     */
    void scheduleMessage(int msg, long delay) {
        handler.removeMessages(msg);
        handler.sendEmptyMessageDelayed(msg, delay);
    }


    /**
     * Bound to the looper of the thread that builds the view. Message 1 polls stats and
     * reschedules itself; message 2 ends the send cooldown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fetchChatStat(1);
                    // Rescheduling keeps polling every pollIntervalMs until onDetachedFromWindow
                    // clears the messages; loadAnswers also schedules message 1, which restarts
                    // the interval.
                    scheduleMessage(1, pollIntervalMs);
                    break;
                case 2:
                    sendAllowed = true;
                    // Full opacity comes back only if text is waiting, the same rule the
                    // TextWatcher applies.
                    if (mEtChat.getText().length() > 0) {
                        mBtnSend.setAlpha(1.0f);
                    }
                    break;
            }
        }
    };

    /**
     * Only a call made while chatId is unset takes effect, so the listeners are added once; the
     * call shows the progress bar and starts with a full reload (mode 0).
     */
    public void attachChat(String contentId) {
        if (chatId == null) {
            this.chatId = contentId;
            mProgressBar.setVisibility(VISIBLE);
            fetchChatStat(0);
            mRvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reaching the top row asks for older answers; reaching the bottom row hides
                    // the newer button and refreshes stats and then newer answers. This runs on
                    // every scroll callback, and each loadAnswers call cancels the previous
                    // answers request.
                    int firstVisibleRow = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleRow = layoutManager.findLastVisibleItemPosition();
                    if (firstVisibleRow == 0) {
                        loadAnswers(-1);
                    } else if (lastVisibleRow == chatAdapter.getItemCount() - 1) {
                        //scroll to bottom
                        mBtnNewerChat.setVisibility(GONE);
                        fetchChatStat(1);
                    }
                }

            });


            // Overscroll at either end triggers the same loads as scrolling there; only updates in
            // state 3 act, with a positive percentage loading older answers and a negative one
            // newer answers.
            me.everything.android.ui.overscroll.OverScrollDecoratorHelper
                    .setUpOverScroll(mRvChat, 0)
                    .setOverScrollUpdateListener(new me.everything.android.ui.overscroll.IOverScrollUpdateListener() {
                        @Override
                        public void onOverScrollUpdate(me.everything.android.ui.overscroll.IOverScrollDecor view, int state, float percentage) {
                            if (state == 3) {
                                if (percentage > 0) {
                                    loadAnswers(-1);
                                } else if (percentage < 0) {
                                    fetchChatStat(1);
                                    //scroll to bottom
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Fetches fresh statistics and passes the same mode on to loadAnswers on success; any running
     * stats request is cancelled first, so polling and scrolling leave one outstanding.
     */
    void fetchChatStat(final int mode) {
        if (!TextUtils.isEmpty(chatId)) {
            if (statCall != null) statCall.cancel();
            ApiCallback<ChatStatResponse> callback = new ApiCallback<ChatStatResponse>() {
                @Override
                public void onSuccess(ResultWrapper<ChatStatResponse> result) {
                    chatStat = result.value;
                    loadAnswers(mode);
                }

                @Override
                public void onError(String[] errors, Throwable e) {
                    // Errors are shown through ErrorHandler against the hosting Activity, so the
                    // view's context must be an Activity.
                    if (ErrorHandler.hasError(errors)) {
                        final Activity activity = (Activity) getContext();
                        ErrorHandler.showError(activity, errors, e);
                    }
                }
            };

            // Publishers use the repository client; other users identify themselves with the
            // device ID stored in preferences under PREF_DEVICE_ID.
            if (FeatureFlags.isPublisher) {
                statCall = ApiRepository.getInstance().getChatStats(AppInfo.getId(), chatId, callback);
            } else {
                String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
                statCall = BillionsApi.getInstance().getChatStatistics(AppInfo.getId(), chatId, deviceId, callback);

            }
        }
    }

    // mode: -1 loads older answers, 0 reloads the latest ones, 1 loads newer ones
    void loadAnswers(int mode) {
        // Without stats it fetches them first, and the stats callback calls back here with the
        // same mode.
        if (chatStat == null) {
            fetchChatStat(mode);
        } else {
            // Each load restarts the poll timer.
            scheduleMessage(1, pollIntervalMs);
            if (answersCall != null) {
                answersCall.cancel();
            }
            // With nothing shown there is no anchor ID, so any mode becomes a full reload.
            if (chatAdapter.answers.size() == 0) {
                mode = 0;
            }
            boolean isNewer = false;
            boolean isLatest = false;
            String id = null;
            if (mode == 0) {
                isLatest = true;
            } else if (mode == -1) {
                // Paging older is anchored on the oldest shown ID and stops once that ID equals
                // the server's min_id.
                id = chatAdapter.answers.get(0).id;
                if (id.equals(chatStat.min_id)) {
                    return;
                }
            } else if (mode == 1) {
                isNewer = true;
                // Paging newer is anchored on the newest shown ID and does nothing when it already
                // equals max_id.
                id = chatAdapter.answers.get(chatAdapter.answers.size() - 1).id;
                if (id.equals(chatStat.max_id)) {
                    return;
                }
                // A trailing "-1" is a local message from sendChat with no server ID, so the loop
                // walks back to the newest real ID; IDs [10, 11, -1, -1] anchor on 11. If the walk
                // finds none, the request becomes a full reload.
                if (id.equals("-1")) {
                    for (int i = chatAdapter.answers.size() - 1; i > 0; i--) {
                        String answerId = chatAdapter.answers.get(i).id;
                        if (answerId.equals("-1")) {
                            continue;
                        } else {
                            id = answerId;
                            break;
                        }
                    }
                    if (id.equals("-1")) {
                        id = null;
                        isNewer = false;
                        isLatest = false;
                        mode = 0;
                    }
                }
            }
            // Final copy of the possibly adjusted mode, for use inside the callback.
            final int fmode = mode;
            ApiCallback<AnswerResponse> callback = new ApiCallback<AnswerResponse>() {
                @Override
                public void onSuccess(ResultWrapper<AnswerResponse> result) {
                    mProgressBar.setVisibility(GONE);
                    final ArrayList<Answer> answers = result.value.answers;
                    if (!answers.isEmpty()) {
                        // Answers are sorted by created_at ascending so the oldest comes first,
                        // matching the list order; the Object overload only casts and delegates.
                        Collections.sort(answers, new Comparator() {
                            @Override
                            public int compare(Object o, Object t1) {
                                return compare((Answer) o, (Answer) t1);
                            }

                            public int compare(Answer o1, Answer o2) {
                                return Double.compare(o1.created_at, o2.created_at);
                            }
                        });
                        switch (fmode) {
                            case -1: {
                                // Older answers go in front, and the scroll target adds 3 rows of
                                // context when more than 3 other rows exist: 20 shown and 10
                                // fetched gives scrollToPosition(13), while 2 shown and 10 fetched
                                // gives 10.
                                chatAdapter.answers.addAll(0, answers);
                                chatAdapter.notifyDataSetChanged();
                                int offset = 0;
                                if (chatAdapter.getItemCount() - answers.size() > 3) {
                                    offset = 3;
                                }
                                mRvChat.scrollToPosition(offset + answers.size());
                                break;
                            }
                            case 0: {
                                // A full reload replaces everything, local "-1" entries included,
                                // and shows the newest row.
                                chatAdapter.answers.clear();
                                chatAdapter.answers.addAll(answers);
                                chatAdapter.notifyDataSetChanged();
                                mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                                break;
                            }
                            case 1: {
                                // Measured before inserting: it auto-scrolls only when the user
                                // was on the last row and exactly one answer arrived; otherwise
                                // the newer-messages button fades in unless it is already shown.
                                boolean isAtBottom = layoutManager.findLastVisibleItemPosition() == chatAdapter.getItemCount() - 1;
                                boolean singleAnswer = answers.size() == 1;
                                boolean autoScroll = isAtBottom && singleAnswer;
                                // Item count before insertion, used as the scroll target for
                                // auto-scroll.
                                int lastVisible = chatAdapter.getItemCount();
                                // Removes local "-1" entries from sendChat, walking backwards so
                                // each removal leaves the lower, unvisited indexes unchanged;
                                // index 0 is not visited.
                                for (int i = chatAdapter.answers.size() - 1; i > 0; i--) {
                                    String answerId = chatAdapter.answers.get(i).id;
                                    if (answerId.equals("-1")) {
                                        chatAdapter.answers.remove(i);
                                    }
                                }
                                chatAdapter.answers.addAll(answers);
                                chatAdapter.notifyDataSetChanged();
                                if (autoScroll) {
                                    mRvChat.scrollToPosition(lastVisible);
                                } else if (!mBtnNewerChat.isShown()) {
                                    ObjectAnimator.ofFloat(mBtnNewerChat, View.ALPHA, 0.0f, 1.0f).setDuration(200).start();
                                    ObjectAnimator.ofFloat(mBtnNewerChat, View.TRANSLATION_Y, 30.0f, 0.0f).setDuration(200).start();
                                    mBtnNewerChat.setVisibility(VISIBLE);
                                }
                            }
                        }
                        // Only the newly fetched answers are checked for authors missing from the
                        // cache.
                        loadUserInfos(answers);
                    }
                }

                @Override
                public void onError(String[] errors, Throwable e) {
                    // The progress bar is hidden on failure too.
                    mProgressBar.setVisibility(GONE);
                    if (ErrorHandler.hasError(errors)) {
                        final Activity activity = (Activity) getContext();
                        ErrorHandler.showError(activity, errors, e);
                    }

                }
            };

            // Puts the progress bar at the end being loaded: centred for a full reload, at the
            // bottom for newer answers and at the top for older ones. The cast requires the bar's
            // parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mProgressBar.getLayoutParams();

            if (mode == 0) {
                params.gravity = Gravity.CENTER;
            } else if (mode == 1) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else if (mode == -1) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }

            mProgressBar.requestLayout();

            // Both clients take the anchor ID (null for a full reload) plus the isNewer and
            // isLatest flags; paging older sends both flags false.
            if (FeatureFlags.isPublisher) {
                answersCall = ApiRepository.getInstance().getChatFormLimit(AppInfo.getId(), chatId,
                        id, isNewer, isLatest, callback);
            } else {
                String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
                answersCall = BillionsApi.getInstance().getChatFormLimit(AppInfo.getId(), chatId, deviceId,
                        id, isNewer, isLatest, callback);

            }
        }
    }

    /**
     * Shows the message at once as a local answer with ID "-1" and the current time in Unix
     * seconds, then posts it; empty strings are ignored.
     */
    public void sendChat(String chat) {
        if (!TextUtils.isEmpty(chat)) {
            Answer answer = new Answer();
            answer.chat = chat;
            answer.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
            answer.id = "-1";
            if (FeatureFlags.isPublisher) {
                // A publisher's local entry carries author "-1"; a subscriber's takes the ID of
                // the Subscriber object stored in preferences, which must be present.
                answer.created_by = "-1";
            } else {
                Subscriber subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
                answer.created_by = subscriber.id;
            }
            chatAdapter.answers.add(answer);
            // Index of the new entry, which the error callback reuses to remove it.
            final int position = chatAdapter.answers.size() - 1;
            chatAdapter.notifyItemInserted(position);

            mRvChat.scrollToPosition(position);

            ApiCallback<CommonResponse> callback = new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(ResultWrapper<CommonResponse> result) {
                    // On success the local entry stays until a newer-answers load removes "-1"
                    // entries or a full reload replaces the list.
                    super.onSuccess(result);
                }

                @Override
                public void onError(String[] errors, Throwable e) {
                    // On failure the local entry is removed by its saved index, and any exception
                    // from that removal is ignored.
                    try {
                        chatAdapter.answers.remove(position);
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e2) {
                    }
                }
            };

            if (FeatureFlags.isPublisher) {
                ApiRepository.getInstance().sendChatMessage(AppInfo.getId(), chatId, chat, callback);
            } else {
                String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
                BillionsApi.getInstance().sendChatMessage(AppInfo.getId(), chatId, deviceId, chat, callback);
            }
        }
    }

    /**
     * Asks the server for the authors of the given answers that UserCache lacks, then rebinds
     * every row once the cache is updated.
     */
    private void loadUserInfos(ArrayList<Answer> answers) {
        JsonObject keyValues = UserCache.getSubscriberList();
        JsonArray ids = new JsonArray();

        for (Answer answer : answers) {
            String id = answer.created_by;
            // Answers without an author are skipped, and with no cache at all every author is
            // requested; an author found on several answers is added once per answer.
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (keyValues == null) {
                ids.add(id);
                continue;
            }
            if (keyValues.get(id) == null) {
                ids.add(id);
            }
        }
        // Nothing is requested when every author is cached; otherwise any earlier lookup is
        // cancelled and the IDs are sent as a JSON array string such as ["12","15"].
        if (ids.size() > 0) {
            if (userCall != null) {
                userCall.cancel();
            }
            userCall = BillionsApi.getInstance().listSubscriptionsIn(
                    AppInfo.getId(), ids.toString(), new ApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(ResultWrapper<JsonObject> result) {
                            // The response's result object is saved to UserCache and all rows are
                            // rebound; lookup failures are ignored.
                            UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());
                            chatAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String[] errors, Throwable e) {
                        }
                    });
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Clearing all Handler messages stops both the poll loop and any pending cooldown reset;
        // stats and answer requests still in flight are cancelled.
        handler.removeCallbacksAndMessages(null);
        if (statCall != null) statCall.cancel();
        if (answersCall != null) answersCall.cancel();
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showToast(String content){
        View layout = View.inflate(getContext(), R.layout.toast_custom,
                (ViewGroup) findViewById(R.id.custom_toast_container));

        ViewCompat.setElevation(layout, CommonUtils.dpToPx(8.0F, getContext()));
        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(content);

        Toast toast = new Toast(getContext());

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(layout);
        toast.show();
    }

}
