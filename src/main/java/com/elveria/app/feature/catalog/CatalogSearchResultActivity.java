/*
 * Shows catalog search results in a two-column grid and lets the user refine the search. On
 * creation it binds views and sizes the grid cells from the screen width. It then runs the search
 * from the starting intent's keyword and category extras through SearchResultPresenter, which
 * calls back into setState, showFeeds, appendFeeds or showError. Tapping the title or the search
 * button opens CatalogSearchActivity with the current terms. An OK result carries new terms, which
 * start a fresh search and set a new title.
 */
package com.elveria.app.feature.catalog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.GridSpacingItemDecoration;
import com.elveria.lib.model.Feed;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;

public class CatalogSearchResultActivity extends AppCompatActivity implements SearchResultContract.View2 {
    @BindView(R.id.rv_product_list)
    RecyclerView mRvProductList;
    @BindView(R.id.progress_bar)
    View mProgressBar;
    @BindView(R.id.tv_empty)
    View mTvEmpty;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    ProductAdapter productAdapter;
    SearchResultPresenter presenter;

    /**
     * The current search terms; either may be null, and both are replaced whenever the search
     * screen returns a result.
     */
    String keyword;
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_result);
        ButterKnife.bind(this);

        setupViews();
    }

    void setupViews() {
        mTvEmpty.setVisibility(View.GONE);
        productAdapter = new ProductAdapter(null);
        // The gap between cells and screen edges, 10dp converted to pixels, shared by the item
        // width and the grid decoration.
        int margin = (int) CommonUtils.dpToPx(10.0F, this);
        productAdapter.setItemWidth(calculateColumnWidth(2, margin));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRvProductList.setLayoutManager(gridLayoutManager);
        mRvProductList.addItemDecoration(new GridSpacingItemDecoration(3, 2, margin, true, 0));
        mRvProductList.setAdapter(productAdapter);

        mRvProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = ((LinearLayoutManager) mRvProductList.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisibleItem == mRvProductList.getAdapter().getItemCount() - 1) {
                    // end of the list reached; nothing more is loaded here
                }
            }
        });

        presenter = new SearchResultPresenter(this);
        keyword = getIntent().getStringExtra("CATALOG_SEARCH_KEYWORD");
        category = getIntent().getStringExtra("CATALOG_SEARCH_CATEGORY");
        // When both extras are missing no search runs, so the grid stays empty and the title falls
        // back to its default.
        if (keyword != null || category != null) {
            presenter.search(keyword, category);
        }
        updateTitle();
    }

    /**
     * Splits the screen width into equal columns after removing column + 1 margins, one at each
     * edge and one between each pair of columns; a 1080px screen, 2 columns and a 30px margin give
     * (1080 - 90) / 2 = 495px.
     */
    int calculateColumnWidth(int column, int margin) {
        int[] size = CommonUtils.getScreenSize(this);
        return (size[0] - (column + 1) * margin) / column;
    }

    /**
     * A keyword takes priority over a category for the title; a category is shown in upper case,
     * and with neither set a fixed label is used.
     */
    void updateTitle() {
        String title;
        if (!TextUtils.isEmpty(keyword)) {
            title = keyword;
        } else if (!TextUtils.isEmpty(category)) {
            title = category.toUpperCase();
        } else {
            title = "Search Results";
        }
        mTvTitle.setText(title);
    }

    /**
     * Only isLoading is read: loading hides the grid behind the progress bar, and finishing fades
     * the grid back in over 300 ms.
     */
    @Override
    public void setState(boolean isLoading, boolean isEmpty) {
        if (isLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRvProductList.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRvProductList.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mRvProductList, View.ALPHA, 0, 1f).setDuration(300).start();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String[] errors, Throwable t) {
        // Leaves the loading state before the error is shown, so the progress bar does not stay
        // up.
        setState(false, false);
        ErrorHandler.showError(this, errors, t);
    }

    @Override
    public void showFeeds(ArrayList<Feed> feeds) {
        // Only this replacing list drives the empty message; appendFeeds leaves it as it was.
        mTvEmpty.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
        productAdapter.setItems(feeds);
    }

    @Override
    public void appendFeeds(ArrayList<Feed> feeds) {
        productAdapter.addItems(feeds);
    }

    @OnClick({R.id.btn_back, R.id.btn_search, R.id.tv_title})
    @Optional
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_search:
            case R.id.tv_title: {
                Intent intent = new Intent(this, CatalogSearchActivity.class);
                intent.putExtra(CatalogSearchResultActivity.class.getName(), "");
                intent.putExtra("CATALOG_SEARCH_KEYWORD", keyword);
                intent.putExtra("CATALOG_SEARCH_CATEGORY", category);
                // onActivityResult matches the same request code to pick up the refined terms.
                startActivityForResult(intent, 8341);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8341:
                // A cancelled search screen or a missing result intent keeps the current terms and
                // results.
                if (resultCode == RESULT_OK && data != null) {
                    keyword = data.getStringExtra("CATALOG_SEARCH_KEYWORD");
                    category = data.getStringExtra("CATALOG_SEARCH_CATEGORY");
                    if (keyword != null || category != null) {
                        presenter.search(keyword, category);
                    }
                    updateTitle();
                }
                break;
        }
    }
}
