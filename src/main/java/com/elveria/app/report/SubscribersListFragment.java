/*
 * Pages through the subscriber list. loadNextPage asks searchExpiringSubscribers for the rows
 * after those already held, and the scroll listener asks again whenever the last row is visible.
 * The loading and endReached flags keep at most one request running and stop requests after the
 * last page. subscribers is shared with the adapter, so rows are added in place and the adapter is
 * notified afterwards.
 */
package com.elveria.app.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import billions.subs.mager.R;

import com.elveria.app.adapter.SubscribersListAdapter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Subscribers tab: the subscribers whose subscription still runs, 30 a page, loading the next page
 * when scrolled to the end; a short page ends the list with the end-of-list row. A tap shows the
 * subscriber's profile.
 */
public class SubscribersListFragment extends Fragment implements SubscribersListAdapter.OnSubscriberClickListener {
    RecyclerView mRvSubscribers;
    LinearLayoutManager layoutManager;
    SubscribersListAdapter adapter;
    /**
     * Created with the fragment, not with the view, so rows already loaded survive a rebuilt view
     * and the next page continues from them.
     */
    ArrayList<Subscriber> subscribers = new ArrayList<>();
    /**
     * Kept only so that onDestroyView can cancel a request that is still running.
     */
    Call loadCall;
    boolean loading = false;
    boolean endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribers_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvSubscribers = view.findViewById(R.id.rv_subscribers);
        layoutManager = new LinearLayoutManager(getActivity());
        mRvSubscribers.setLayoutManager(layoutManager);
        adapter = new SubscribersListAdapter(subscribers, this);
        mRvSubscribers.setAdapter(adapter);
        mRvSubscribers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll step while the end is visible; loadNextPage's own guard
                // drops the repeated calls.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadCall != null) {
            loadCall.cancel();
        }
        // Reset so that loadNextPage in a rebuilt view is not blocked by the cancelled request.
        loading = false;
    }

    void loadNextPage() {
        if (loading || endReached) {
            return;
        }
        loading = true;
        // Position 0 asks for the subscriptions that have not expired yet.
        loadCall = ApiRepository.getInstance().searchExpiringSubscribers(AppInfo.getId(), new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                loading = false;
                // The view may be gone when the answer arrives. loading is already cleared so a
                // new view can ask again, but this page's rows are dropped.
                if (getView() == null) {
                    return;
                }
                JsonArray rows = result.value.getAsJsonArray("rows");
                Gson gson = new Gson();
                for (JsonElement row : rows) {
                    subscribers.add(gson.fromJson(row, Subscriber.class));
                }
                // A page shorter than the limit of 30 is the last one.
                if (rows.size() < 30) {
                    endReached = true;
                    Subscriber endOfList = new Subscriber();
                    endOfList.full_name = "thisistheendofline";
                    subscribers.add(endOfList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String[] err, Throwable throwable) {
                loading = false;
                // Errors appear only while the view exists and this tab is the one shown to the
                // user, so a hidden tab raises no dialog.
                if (getView() != null && getUserVisibleHint()) {
                    ErrorHandler.showError(getActivity(), err, throwable);
                }
            }
        }, subscribers.size(), 0);
    }

    @Override
    public void onClick(int position) {
        ProfileDialog.showProfile(getFragmentManager(), subscribers.get(position));
    }
}
