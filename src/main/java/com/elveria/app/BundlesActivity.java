/*
 * Fetches the app's bundles, keeps those allowed by the optional id list, and shows them in a
 * RecyclerView whose adapter reads the shared bundles list. Publishers fetch through
 * ApiRepository.searchBundles and get an add button and edit dialogs, and each save reloads the
 * list through onBundleSaved. Subscribers fetch through BillionsApi.searchByBundle and buy a
 * bundle with its Google SKU through BillingManager.
 */
package com.elveria.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.AddBundleDialog;
import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Bundles;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The bundles of the app. Started with BUNDLES_CUSTOM_ITEMS (the ids of the bundles that hold a
 * story) it lists only those; the subscriber buys one, the publisher adds and edits them.
 */
public class BundlesActivity extends AppCompatActivity implements AddBundleDialog.OnBundleSavedListener {

    RecyclerView mRvBundles;
    TextView mTvEmpty;
    View mProgressBar;

    /**
     * Null when the extra is absent, in which case every bundle is shown.
     */
    ArrayList<String> customItems;
    /**
     * The adapter's data: loadBundles refills it in place, and the row click reads from it by
     * position.
     */
    ArrayList<Bundles> bundles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundles);
        mRvBundles = (RecyclerView) findViewById(R.id.rv_bundles);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mProgressBar = findViewById(R.id.progress_bar);
        customItems = getIntent().getStringArrayListExtra("BUNDLES_CUSTOM_ITEMS");

        SimpleBarView bar = (SimpleBarView) findViewById(R.id.menuBar);
        bar.rightButton.setVisibility(FeatureFlags.isPublisher ? View.VISIBLE : View.GONE);
        bar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity becomes the dialog's listener, so saving a new bundle triggers
                // onBundleSaved and a reload.
                AddBundleDialog.showDialog(getSupportFragmentManager()).setListener(BundlesActivity.this);
            }
        });

        mRvBundles.setLayoutManager(new LinearLayoutManager(this));
        mRvBundles.setAdapter(new BundleAdapter());
        loadBundles();
    }

    /**
     * Shows the spinner and asks the server for all of the app's bundles. One callback serves both
     * the publisher and the subscriber endpoint, and it reads the "rows" array of the reply.
     */
    void loadBundles() {
        mProgressBar.setVisibility(View.VISIBLE);
        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                // Cleared first so that a reload replaces the list rather than appending to it.
                bundles.clear();
                for (Bundles bundle : Bundles.makeArray(result.value.getAsJsonArray("rows"))) {
                    // Example: with customItems [a, c] and rows a, b, c, the list becomes a, c;
                    // with no extra, all three stay.
                    if (customItems == null || customItems.contains(bundle.id)) {
                        bundles.add(bundle);
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTvEmpty.setVisibility(bundles.isEmpty() ? View.VISIBLE : View.GONE);
                mRvBundles.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                // On failure the previous list and the empty label are left as they were.
                mProgressBar.setVisibility(View.GONE);
                ErrorHandler.showError(BundlesActivity.this, errors, e);
            }
        };
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().searchBundles(AppInfo.getId(), null, callback);
        } else {
            BillionsApi.getInstance().searchByBundle(AppInfo.getId(), null, callback);
        }
    }

    @Override
    public void onBundleSaved(Bundles bundle) {
        loadBundles();
    }

    /**
     * A publisher's tap opens the edit dialog for that bundle with this activity as listener. A
     * subscriber's tap starts a purchase of its SKU.
     */
    void onBundleClick(Bundles bundle) {
        if (FeatureFlags.isPublisher) {
            AddBundleDialog.showDialog(getSupportFragmentManager()).setBundle(bundle, this);
            return;
        }
        BillingManager.purchase(bundle.google_sku, new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(boolean succeed) {
                if (succeed) {
                    // As LockedActivity does after a purchase: the stories reload.
                    Intent intent = new Intent("ACTION_STORIES_COLLECTION");
                    intent.putExtra("action", 3);
                    LocalBroadcastManager.getInstance(BundlesActivity.this).sendBroadcast(intent);
                    // Only a successful purchase marks the result OK for whichever screen started
                    // this one.
                    setResult(RESULT_OK);
                }
                CommonUtils.showToast(BundlesActivity.this, "Purchasing " + (succeed ? "succeed" : "failed"));
            }
        });
    }

    class BundleAdapter extends RecyclerView.Adapter<BundleAdapter.BundleVH> {

        @Override
        public BundleVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BundleVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bundle, parent, false));
        }

        @Override
        public void onBindViewHolder(BundleVH holder, int position) {
            Bundles bundle = bundles.get(position);
            holder.title.setText(bundle.title);
            holder.description.setText(bundle.description);
            // The price label joins currency and price with a space; for example, currency USD and
            // price 3 give "USD 3".
            holder.price.setText(AppInfo.getInstance().currency + " " + bundle.price);
            holder.button.setText(FeatureFlags.isPublisher ? R.string.edit : R.string.lbl_buy);
        }

        @Override
        public int getItemCount() {
            return bundles.size();
        }

        class BundleVH extends RecyclerView.ViewHolder {
            TextView title, description, price, button;

            BundleVH(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.tv_title);
                description = (TextView) view.findViewById(R.id.tv_desc);
                price = (TextView) view.findViewById(R.id.tv_price);
                button = (TextView) view.findViewById(R.id.btn_buy);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so after a reload the click maps to
                        // the row's current item.
                        onBundleClick(bundles.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
