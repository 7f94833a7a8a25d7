/*
 * Groups a flat feed of products into catalog rows, each row holding a horizontal list of that
 * catalog's products. The constructor fills a category-to-products map and a list of category
 * names from the known categories. It then assigns each product to a category by case-insensitive
 * match and sorts the names so categories with more products come first. Row positions index into
 * the sorted name list, and binding a row looks up its products in the map. The same name list
 * lets the more button open a search for the tapped row's category.
 */
package com.elveria.app.feature.catalog;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.Feed;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order: adapter position n shows catalogNames.get(n).
     */
    private ArrayList<String> catalogNames =new ArrayList<>();
    /**
     * Each name in catalogNames gets an entry here in the same loop, so row lookups by those names
     * find a list.
     */
    private HashMap<String,ArrayList<Feed>> productsByCatalog =new HashMap<>();

    class CatalogHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_empty)
        TextView mTvEmpty;
        @BindView(R.id.btn_more)
        View mBtnMore;
        @BindView(R.id.rv_product_list)
        RecyclerView mRvProductList;

        CatalogHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Hidden up front; in bindCatalog an empty category hides the product list instead.
            mTvEmpty.setVisibility(View.GONE);
            // Lets the horizontal product list keep a sideways drag from being taken over by the
            // vertical catalog list around it.
            mRvProductList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                float touchStartX;
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    switch (motionEvent.getActionMasked()){
                        case MotionEvent.ACTION_DOWN:
                            // The raw screen X is stored so later move events can be measured
                            // against where the touch started.
                            touchStartX =motionEvent.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if(hasMovedHorizontally(motionEvent)){
                                // Once the finger has moved sideways past the threshold, the
                                // parent is told not to intercept the rest of this gesture.
                                // Returning false leaves the child list handling the touches
                                // itself.
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                    }
                    return false;
                }

                boolean hasMovedHorizontally(MotionEvent motionEvent) {
                    // True once the finger is more than 20 pixels left or right of where it went
                    // down. For example, a start of 100 and a current X of 79 gives 80 > 79, so
                    // true, while a current X of 115 gives false.
                    return touchStartX-20>motionEvent.getRawX() ||
                            touchStartX+20<motionEvent.getRawX();
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {

                }
            });
        }

        @OnClick(R.id.btn_more)
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_more:
                    Intent intent =new Intent(view.getContext(),CatalogSearchResultActivity.class);
                    // The adapter position picks the category name, which the result screen
                    // receives as its search category.
                    intent.putExtra("CATALOG_SEARCH_CATEGORY",catalogNames.get(getAdapterPosition()));
                    view.getContext().startActivity(intent);
                    break;
            }
        }

        public void bindCatalog(String catalog){
            // A null or empty category name is titled OTHER; other names are shown in upper case.
            mTvTitle.setText(!TextUtils.isEmpty(catalog)?catalog.toUpperCase():"OTHER");
            // Holders are recycled, so the layout manager and decoration are set up only on the
            // first bind; repeating this would stack another divider decoration on each bind.
            if (mRvProductList.getLayoutManager() ==null){
                mRvProductList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                int startOffset = (int) CommonUtils.dpToPx(12, itemView.getContext());
                int endOffset = (int) CommonUtils.dpToPx(16, itemView.getContext());
                mRvProductList.addItemDecoration(new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.HORIZONTAL, 0, startOffset, endOffset, endOffset));
                mRvProductList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            ArrayList<Feed> products = productsByCatalog.get(catalog);
            // A category with no products, or no map entry, hides its list and returns before any
            // adapter is set.
            if (products==null || products.isEmpty()){
                mRvProductList.setVisibility(View.GONE);
                return;
            }
            mRvProductList.setVisibility(View.VISIBLE);
            // A fresh ProductAdapter on each bind replaces whatever products a recycled holder
            // showed before.
            mRvProductList.setAdapter(new ProductAdapter(products));
            mRvProductList.getAdapter().notifyDataSetChanged();
        }
    }

    CatalogAdapter(ArrayList<Feed> feeds){
        // A null feed leaves both collections empty, so getItemCount returns 0.
        if (feeds!=null){
            buildCatalogs(feeds);
        }
    }

    private void buildCatalogs(ArrayList<Feed> feeds){
        // Create Startup map
        for (String catalog: ErrorHandler.getCatalogCategories()){
            // Every known category gets an empty list first, so categories with no products still
            // appear as rows.
            productsByCatalog.put(catalog,new ArrayList<>());
            catalogNames.add(catalog);
        }
        // Put products in each catalog
        for (Feed product:feeds){
            String catalog =product.ukm_catalog;
            for (String key:productsByCatalog.keySet()){
                // Matching ignores case and stops at the first matching key; a product whose
                // catalog matches no key is left out of every row.
                if (key.equalsIgnoreCase(catalog)){
                    productsByCatalog.get(key).add(product);
                    break;
                }
            }
        }
        // Catalogs arranged on the basis of count of products
        Collections.sort(catalogNames, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCatalogs((String)o1,(String)o2);
            }

            public int compareCatalogs(String o1,String o2){
                // Orders by descending product count: with A holding 3 products and B holding 1,
                // compare(B, A) returns 1, so B goes after A.
                if (productsByCatalog.get(o1).size() < productsByCatalog.get(o2).size()){
                    return 1;
                }
                return -1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catalog_list, parent, false);
        return new CatalogHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates CatalogHolder, so this check passes for every row.
        if (holder instanceof CatalogHolder){
            ((CatalogHolder)holder).bindCatalog(catalogNames.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return catalogNames.size();
    }
}
