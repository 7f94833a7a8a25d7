/*
 * Shows a paged, scrolling list of live stream history. onCreateView wires the adapter to the
 * shared histories list and requests the first page. It also adds a scroll listener that requests
 * the next page from offset once the last item is fully visible. FeatureFlags.isPublisher decides
 * which of two endpoints is called, each given appId and offset, which onAttach reads. A local
 * "live_stream_delete" broadcast removes a row by index, and onDestroy cancels the latest request
 * held in call.
 */
package com.elveria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.adapter.LiveStreamHistoryAllAdapter;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.LiveStreamHistory;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;

public class LiveHistoryFragment extends Fragment {

    @BindView(R.id.LiveHistoryRecycle)
    RecyclerView mLiveStreamHistory;
    @BindView(R.id.endOfList_seperator)
    ImageView mSeperator;
    @BindView(R.id.pB_loading)
    LinearLayout pB;

    /**
     * This list is shared with the adapter, so every change must be followed by an adapter notify
     * call. A null entry is the loading row shown while a page is pending.
     */
    ArrayList<LiveStreamHistory> histories = new ArrayList<>();

    LiveStreamHistoryAllAdapter adapter;

    /**
     * loadingMore blocks a second page request while one is pending. endOfList stops paging once a
     * page repeats.
     */
    boolean loadingMore = false;
    boolean endOfList = false;

    /**
     * Count of rows loaded so far, sent as the start position of the next page.
     */
    int offset = 0;

    /**
     * Rows of the previous page, compared with each new response to detect a repeated page.
     */
    JsonArray lastRows = new JsonArray();

    Unbinder unbinder;
    ApiCallback callback;
    Call call;

    String appId;
    String deviceId;
    AppInfo appInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_history, container, false);
        unbinder = ButterKnife.bind(this, view);


        adapter = new LiveStreamHistoryAllAdapter(histories, getActivity());
        mLiveStreamHistory.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLiveStreamHistory.setLayoutManager(layoutManager);

        // The loading indicator is hidden only on success, so it stays visible after a failed
        // first load.
        pB.setVisibility(View.VISIBLE);


        callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {

                pB.setVisibility(View.GONE);

                JsonArray rows = result.value.getAsJsonArray("rows");
                Gson gson = new GsonBuilder().create();
                for (JsonElement v : rows) {
                    LiveStreamHistory history = gson.fromJson(v, LiveStreamHistory.class);
                    histories.add(history);
                }

                // On the first load, histories holds only this page, so offset becomes the row
                // count. For example, 20 rows give an offset of 20.
                offset += histories.size();

                adapter.notifyDataSetChanged();
                lastRows = rows;
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {

                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        };

        // appId and deviceId were read in onAttach, which runs before onCreateView.
        if (FeatureFlags.isPublisher)
            call = ApiRepository.getInstance().searchEndingSoon(appId, offset, callback);
        else
            call = BillionsApi.getInstance().getStoriesPage(appId, deviceId, offset, callback);

        mLiveStreamHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the last item is reached
                if (!endOfList && !loadingMore && (layoutManager.findLastCompletelyVisibleItemPosition() >= (adapter.getItemCount() - 1))) {

                    loadingMore = true;

                    // null entry is the loading row at the end of the list
                    histories.add(null);
                    adapter.notifyItemInserted(histories.size() - 1);

                    callback = new ApiCallback<JsonObject>() {
                        @Override
                        public void onSuccess(ResultWrapper<JsonObject> result) {

                            // The placeholder is always the last entry at this point, because rows
                            // are appended only after it is removed. notifyItemRemoved is given
                            // the new size, which equals the placeholder's old index.
                            histories.remove(histories.size() - 1);
                            adapter.notifyItemRemoved(histories.size());

                            JsonArray rows = result.value.getAsJsonArray("rows");
                            Gson gson = new GsonBuilder().create();

                            // the same rows as the previous page mean there is nothing more to load
                            if (!lastRows.equals(rows)) {
                                int pos = histories.size();
                                for (JsonElement v : rows) {
                                    LiveStreamHistory history = gson.fromJson(v, LiveStreamHistory.class);
                                    histories.add(history);
                                    // pos starts at the size before appending and advances with
                                    // each row. For example, with 20 items, three new rows notify
                                    // positions 20, 21 and 22.
                                    adapter.notifyItemInserted(pos);
                                    pos++;
                                }

                                // Continuing that example, offset goes from 20 to 23.
                                offset += rows.size();
                                lastRows = rows;
                                endOfList = false;
                                loadingMore = false;
                            } else {
                                // loadingMore is not reset in this branch, so together with
                                // endOfList no further page is requested.
                                adapter.hideLastDivider();
                                adapter.notifyDataSetChanged();
                                endOfList = true;
                                mSeperator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String[] errors, Throwable throwable) {
                            histories.remove(histories.size() - 1);
                            adapter.notifyItemRemoved(histories.size());
                            // Only loadingMore is reset, so the next scroll to the bottom retries
                            // the same offset.
                            loadingMore = false;
                        }
                    };

                    if (FeatureFlags.isPublisher)
                        call = ApiRepository.getInstance().searchEndingSoon(appId, offset, callback);
                    else
                        call = BillionsApi.getInstance().getStoriesPage(appId, deviceId, offset, callback);

                }
            }
        });

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver,
                new IntentFilter("live_stream_delete"));

        return view;
    }

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The default of -1 makes intents without an "index" extra do nothing.
            int pos = intent.getIntExtra("index", -1);

            if (pos >= 0) {

                histories.remove(pos);

                adapter.notifyItemRemoved(pos);

                // Refreshes the rows from pos onward, because they shifted up one place and their
                // bound positions must match.
                adapter.notifyItemRangeChanged(pos, adapter.getItemCount());

                Toast.makeText(context, "History deleted", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        appInfo = AppInfo.getInstance();
        appId = AppInfo.getId();
        // deviceId is null when the preference was never saved, and it is passed on as is.
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
    }

    @Override
    public void onDetach() {

        // Unregisters the receiver that onCreateView registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);

        super.onDetach();

        unbinder.unbind();
    }

    @Override
    public void onDestroy() {

        // Only the latest request can be cancelled, because each page load replaces call.
        if (call != null)
            call.cancel();

        super.onDestroy();
    }
}
