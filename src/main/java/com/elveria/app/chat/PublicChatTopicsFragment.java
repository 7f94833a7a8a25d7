/*
 * Lists chat topics kept in TopicsDataManager's shared list and pages them in by offset. The first
 * page loads when the view is created, the tab becomes visible, the user pulls to refresh, or a
 * topic is saved. Later pages load when the last held row is fully on screen and fewer than
 * topicsCount topics are held. isLoading allows one request at a time. Publishers can add, edit
 * and delete topics through ChatTimeDialog and the adapter callbacks, and publishers and
 * subscribers use different search calls and detail screens. isViewActive keeps late callbacks
 * away from destroyed views.
 */
package com.elveria.app.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.adapter.QuestionAnswerAdapter;
import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.TopicList;
import com.elveria.lib.model.manager.TopicsDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;

public class PublicChatTopicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QuestionAnswerAdapter.TopicActionListener {
    @BindView(R.id.rv_topics)
    RecyclerView mRvTopics;
    @BindView(R.id.ll_topic_empty)
    View mLLEmptyTopic;
    @BindView(R.id.btn_add_session)
    ImageView mBtnAddSession;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.chat_status_label)
    TextView mChatStatusLabel;

    Unbinder unbinder;

    QuestionAnswerAdapter adapter;
    /**
     * Holds the callback built for the latest load; it is an ApiCallback, not a request handle, so
     * it cannot cancel anything.
     */
    ApiCallback topicsCall;
    JsonArray jsonBody = new JsonArray();
    LinearLayoutManager layoutManager;
    /**
     * True from onCreateView until onDestroyView; callbacks check it before touching any bound
     * view.
     */
    boolean isViewActive;
    int pageOffset = 0;
    boolean initialized = false;
    /**
     * True from just before a search is sent until its success or error callback runs.
     */
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_public_chat_topics, container, false);
        unbinder = ButterKnife.bind(this, mRoot);
        isViewActive = true;
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so callbacks arriving after this skip view updates.
        isViewActive = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!FeatureFlags.isPublisher){
            mBtnAddSession.setVisibility(View.GONE);
        }
        // The adapter gets the manager's list itself, which the load, delete and scroll code all
        // read and change.
        adapter = new QuestionAnswerAdapter(TopicsDataManager.getInstance().topics, this);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvTopics.setLayoutManager(layoutManager);
        mRvTopics.setAdapter(adapter);
        // An 8 dp offset converted to pixels for the divider.
        int offset = (int) CommonUtils.dpToPx(8f, getContext());
        mRvTopics.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 0, offset, offset, 200));
        mBtnAddSession.setOnClickListener(this);
        ViewCompat.setElevation(mBtnAddSession, 5);


        if (isViewActive) {
            mSwipeRefresh.setRefreshing(true);
        }
        loadTopics(0);
        mSwipeRefresh.setOnRefreshListener(this);
        mRvTopics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            final TopicsDataManager manager = TopicsDataManager.getInstance();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last fully visible position reaches the last held index. With 20
                // topics held, topicsCount 45 and last visible index 19, it loads offset 20. With
                // 0 topics, NO_POSITION (-1) equals 0 - 1, so offset 0 is requested while
                // topicsCount is above 0.
                if (!isLoading && layoutManager.findLastCompletelyVisibleItemPosition() >= manager.topics.size() - 1) {
                    // Paging stops once every topic the server counts is held.
                    if (manager.topics.size() < manager.topicsCount) {
                        mSwipeRefresh.setRefreshing(true);
                        loadTopics(manager.topics.size());
                    }
                }

            }
        });
    }

    /**
     * Ignored while a request is pending, so a refresh or visibility load during a page load is
     * dropped rather than queued. The offset is captured by the callback and also decides whether
     * the list is cleared.
     */
    private void loadTopics(final int offset) {
        if (!isLoading) {
            topicsCall = new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    isLoading = false;

                    TopicsDataManager manager = TopicsDataManager.getInstance();
                    // The list is cleared only when the first page arrives, so old rows stay
                    // visible during a refresh.
                    if (offset == 0)
                        manager.topics.clear();

                    JsonObject response = result.value;
                    manager.parseTopics(response);
                    if (isViewActive) {
                        adapter.notifyDataSetChanged();
                        mSwipeRefresh.setRefreshing(false);
                        // The label shows the server's total count, not the number of rows held.
                        mChatStatusLabel.setText(manager.topicsCount+" Topic(s)");
                        // The empty view replaces the list when nothing is held or the server
                        // reports zero topics.
                        if (manager.topics.size() == 0 || manager.topicsCount == 0) {
                            mRvTopics.setVisibility(View.GONE);
                            mLLEmptyTopic.setVisibility(View.VISIBLE);
                        } else {
                            mRvTopics.setVisibility(View.VISIBLE);
                            mLLEmptyTopic.setVisibility(View.GONE);
                        }
                        ChatActivity.sendPublicCount(getContext(), manager.topicsCount);
                    }
                }

                @Override
                public void onError(String[] errors, Throwable error) {
                    // No message is shown on failure; resetting isLoading lets the next scroll or
                    // refresh retry.
                    isLoading = false;
                    if (isViewActive) {
                        mSwipeRefresh.setRefreshing(false);
                    }
                }
            };
            String subscriberId = AppInfo.getId();
            // block further loads until the pending request answers
            isLoading = true;
            // Publishers search through ApiRepository.searchActive and subscribers through
            // BillionsApi.searchStories, both with the same offset and sort argument.
            if (FeatureFlags.isPublisher) {
                ApiRepository.getInstance().searchActive(subscriberId, offset, "[\"+ended_at\"]", topicsCall);
            } else {
                BillionsApi.getInstance().searchStories(subscriberId, offset, "[\"+ended_at\"]", topicsCall);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add-session button is handled; other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.btn_add_session:
                ChatTimeDialog mChatTimeDialog = new ChatTimeDialog();
                mChatTimeDialog.show(getFragmentManager(), null);
                mChatTimeDialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
                    @Override
                    public void onConfirm(String title, Calendar date, Calendar startc, Calendar endc) {
                        // A null id makes createTopic send a new topic rather than an update.
                        createTopic(title, date, startc, endc, null);
                    }
                });
                break;

        }
    }

    /**
     * Builds start and end from the calendar day of date and the hour, minute and second of startc
     * and endc, in the default time zone. For example, day D with a start of 14:30:00 gives D at
     * 14:30:00. The same save call serves creation (null id) and edits (the topic's id).
     */
    private void createTopic(String title, Calendar date, Calendar startc, Calendar endc, String id) {
        Calendar start = Calendar.getInstance();
        start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE),
                startc.get(Calendar.HOUR_OF_DAY), startc.get(Calendar.MINUTE), startc.get(Calendar.SECOND));
        Calendar end = Calendar.getInstance();
        end.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE),
                endc.get(Calendar.HOUR_OF_DAY), endc.get(Calendar.MINUTE), endc.get(Calendar.SECOND));
        // Times are sent as decimal strings of Unix seconds; success reloads from offset 0 so the
        // saved topic appears in server order.
        ApiRepository.getInstance().saveSimple(AppInfo.getId(), id,
                title,
                String.valueOf(CommonUtils.toUnixSeconds(start.getTime())),
                String.valueOf(CommonUtils.toUnixSeconds(end.getTime())),
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        loadTopics(0);
                    }

                    @Override
                    public void onError(String[] errors, Throwable t) {
                        ErrorHandler.showError(getActivity(), errors, t);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadTopics(0);
        }
    }

    /**
     * Opens the publisher or subscriber detail screen with the topic's id, the topic and its list
     * position.
     */
    @Override
    public void onItemClick(int position) {
        TopicList topic = TopicsDataManager.getInstance().topics.get(position);
        Intent intent;
        if (FeatureFlags.isPublisher) {
            intent = new Intent(getContext(), PublicChatPubActivity.class);
        } else {
            intent = new Intent(getContext(), PublicChatSubActivity.class);
        }
        intent.putExtra(IntentExtras.schId, topic.id);
        intent.putExtra(IntentExtras.chatTopic, topic);
        intent.putExtra("position", position);
        startActivity(intent);
        // animation
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    public void onDeleteClick(final int position) {
        final TopicsDataManager manager = TopicsDataManager.getInstance();
        // The id is captured at click time because the position may point at another topic when
        // the reply arrives.
        final String topicId = manager.topics.get(position).id;

        ApiRepository.getInstance().removeRecord(AppInfo.getId(), topicId, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // The row is removed only after the server confirms; it is looked up again by id
                // because the list may have changed while the request was pending.
                for (int i = 0; i < manager.topics.size(); i++) {
                    if (topicId.equals(manager.topics.get(i).id)) {
                        manager.topics.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onEditClick(int position) {
        final TopicList topic = TopicsDataManager.getInstance().topics.get(position);
        Date sd = CommonUtils.fromUnixSeconds(Double.parseDouble(topic.started_at));
        Date ed = CommonUtils.fromUnixSeconds(Double.parseDouble(topic.ended_at));
        ChatTimeDialog mChatTimeDialog = new ChatTimeDialog();
        mChatTimeDialog.setData(topic.title, sd, ed);
        mChatTimeDialog.show(getFragmentManager(), null);
        mChatTimeDialog.setListener(new ChatTimeDialog.OnChatTimeSetListener() {
            @Override
            public void onConfirm(String title, Calendar date, Calendar startc, Calendar endc) {
                createTopic(title, date, startc, endc, topic.id);
            }
        });
    }

    /**
     * Reloads from offset 0 unless a load is already pending.
     */
    @Override
    public void onRefresh() {
        loadTopics(0);
    }
}
