/*
 * Shows the product catalog screen. On creation it builds a presenter, binds views with
 * ButterKnife and asks the presenter for the feed at once, showing the refresh spinner until an
 * answer comes back. The presenter reports back through showFeeds or showError, and each of these
 * stops the spinner. showFeeds rebuilds the grouped list adapter and toggles the empty message.
 * The view is attached to the presenter in onResume and detached in onPause, and any successful
 * result from a launched screen recreates the activity, so the feed is fetched again.
 */
package com.elveria.app.feature.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.elveria.app.CreateCatalogProductActivity;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.Feed;

import java.util.ArrayList;

public class CatalogActivity extends AppCompatActivity implements CatalogContract.View2 {

    /**
     * Created in onCreate with this activity; the attach and detach calls in onResume and onPause
     * bracket when it may call back.
     */
    CatalogContract.Presenter presenter;

    @BindView(R.id.rv_catalog_list)
    RecyclerView mRvCatalogList;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;
    @BindView(R.id.btn_add)
    View mBtnAdd;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shared by pull-to-refresh and the first load in onCreate, so both reach the presenter
     * through loadFeed.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void  onRefresh() {
            presenter.loadFeed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CatalogFeedPresenter(this);
        setContentView(R.layout.activity_catalog_list);
        ButterKnife.bind(this);

        // Publishers get the add button and a prompt to add products; other users get a not-found
        // message instead.
        mBtnAdd.setVisibility(FeatureFlags.isPublisher?View.VISIBLE:View.GONE);
        mTvEmpty.setText(FeatureFlags.isPublisher?R.string.no_product_added:R.string.no_product_found);

        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,R.color.green_88CAA7));

        // The spinner is switched on by hand because calling the listener directly does not show
        // it.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    @Override
    protected void onPause() {
        this.presenter.detachView();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.presenter.attachView(this);
        super.onResume();
    }

    @Override
    public void setState(boolean refreshing, boolean canLoadMore) {
        // Only the refreshing flag is used here; canLoadMore has no effect on this screen.
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String[] statusMessage, Throwable t) {
        setState(false,false);
        ErrorHandler.showError(this,statusMessage,t);
    }

    @Override
    public void showFeeds(ArrayList<Feed> feeds) {
        setState(false,false);
        // An empty feed is passed as null, so the adapter builds no catalog rows at all. A
        // non-empty feed yields one row per known category, even for categories with no products.
        mRvCatalogList.setAdapter(new CatalogAdapter(feeds.isEmpty()?null:feeds));
        mRvCatalogList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Reads the count back from the new adapter, so the empty text shows only when no rows
        // were built.
        mTvEmpty.setVisibility(mRvCatalogList.getAdapter().getItemCount()>0?View.GONE:View.VISIBLE);
    }

    @OnClick({R.id.btn_add, R.id.btn_back, R.id.btn_search})
    @Optional
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_search:
                Intent intent =new Intent(this,CatalogSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_add:
                startActivityForResult(new Intent(this,CreateCatalogProductActivity.class), CreateCatalogProductActivity.requestCode);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whether from the create-product screen or another request, recreates the
        // activity and so runs onCreate's load again; other results are ignored.
        if (resultCode==RESULT_OK && requestCode==CreateCatalogProductActivity.requestCode){
            recreate();
        }else if (resultCode==RESULT_OK){
            recreate();
        }
    }
}
