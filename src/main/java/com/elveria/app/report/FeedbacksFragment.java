/*
 * Shows feedback in a paged, pull-to-refresh list. searchNotDeleted is called with an offset, and
 * FeedbackCallback appends each page, advances offset by the row count and marks the end on an
 * empty or repeated page. Scrolling and refresh both go through loadNextPage, which only requests
 * when the last item is fully visible. For each page, markAsRead fetches subscriber records
 * missing from UserCache and refreshes the list. The two in-flight calls are cancelled when the
 * view is destroyed or the page is hidden.
 */
package com.elveria.app.report;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.adapter.FeedBacksAdapter;
import com.elveria.app.util.ListDividerDecoration;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.UserCache;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feedback;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

public class FeedbacksFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.rv_feedback)
    RecyclerView mFeedbacks;
    FeedBacksAdapter feedbackAdapter;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipy;
    /**
     * Each call field holds the latest request of its kind. A new request cancels the previous one
     * so that old pages cannot append.
     */
    Call loadCall;
    Call readCall;
    /**
     * The previous page's raw rows, compared with each new page to detect that the server returned
     * the same page again.
     */
    JsonArray lastRows = new JsonArray();
    /**
     * The number of rows received so far, used as the start of the next request.
     */
    int offset = 0;
    boolean endReached = false;
    ArrayList<Feedback> feedbacks = new ArrayList<>();
    LinearLayoutManager layoutManager;
    @BindView(R.id.tv_no_feedback)
    com.elveria.lib.view.XTextView tvNofeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_feedbacks, container, false);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (readCall != null) {
            readCall.cancel();
        }
        if (loadCall != null) {
            loadCall.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedbackAdapter = new FeedBacksAdapter(feedbacks);
        mFeedbacks.setAdapter(feedbackAdapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFeedbacks.setLayoutManager(layoutManager);
        mFeedbacks.addItemDecoration(new ListDividerDecoration(view.getContext(), Color.LTGRAY));
        mFeedbacks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll event; the guard in loadNextPage decides whether a request
                // is sent.
                loadNextPage();
            }
        });
        mSwipy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipy.setRefreshing(true);
                // All paging state is reset before loadNextPage. With the list empty, the last
                // visible position is -1 and -1 >= 0 - 1, so the request is always sent.
                endReached = false;
                lastRows = new JsonArray();
                feedbacks.clear();
                feedbackAdapter.notifyDataSetChanged();
                offset = 0;
                loadNextPage();
            }
        });
        if (loadCall != null) {
            loadCall.cancel();
        }
        // The first page starts at offset 0. Here, unlike loadNextPage, the request is sent
        // without the visibility check.
        loadCall = ApiRepository.getInstance().searchNotDeleted(AppInfo.getId(), new FeedbackCallback(), 0);
        mSwipy.setRefreshing(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pending requests are dropped when the pager moves this page out of view, so their
        // callbacks never touch a hidden list.
        if (!isVisibleToUser) {
            if (readCall != null) {
                readCall.cancel();
            }
            if (loadCall != null) {
                loadCall.cancel();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requests only non-empty subscriber ids that UserCache does not already hold, or all of them
     * when the cache is empty. The response is saved to the cache and the whole list is redrawn so
     * rows can use it. No request is sent if nothing is missing.
     */
    private void markAsRead(ArrayList<String> subIds) {
        JsonObject userInfo = UserCache.getSubscriberList();
        JsonArray arrUnreadIds = new JsonArray();
        for (String sub : subIds) {
            if (TextUtils.isEmpty(sub)) {
                continue;
            }
            if (userInfo == null) {
                arrUnreadIds.add(sub);
            } else {
                JsonElement item = userInfo.get(sub);
                if (item == null) {
                    arrUnreadIds.add(sub);
                }
            }
        }
        if (arrUnreadIds.size() > 0) {
            if (readCall != null) {
                readCall.cancel();
            }
            readCall = BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), arrUnreadIds.toString(), new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    // Expects a "result" object in the response.
                    UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());
                    feedbackAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String[] err, Throwable throwable) {
                }
            });
        }
    }

    void loadNextPage() {
        // With 20 items, a last fully visible position of 19 satisfies 19 >= 19 and loads the next
        // page; position 18 does not.
        if (!endReached && layoutManager.findLastCompletelyVisibleItemPosition() >= feedbackAdapter.getItemCount() - 1) {
            mSwipy.setRefreshing(true);
            if (loadCall != null) {
                loadCall.cancel();
            }
            loadCall = ApiRepository.getInstance().searchNotDeleted(AppInfo.getId(), new FeedbackCallback(), offset);
        }
    }

    class FeedbackCallback extends ApiCallback<JsonObject> {
        @Override
        public void onSuccess(ResultWrapper<JsonObject> result) {
            if (!isDetached()) {
                JsonArray rowsArr = result.value.get("rows").getAsJsonArray();
                mSwipy.setRefreshing(false);
                // An empty lastRows (first load or after refresh) accepts any page. An identical
                // page ends paging without appending duplicates.
                if (lastRows.size() == 0) {
                    lastRows = rowsArr;
                } else if (lastRows.equals(rowsArr)) {//Same content
                    endReached = true;
                    return;
                }
                if (rowsArr.size() == 0) {
                    endReached = true;
                    // The empty-state text appears only when the first page is empty, not when a
                    // later page runs out.
                    if (feedbacks.isEmpty()) {
                        tvNofeedback.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvNofeedback.setVisibility(View.GONE);
                    ArrayList<String> subIds = new ArrayList<>();
                    Gson gson = new GsonBuilder().create();
                    for (JsonElement item : rowsArr) {
                        subIds.add(gson.fromJson(item, Feedback.class).sub_id);
                        // For example, offset goes from 0 to 20 after a 20-row page.
                        offset++;
                    }
                    // Called before the rows are appended; its own success triggers a further full
                    // redraw.
                    markAsRead(subIds);
                    for (JsonElement item : rowsArr) {
                        Feedback feedbackModel = gson.fromJson(item, Feedback.class);
                        feedbacks.add(feedbackModel);
                        // One insert notification per row keeps existing rows in place.
                        feedbackAdapter.notifyItemInserted(feedbacks.size() - 1);
                    }
                    lastRows = rowsArr;
                }
            }
        }

        @Override
        public void onError(String[] err, Throwable throwable) {
            if (!isDetached()) {
                if (getUserVisibleHint()) {
                    ErrorHandler.showError(getActivity(), err, throwable);
                }
                // The spinner stops even when the error is not shown.
                mSwipy.setRefreshing(false);
            }
        }
    }
}
