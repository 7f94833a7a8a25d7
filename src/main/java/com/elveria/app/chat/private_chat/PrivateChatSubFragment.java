/*
 * Shows a private chat screen. Access first depends on login and then, when the app info marks
 * private chat as premium, on a subscription check; after that it loads chat stats and pages of
 * messages into a RecyclerView. onViewCreated picks one of three paths: the login panel,
 * checkSubscription, or loadChatStat directly. A successful login or subscription check also leads
 * to loadChatStat, which stores chatStat and then calls loadMessages. The chats list is shared by
 * the adapter, the paging code and sendMessage. Each request is kept in a field, so a new request
 * of the same kind cancels the previous one, and local broadcasts trigger a full reload or a
 * logout.
 */
package com.elveria.app.chat.private_chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FreeTrialApi;
import com.elveria.app.view.YesNoDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.chat.adapter.ChatMessageAdapter;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChat;
import com.elveria.lib.model.PrivateChatResponse;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.SharedPrefs;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrivateChatSubFragment extends Fragment implements TextView.OnEditorActionListener {
    /**
     * Holder returned by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it, which
     * sets the view fields below back to null.
     */
    Unbinder bind;

    /**
     * View fields filled in onCreateView and set to null again by unbind in onDestroyView.
     */
    @BindView(R.id.et_message) EditText mEtSendMessage;
    @BindView(R.id.btn_send_message) TextView mBtnSendMessage;
    @BindView(R.id.chat_input) View mMessage;
    @BindView(R.id.rv_chat) RecyclerView mRvChat;
    @BindView(R.id.swipe) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.layout_subscribe) View mLayoutSubscribe;
    @BindView(R.id.tv_attention) TextView mTvAttention;
    @BindView(R.id.btn_subscribe) TextView mBtnAttention;

    /**
     * Read in onViewCreated; its premium_private_chat flag decides whether a subscription check is
     * needed before loading and before sending.
     */
    AppInfo mAppInfo;
    /**
     * Device id read from shared preferences and passed to each chat API call here; it is null if
     * the preference was never set.
     */
    String mDeviceId;
    /**
     * Backing list owned by this fragment and shared with chatAdapter, kept oldest first: older
     * pages are inserted at index 0, while newer pages and sent messages are appended.
     */
    List<PrivateChat> chats = new ArrayList<>();
    ChatMessageAdapter chatAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Last stat response; loadMessages compares the first and last chat ids with its min_id and
     * max_id to decide when paging stops.
     */
    ChatStatResponse chatStat;

    /**
     * Pending requests, kept so a repeated request of the same kind can cancel the earlier one and
     * onDestroyView can cancel all three.
     */
    Call statCall, messagesCall, mSubscriptionCall;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        // When the scroll state changes while row 0 is the first visible row, requests the older
        // page; loadMessages returns early if chats is empty or already starts at chatStat.min_id.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItem == 0) {
                loadMessages(-1);
            }
        }
    };

    public PrivateChatSubFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the annotated view fields to the inflated layout and keeps the Unbinder so
     * onDestroyView can release them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.activity_private_chat_sub, container, false);
        bind = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Views are configured before the startup branch because every branch touches them. Without a
     * logged_id the login panel is shown; otherwise premium chat goes through the subscription
     * check and free chat loads stats at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAppInfo = AppInfo.getInstance();
        mDeviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);

        setupViews();
        setupRecyclerView();

        String loggedId = com.elveria.lib.util.SharedPrefs.getInstance().getString("logged_id", (String) null);
        if (loggedId == null) {
            showAttentionState(R.string.you_need_to_login);
        } else if (mAppInfo.premium_private_chat) {
            checkSubscription();
        } else {
            loadChatStat(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.PRIVATE_CHAT);
    }

    /**
     * Registers refreshReceiver with this class's name as its action and authReceiver for
     * intent.filter.auth; both are unregistered in onDestroyView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(
                refreshReceiver, new IntentFilter(PrivateChatSubFragment.class.getName()));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                authReceiver, new IntentFilter("intent.filter.auth"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();

        if (statCall != null) statCall.cancel();
        if (messagesCall != null) messagesCall.cancel();
        if (mSubscriptionCall != null) mSubscriptionCall.cancel();
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
        if (authReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(authReceiver);
        }
    }

    /**
     * Analytics is sent on every press, but the message is only sent when the user is subscribed
     * or private chat is not premium.
     */
    private void setupViews() {
        mEtSendMessage.setOnEditorActionListener(this);
        mMessage.setBackgroundResource(R.color.black_333333);
        mBtnSendMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillionsApplication.getInstance().sendEvent(
                        AnalyticsEvents.PRIVATE_CHAT, "Press button Send", null, null);

                if (SubscriptionStore.isSubscribed() || !mAppInfo.premium_private_chat) {
                    sendMessage();
                }
            }
        });
    }

    /**
     * Pull to refresh is disabled, so the SwipeRefreshLayout serves only as the loading spinner
     * that the request methods toggle. Because the adapter shares the chats list, later changes
     * only need notifyDataSetChanged.
     */
    private void setupRecyclerView() {
        mSwipeRefresh.setEnabled(false);
        chatAdapter = new ChatMessageAdapter(chats);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(chatAdapter);
        mRvChat.addOnScrollListener(scrollListener);
    }

    /**
     * Routes the keyboard Send action through the send button's click handler, so the same
     * analytics and subscription gate apply; returning true consumes the action.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEND) {
            mBtnSendMessage.performClick();
            return true;
        }
        return false;
    }

    /**
     * A successful login resumes the path that onViewCreated takes for a logged in user; any other
     * result only dismisses the current loading dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1256 is the request code of the login screen
        if (requestCode == 1256) {
            if (resultCode == Activity.RESULT_OK) {
                if (mAppInfo.premium_private_chat) {
                    checkSubscription();
                } else {
                    loadChatStat(0);
                }
            } else {
                LoadingDialog.dismissCurrent();
            }
        }
    }

    /**
     * Shows the spinner and replaces any pending check. Subscribed users go on to loadChatStat(0),
     * and unsubscribed users get the subscribe panel. A LOGIN_REQUIRED error opens the login
     * screen, whose result comes back through onActivityResult; other errors are shown to the
     * user.
     */
    private void checkSubscription() {
        mSwipeRefresh.setRefreshing(true);
        if (mSubscriptionCall != null) {
            mSubscriptionCall.cancel();
        }
        mSubscriptionCall = FreeTrialApi.checkExpiry(new FreeTrialApi.ResultCallback() {
            @Override
            public void onExpiryChecked(boolean isSubscribed) {
                mSwipeRefresh.setRefreshing(false);
                if (isSubscribed) {
                    loadChatStat(0);
                } else {
                    showAttentionState(R.string.you_need_to_subscribe);
                }
            }

            @Override
            public void onError(String[] errorMessages, Throwable error) {
                mSwipeRefresh.setRefreshing(false);
                String error_code = ErrorHandler.getErrorCode(errorMessages, error);
                if (error_code.equals(ErrorHandler.LOGIN_REQUIRED)) {
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(login, 1256);
                } else {
                    ErrorHandler.showError(getActivity(), errorMessages, error);
                }
            }
        });
    }

    /**
     * Shows a toast if the SKU is already purchased and a dialog if no SKU is available. After any
     * purchase attempt it runs checkSubscription again so the screen reflects the new state; on
     * success it first consumes the SKU and broadcasts to the stories collection.
     */
    private void purchaseSubscription() {
        final String sku = AppInfo.getSubscriptionSKU();
        if (!TextUtils.isEmpty(sku)) {
            if (BillingManager.isPurchased(sku)) {
                CommonUtils.showToast(getActivity(), "Subscription is already done.");
            } else {
                BillingManager.purchase(sku, new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(boolean isSuccess) {
                        if (isSuccess) {
                            BillingManager.consume(sku);
                            notifyStoriesCollection();
                        }
                        CommonUtils.showToast(getActivity(),
                                isSuccess ? "Item purchased" : "Purchasing failed");
                        checkSubscription();
                    }
                });
            }
        } else {
            YesNoDialog.showWithoutIcon(getActivity(), "Cannot Subscribe",
                    "Subscription is not available for now. Please check again later.", null);
        }
    }

    /**
     * The string resource id also serves as the mode: the subscribe prompt gets a Subscribe button
     * that starts a purchase, and the login prompt gets a Login button that opens the login
     * screen. The panel replaces both the message list and the input bar.
     */
    private void showAttentionState(final int attentionState) {
        mTvAttention.setText(attentionState);
        mBtnAttention.setText(
                attentionState == R.string.you_need_to_subscribe ? R.string.subscribe : R.string.login);
        mBtnAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (attentionState) {
                    case R.string.you_need_to_subscribe:
                        purchaseSubscription();
                        break;
                    case R.string.you_need_to_login:
                        Intent login = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(login, 1256);
                        break;
                }
            }
        });
        mLayoutSubscribe.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
    }

    /**
     * Reverse of showAttentionState: hides the panel and shows the list and input bar again.
     */
    private void showChatContent() {
        mLayoutSubscribe.setVisibility(View.GONE);
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Stats are fetched before messages because loadMessages needs chatStat's min_id and max_id to
     * stop paging. loadType is passed through unchanged; on error the spinner stops and nothing
     * further loads.
     */
    private void loadChatStat(final int loadType) {
        mSwipeRefresh.setRefreshing(true);
        mSwipeRefresh.setRefreshing(true);
        showChatContent();
        if (statCall != null) {
            statCall.cancel();
        }
        statCall = BillionsApi.getInstance().getStat(
                AppInfo.getId(), mDeviceId, new ApiCallback<ChatStatResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<ChatStatResponse> result) {
                        mSwipeRefresh.setRefreshing(false);
                        chatStat = result.value;
                        loadMessages(loadType);
                    }

                    @Override
                    public void onError(String[] errorMessages, Throwable error) {
                        mSwipeRefresh.setRefreshing(false);
                    }
                });
    }

    // loadType: 0 reloads everything, 1 loads newer messages, -1 loads older ones
    private void loadMessages(final int loadType) {
        // Picks the request cursor from loadType. A full reload sends no id, with isInit set to
        // true. Newer messages use the last chat's id and stop if it equals chatStat.max_id. Older
        // messages use the first chat's id and stop if the list is empty, the id is null, or it
        // equals chatStat.min_id. Each early return clears the spinner.
        mSwipeRefresh.setRefreshing(true);
        showChatContent();

        String min_private_chat_id = null;
        boolean isInit = false;

        if (loadType == 0) {
            isInit = true;
        } else if (loadType == 1) {
            min_private_chat_id = chats.get(chats.size() - 1).id;

            // check if last id = max_id then dont load
            if (min_private_chat_id.equals(chatStat.max_id)) {
                mSwipeRefresh.setRefreshing(false);
                return;
            }
        } else if (loadType == -1) {
            if (chats.size() == 0) {
                mSwipeRefresh.setRefreshing(false);
                return;
            }

            min_private_chat_id = chats.get(0).id;

            if (min_private_chat_id == null || min_private_chat_id.equals(chatStat.min_id)) {
                mSwipeRefresh.setRefreshing(false);
                return;
            }
            BillionsApplication.getInstance().sendEvent(
                    AnalyticsEvents.PRIVATE_CHAT, "Load older data", null, null);
        }
        if (messagesCall != null) {
            messagesCall.cancel();
        }
        // Asks for 20 messages relative to the cursor, after cancelling any earlier message
        // request.
        messagesCall = BillionsApi.getInstance().getPrivateFormLimit(AppInfo.getId(), mDeviceId, min_private_chat_id, 20, false, isInit,
                new ApiCallback<PrivateChatResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<PrivateChatResponse> result) {
                        mSwipeRefresh.setRefreshing(false);
                        // An empty page leaves chats untouched, so a full reload that returns
                        // nothing keeps the old messages on screen.
                        ArrayList<PrivateChat> temp = result.value.result;
                        if (temp.size() != 0) {
                            if (loadType == 0) {
                                chats.clear();
                            }

                            // Full and older pages are sorted by created_at, oldest first, so the
                            // list keeps its order; newer pages are appended in the order the
                            // server returns them.
                            if (loadType != 1) {
                                Collections.sort(temp, new Comparator<PrivateChat>() {
                                    @Override
                                    public int compare(PrivateChat o1, PrivateChat o2) {
                                        return o1.created_at.compareTo(o2.created_at);
                                    }
                                });
                            }

                            // Older messages go in front. Example: with 30 chats and an older page
                            // of 20, the previous first chat moves to index 20.
                            if (loadType == -1) {
                                chats.addAll(0, temp);
                            } else {
                                chats.addAll(temp);
                            }

                            chatAdapter.notifyDataSetChanged();
                            if (loadType == 0) {
                                mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                            } else if (loadType == 1) {
                                mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                            } else if (loadType == -1) {
                                // Scrolling to temp.size() lands on the previous first item, so
                                // the reader stays near their place instead of jumping to the top;
                                // in the example above that is position 20.
                                mRvChat.scrollToPosition(temp.size());
                            }
                        }
                    }

                    @Override
                    public void onError(String[] errorMessages, Throwable error) {
                        mSwipeRefresh.setRefreshing(false);
                        ErrorHandler.showError(getActivity(), errorMessages, error);
                    }
                });
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the field is cleared and the message is
     * shown at once, built from only its text and created_at in Unix seconds. On error that same
     * object is removed again by reference.
     */
    private void sendMessage() {
        String message = mEtSendMessage.getText().toString();
        if (message.trim().length() == 0) {
            return;
        }

        mSwipeRefresh.setRefreshing(true);
        mEtSendMessage.setText("");


        final PrivateChat chat = new PrivateChat();
        chat.chat = message;
        chat.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
        chats.add(chat);
        chatAdapter.notifyDataSetChanged();
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);

        // The request is not stored in a field, so a later send does not cancel an earlier one.
        BillionsApi.getInstance().sendMessage(AppInfo.getId(), null, message, mDeviceId,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        try {
                            mSwipeRefresh.setRefreshing(false);
                        } catch (NullPointerException ignored) {
                        }
                    }

                    @Override
                    public void onError(String[] errorMessages, Throwable error) {
                        ErrorHandler.showError(getActivity(), errorMessages, error);
                        chats.remove(chat);
                        try {
                            chatAdapter.notifyDataSetChanged();
                            mSwipeRefresh.setRefreshing(false);
                        } catch (NullPointerException ignored) {
                        }
                    }
                });
    }

    /**
     * Any local broadcast whose action is this class's name triggers a full reload, which replaces
     * chats only when the server returns messages.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages(0);
        }
    };

    /**
     * Runs after a successful purchase and before checkSubscription, sending action 2 to listeners
     * of ACTION_STORIES_COLLECTION.
     */
    private void notifyStoriesCollection() {
        Intent intent = new Intent("ACTION_STORIES_COLLECTION");
        intent.putExtra("action", 2);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Logs out only when both extras equal auth and logout, ignoring case; a missing extra throws
     * NullPointerException, which the catch turns into a no-op.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String param = intent.getStringExtra("type");
            String subParam = intent.getStringExtra("subtype");
            try {
                if (param.equalsIgnoreCase("auth") && subParam.equalsIgnoreCase("logout")) {
                    ErrorHandler.logout(getActivity());
                }
            } catch (NullPointerException ignored) {
            }
        }
    };
}
