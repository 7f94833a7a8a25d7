/*
 * Shows the events returned by the presenter as a vertical list, with an empty-text fallback and a
 * header button that opens a blank AddEventActivity. onCreate binds the views, creates an
 * EventListPresenter with this activity as its view, and starts a load. The presenter then calls
 * back setState, showFeeds or showError. Any AddEventActivity started with request code 3551 that
 * returns RESULT_OK triggers a reload, and refresh does the same when the presenter asks.
 */
package com.elveria.app.feature.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.adapter.EventListAdapter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.model.Feed;

import java.util.ArrayList;

/**
 * Event list screen. Which button, empty text, click action and data source are used all depend on
 * FeatureFlags.isPublisher, so that flag must not change while the screen is open.
 */
public class EventListActivity extends AppCompatActivity implements EventListContract.View2 {
    @BindView(R.id.EventRecycleView)
    RecyclerView recyclerView;
    @BindView(R.id.menuBar)
    SimpleBarView commonBar;
    @BindView(R.id.progress_bar)
    View mProgressBar;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    ArrayList<Feed> feeds = new ArrayList<>();
    EventListAdapter adapter;

    EventListContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        // Must run after setContentView and before any bound field is used; it fills commonBar,
        // recyclerView, mProgressBar and mTvEmpty and wires btn_right to onClick.
        ButterKnife.bind(this);
        commonBar.rightButton.setVisibility(FeatureFlags.isPublisher ? View.VISIBLE : View.GONE);
        mTvEmpty.setText(FeatureFlags.isPublisher ? R.string.no_event : R.string.no_event_sub);

        // The presenter must exist before loadEvents, because that call immediately calls
        // setState(true, true) back on this activity to show the progress bar.
        presenter = new EventListPresenter(this);

        presenter.loadEvents();
    }

    @Override
    public void setState(boolean loading, boolean success) {
        // When loading is true the progress bar is shown; when false it is set to GONE and takes
        // no layout space.
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showFeeds(ArrayList<Feed> list) {
        setState(false, false);
        // Exactly one of mTvEmpty and the RecyclerView is visible: an empty list shows the text,
        // any other list shows the RecyclerView.
        mTvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        // Copies the list into a new ArrayList, so later adds or removes on the caller's list do
        // not reach the adapter.
        feeds = new ArrayList<>(list);
        // Each load builds a new adapter with a new click listener, replacing the previous adapter
        // entirely.
        adapter = new EventListAdapter(feeds, presenter, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnEventClickListener(new EventListAdapter.EventClickListener() {
            @Override
            public void onEventClick(Feed feed) {
                if (FeatureFlags.isPublisher) {
                    openEditor(feed);
                } else {
                    openCopy(feed);
                }
            }
        });
        // Vertical and not reversed, so the first feed in the list appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void showError(String[] errors, Throwable e) {
        setState(false, false);
        ErrorHandler.showError(this, errors, e);
    }

    @Override
    public void openEditor(Feed item) {
        Intent intent = new Intent(this, AddEventActivity.class);
        // Passes the clicked feed with generate_type 2; the outcome comes back to onActivityResult
        // under request code 3551.
        intent.putExtra("generate_type", 2);
        intent.putExtra("feed", item);
        // Shares 3551 with the new-event button, so a RESULT_OK from either screen reloads the
        // list.
        startActivityForResult(intent, 3551);
    }

    public void openCopy(Feed item) {
        Intent intent = new Intent(this, AddEventActivity.class);
        intent.putExtra("feed", item);
        intent.putExtra("generate_type", 3);
        // Started without a result, so returning from a copy does not reload the list.
        startActivity(intent);
    }

    @Override
    public void refresh() {
        presenter.loadEvents();
    }

    @OnClick(R.id.btn_right)
    @Optional
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // Opens AddEventActivity with no extras, as opposed to the edit and copy paths,
                // which pass a feed.
                Intent intent = new Intent(this, AddEventActivity.class);
                startActivityForResult(intent, 3551);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3551: {
                // Any other result code, such as a cancel, leaves the current list on screen.
                if (resultCode == RESULT_OK) {
                    presenter.loadEvents();
                }
            }
            break;
        }
    }

}
