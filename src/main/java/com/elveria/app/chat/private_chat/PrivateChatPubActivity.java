/*
 * Runs a private chat between the logged-in user and one subscriber. Startup reads the subscriber
 * from the intent, builds the header, input and list, then loads chat stats, whose min and max ids
 * let paging stop at either end; a stats result triggers the first page of messages. Scrolling to
 * the top loads older pages, a local broadcast reloads from the start, and a sent message appears
 * at once and is removed again if sending fails. One messages list is shared with the adapter, and
 * every load or send changes it and refreshes the list.
 */
package com.elveria.app.chat.private_chat;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.BillionsApplication;
import com.elveria.app.chat.adapter.ChatAdapter;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.UserCache;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChat;
import com.elveria.lib.model.PrivateChatResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as its own editor listener so the keyboard's send action goes through the send button.
 */
public class PrivateChatPubActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.et_message)
    EditText mEtSendMessage;
    @BindView(R.id.btn_send_message)
    TextView mBtnSendMessage;
    @BindView(R.id.chat_input)
    View mMessage;
    @BindView(R.id.rv_chat)
    RecyclerView mRvChat;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * The header's spinner is shared by stats, message loads and sends, and each callback hides it
     * again.
     */
    ProgressBar progressBar;

    String deviceId;

    /**
     * Both calls are kept so they can be cancelled in onStop and before a new request of the same
     * kind replaces them.
     */
    Call chatStatCall;
    Call messagesCall;
    /**
     * Holds min_id and max_id, which loadMessages compares with the list's first and last ids to
     * tell when there are no more pages.
     */
    ChatStatResponse chatStat;
    PrivateChat privateChat;

    ChatAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Oldest first: initial and older pages are sorted by created_at, older ones go at the front,
     * and sent messages go at the end.
     */
    List<PrivateChat> messages = new ArrayList<>();

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When the layout manager's findFirstVisibleItemPosition() reports 0, an older page is requested on each scroll
            // state change. loadMessages(-1) returns early when there is nothing older.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                loadMessages(-1);
            }
        }
    };

    /**
     * Any local broadcast whose action is this class's name reloads from the newest page,
     * replacing the list; it is only registered between onStart and onStop.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            loadMessages(0);
        }
    };

    AppInfo appInfo;

    @Override
    public void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.PRIVATE_CHAT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat_pub);
        ButterKnife.bind(this);
        appInfo = AppInfo.getInstance();
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);

        // Without a subscriber id the screen cannot load anything, so it closes before any setup
        // runs.
        if (!readChatIntent()) {
            CommonUtils.showToast(this, "Cannot open chat");
            finish();
            return;
        }

        // setupChatBar must run before loadChatStats because it assigns the progressBar that the
        // loaders show and hide.
        setupChatBar();
        setupInput();
        setupRecycler();
        loadChatStats();
    }

    /**
     * A parcelled chat is used if present; otherwise one is built from the "subscr_id" string
     * extra. It succeeds only when that id is non-empty.
     */
    private boolean readChatIntent(){
        privateChat = getIntent().getParcelableExtra(IntentExtras.privateChatDetail);
        if (privateChat == null) {
            privateChat = new PrivateChat();
            privateChat.subscriber_id = getIntent().getStringExtra("subscr_id");
        }
        return !TextUtils.isEmpty(privateChat.subscriber_id);
    }

    @Override protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(PrivateChatPubActivity.class.getName()));
        // A first load cancelled in onStop is started again; the stats reload the messages too.
        if (messages.isEmpty() && chatStatCall != null && chatStatCall.isCanceled()) {
            loadChatStats();
        }
    }

    @Override protected void onStop() {
        // Requests are cancelled while the screen is not visible; onStart restarts the first load
        // if it was cut short.
        if (chatStatCall != null) {
            chatStatCall.cancel();
        }

        if (messagesCall != null) {
            messagesCall.cancel();
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onStop();
    }

    /**
     * Sets up the header for this screen: switch and close hidden, back shown, dark background,
     * and the subscriber's name and avatar.
     */
    private void setupChatBar() {
        View chatBar = findViewById(R.id.chat_bar);
        ImageView profile = (ImageView) chatBar.findViewById(R.id.iv_profile);
        ImageView closeBtn = (ImageView) chatBar.findViewById(R.id.btn_close);
        ImageView switchBtn = (ImageView) chatBar.findViewById(R.id.btn_switch_chat);
        final TextView tvProfile = (TextView) chatBar.findViewById(R.id.tv_profile);
        TextView tvChatType = (TextView) chatBar.findViewById(R.id.tv_chat_type);
        View backBtn = chatBar.findViewById(R.id.btn_back);
        progressBar = (ProgressBar) chatBar.findViewById(R.id.pb);

        switchBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);

        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_333333));
        }

        chatBar.setBackgroundResource(R.color.black_333333);
        tvProfile.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvChatType.setText(getString(R.string.private_chat));

        Subscriber subscriber = UserCache.getSubscriber(privateChat.subscriber_id);
        tvProfile.setText(subscriber.full_name);
        ImageLoader.loadWithPlaceholder(PrivateChatPubActivity.this,
                CommonUtils.resolveUrl(subscriber.profile_image), profile, R.drawable.ic_user_chat);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.PRIVATE_CHAT, "Press button Close", null, null);
            }
        });
    }

    private void setupInput(){
        mEtSendMessage.setOnEditorActionListener(this);
        mMessage.setBackgroundResource(R.color.black_333333);
        mBtnSendMessage.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.PRIVATE_CHAT, "Press button Send", null, null);
                sendMessage();
            }
        });
    }

    private void setupRecycler() {
        // Pull-to-refresh is turned off; the scroll listener handles older pages instead.
        mSwipeRefresh.setEnabled(false);
        adapter = new ChatAdapter(messages);
        // A non-reversed vertical layout puts the newest message at the last index, which is why
        // loads scroll to getItemCount() - 1.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(adapter);
        mRvChat.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_SEND is handled; performClick sends the same analytics event and message
        // as a tap, and returning false leaves other actions to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            mBtnSendMessage.performClick();
            handled = true;
        }
        return handled;
    }

    /**
     * Cancels any earlier stats request, then stores the new stats and starts the initial message
     * load. Errors are shown only when ErrorHandler.hasError reports one.
     */
    private void loadChatStats() {
        progressBar.setVisibility(View.VISIBLE);
        if (chatStatCall != null) {
            chatStatCall.cancel();
        }
        chatStatCall = ApiRepository.getInstance().getStatsOptional(AppInfo.getId(), privateChat.subscriber_id,
                new ApiCallback<ChatStatResponse>() {
                    @Override public void onSuccess(ResultWrapper<ChatStatResponse> wrapper) {
                        progressBar.setVisibility(View.GONE);
                        chatStat = wrapper.value;
                        loadMessages(0);
                    }

                    @Override public void onError(String[] errors, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        if(ErrorHandler.hasError(errors)){
                            ErrorHandler.showError(PrivateChatPubActivity.this, errors, throwable);
                        }
                    }
                });
    }

    /**
     * mode 0 loads the newest page and replaces the list, 1 asks for messages after the last one
     * held, and -1 asks for messages before the first one held. Each request passes a limit of 20.
     */
    private void loadMessages(int mode) {
        progressBar.setVisibility(View.VISIBLE);

        final int currentMode = mode;
        String lastSeen = null;
        boolean reset = false;

        if (mode == 0) { //initial
            lastSeen = null;
            reset = true;
        } else if (mode == 1) { //load newer data
            // Mode 1 needs at least one message and loaded stats; it stops once the last id equals
            // max_id.
            lastSeen = messages.get(messages.size() - 1).id;
            if (lastSeen.equals(chatStat.max_id)) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            reset = false;
        } else if (mode == -1) { //load older data
            if (messages.size() == 0) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            lastSeen = messages.get(0).id;
            // Paging back stops when the first message has no id or is already the oldest known
            // one, min_id.
            if (lastSeen == null || lastSeen.equals(chatStat.min_id)) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            //send analytic : load older data
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.PRIVATE_CHAT, "Load older data", null, null);

            reset = false;
        }
        if (messagesCall != null) {
            messagesCall.cancel();
        }
        // Cancels any earlier message load so a response for an old request cannot change the
        // list.
        messagesCall = ApiRepository.getInstance().getGroupChatLimit(AppInfo.getId(), privateChat.subscriber_id,
                lastSeen, false, 20, reset, new ApiCallback<PrivateChatResponse>() {
                    @Override public void onSuccess(ResultWrapper<PrivateChatResponse> wrapper) {
                        progressBar.setVisibility(View.GONE);
                        ArrayList<PrivateChat> result = wrapper.value.result;
                        // An empty response leaves the list as it is, so mode 0 clears old
                        // messages only when new ones arrived.
                        if (result.size() != 0) {
                            if (currentMode == 0) {
                                messages.clear();
                            }

                            // Initial and older pages are sorted ascending by created_at; newer
                            // results are appended in the order received.
                            if (currentMode != 1) {
                                Collections.sort(result, new Comparator<PrivateChat>() {
                                    @Override public int compare(PrivateChat o1, PrivateChat o2) {
                                        return o1.created_at.compareTo(o2.created_at);
                                    }
                                });
                            }

                            if (currentMode == -1) {
                                messages.addAll(0, result);
                            } else {
                                messages.addAll(result);
                            }
                            adapter.notifyDataSetChanged();
                            if (currentMode == 0) {
                                mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                            } else if (currentMode == 1) {
                                mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                            } else if (currentMode == -1) {
                                // After older items are put in front, scrolling to result.size()
                                // keeps the previous first message in view, e.g. 20 older items
                                // move it from index 0 to index 20.
                                mRvChat.scrollToPosition(result.size());
                            }
                        }
                    }

                    @Override public void onError(String[] errors, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        ErrorHandler.showError(PrivateChatPubActivity.this, errors, throwable);
                    }
                });
    }

    private void sendMessage(){
        String message = mEtSendMessage.getText().toString();
        // Blank or whitespace-only input is ignored and the field is left as it is.
        if (message.trim().length() == 0) {
            return;
        }

        // add current temp message
        progressBar.setVisibility(View.VISIBLE);
        mEtSendMessage.setText("");
        // The message is shown before the server answers. It has the logged-in id and the current
        // time but no server id.
        final PrivateChat temp = new PrivateChat();
        temp.admin_id = SharedPrefs.getInstance().getString("logged_id", null);
        temp.chat = message;
        temp.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
        messages.add(temp);
        adapter.notifyDataSetChanged();
        mRvChat.scrollToPosition(adapter.getItemCount() - 1);

        // send message
        String userId = SharedPrefs.getInstance().getString("logged_id", null);

        // On success the placeholder stays in the list as it is; on failure the error is shown and
        // that placeholder is removed.
        ApiRepository.getInstance().sendMessage(AppInfo.getId(), privateChat.subscriber_id, userId, message,
                new ApiCallback<CommonResponse>() {
                    @Override public void onSuccess(ResultWrapper<CommonResponse> response) {
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (NullPointerException ignored) {

                        }
                    }

                    @Override public void onError(String[] errors, Throwable throwable) {
                        ErrorHandler.showError(PrivateChatPubActivity.this, errors, throwable);
                        messages.remove(temp);
                        try {
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        } catch (NullPointerException ignored) {

                        }
                    }
                });
    }
}
