/*
 * Shows the user's private chats in a pull-to-refresh list. loadChats asks the API for up to 1000
 * chats and writes the reply into PrivateChatStore on a background thread. The store's full list
 * then replaces the contents of `chats`, which the adapter draws from. Profiles missing from
 * UserCache are fetched in one call, after which the rows are redrawn. Reloads happen on resume,
 * on pull-to-refresh, and on local broadcasts whose action is PrivateChatPubActivity's class name,
 * listened for between onStart and onStop. Pending calls are cancelled when the view is destroyed.
 */
package com.elveria.app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.chat.adapter.PrivateChatAdapter;
import com.elveria.app.chat.private_chat.PrivateChatPubActivity;
import com.elveria.app.feature.privatechat.PrivateChatStore;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.UserCache;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.PrivateChat;
import com.elveria.lib.model.PrivateChatResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PrivateChatListPubFragment extends Fragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls the
     * bound view fields.
     */
    Unbinder butterknife;

    @BindView(R.id.rv_chat)
    RecyclerView mRvChat;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    AppInfo appInfo;
    String deviceId;
    /**
     * Updated in place with clear and addAll; click handlers index into it with adapter positions,
     * so it must match what the adapter shows.
     */
    List<PrivateChat> chats = new ArrayList<>();
    PrivateChatAdapter chatAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Any broadcast matching the filter from onStart triggers a full reload; the intent's contents
     * are not read.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };
    /**
     * Kept so a new load can cancel the previous chat request and onDestroyView can cancel both.
     */
    Call chatCall;
    Call userCall;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returning from a chat screen, so read flags and new
        // messages are picked up.
        loadChats();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.PRIVATE_CHAT_PUB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.activity_private_chat_pub_group, container, false);
        butterknife = ButterKnife.bind(this, mRoot);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        butterknife.unbind();
        if (chatCall != null) chatCall.cancel();
        if (userCall != null) userCall.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appInfo = AppInfo.getInstance();
        // Null when the preference has never been written.
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action string is the fully qualified class name of PrivateChatPubActivity.
        IntentFilter intentFilter = new IntentFilter(PrivateChatPubActivity.class.getName());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        if (chatReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
        }
        super.onStop();
    }

    private void setupRecyclerView() {
        mSwipeRefresh.setEnabled(true);
        chatAdapter = new PrivateChatAdapter(chats);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRvChat.setLayoutManager(layoutManager);
        // A 0.5 dp divider is a fraction of a pixel on low-density screens, so it is at least 1 px.
        int offset = Math.max(1, (int) CommonUtils.dpToPx(0.5f, getActivity()));
        mRvChat.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, Color.LTGRAY, offset));
        mRvChat.setAdapter(chatAdapter);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChats();
            }
        });
        chatAdapter.setItemClickListener(new PrivateChatAdapter.OnChatItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The read state is stored first, then the in-memory flag is cleared so only that
                // row redraws without a reload.
                PrivateChatStore.getInstance(getContext())
                        .markAsRead(chats.get(position).subscriber_id);

                // update unread
                chats.get(position).unread = false;
                chatAdapter.notifyItemChanged(position);

                Intent intent = new Intent(getActivity(), PrivateChatPubActivity.class);
                intent.putExtra(IntentExtras.privateChatDetail, chats.get(position));
                startActivity(intent);
            }
        });
        chatAdapter.setCountListener(new PrivateChatAdapter.OnChatItemLongClickListener() {
            @Override
            public void onCountChanged(int position) {
                // Forwards the adapter's int unchanged to ChatActivity.sendPrivateCount.
                ChatActivity.sendPrivateCount(getActivity(), position);
            }
        });
    }

    // networking
    private void loadChats() {
        // Shows the spinner for triggers other than a swipe, such as resume or a broadcast.
        setRefreshing(true);
        // Cancels an earlier request so only the newest load is pending when triggers overlap.
        if (chatCall != null) chatCall.cancel();
        chatCall = ApiRepository.getInstance()
                .getPrivateChatLimit(AppInfo.getId(), 1000, new ApiCallback<PrivateChatResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<PrivateChatResponse> result) {
                        // A null or unsuccessful reply leaves the list as it was but still stops
                        // the spinner.
                        if (result != null
                                && result.value != null
                                && result.value.is_success) {
                            loadChatsFromStore(result.value.result);
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(String[] errors, Throwable error) {
                        ErrorHandler.showError(getActivity(), errors, error);
                        setRefreshing(false);
                    }
                });
    }

    private void loadChatsFromStore(final ArrayList<PrivateChat> response) {
        // doInBackground runs off the main thread for the store write and read; onPreExecute and
        // onPostExecute run on the main thread, where the list and adapter are touched.
        new AsyncTask<Void, Integer, ArrayList<PrivateChat>>() {
            @Override
            protected void onPreExecute() {
                setRefreshing(true);
            }

            @Override
            protected ArrayList<PrivateChat> doInBackground(Void... params) {
                PrivateChatStore store = PrivateChatStore.getInstance(getActivity());
                // The displayed list is everything the store returns after the save, not only the
                // chats in this reply.
                store.saveAll(response);
                return store.getAllChats();
            }

            @Override
            protected void onPostExecute(ArrayList<PrivateChat> privateChats) {
                updateChats(privateChats);
            }

            protected void updateChats(ArrayList<PrivateChat> privateChats) {
                setRefreshing(false);

                chats.clear();
                chats.addAll(privateChats);
                if (chatAdapter != null) chatAdapter.notifyDataSetChanged();

                // Runs after the list is refilled because it walks `chats` to find the ids to
                // fetch.
                fetchMissingProfiles();
            }
        }.execute();
    }

    /**
     * mSwipeRefresh is null after unbind, so late callbacks become no-ops; the state is only
     * changed when it differs from the current one.
     */
    private void setRefreshing(boolean r) {
        if (mSwipeRefresh != null) {
            if (r && !mSwipeRefresh.isRefreshing()) {
                mSwipeRefresh.setRefreshing(true);
            } else if (!r && mSwipeRefresh.isRefreshing()) {
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Collects the subscriber_id of each chat whose id is not a key in the cached subscriber
     * object, or of every chat when there is no cache. For example, cache keys a and b with chats
     * a and c give ["c"]; nothing is requested when the array stays empty.
     */
    private void fetchMissingProfiles() {

        JsonObject users = UserCache.getSubscriberList();
        JsonArray ids = new JsonArray();
        for (PrivateChat c : chats) {
            String uid = c.subscriber_id;

            if (users == null) {
                // we need to fetch user profile
                ids.add(uid);
            } else {
                if (users.get(uid) == null) {
                    // we need to fetch this user profile
                    ids.add(uid);
                }
            }
        }

        if (ids.size() > 0) {
            // we have missing profiles
            userCall = BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), ids.toString(), new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {

                    // The reply's "result" object is saved to the cache, then every row is
                    // redrawn.
                    UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());

                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String[] errors, Throwable t) {
                }
            });
        }

    }
}
