/*
 * Shows one product feed in detail: its name, a description that falls back to a fixed
 * placeholder, a price prefixed with "IDR", and a swipeable image pager with dot indicators.
 * onCreate reads the Feed parcelable from the launching intent, collects image paths from its
 * content items and hands that list to the inner pager adapter. When FeatureFlags.isPublisher is
 * set, the bar's right button opens CreateCatalogProductActivity to edit the feed. An OK result
 * from that screen is passed straight back to this activity's caller, and this screen then closes.
 */
package com.elveria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ImageLoader;

import java.util.ArrayList;

public class CatalogDetailActivity extends AppCompatActivity {
    /**
     * Extra key used both to read the feed here and to pass it on to the edit screen, so the
     * sender and both screens must use the same key.
     */
    public static String FEED_EXTRA = "FEED_FOR_DETAIL";

    @BindView(R.id.btn_ProductBuy)
    LinearLayout mProductBuy;
    @BindView(R.id.tv_ProductDescription)
    TextView mProductDesc;
    @BindView(R.id.tv_ProductName)
    TextView mProductName;
    @BindView(R.id.tv_ProductPrice)
    TextView mProductPrice;
    @BindView(R.id.vp_ProductImage)
    ViewPager mProductImage_ViewPager;
    @BindView(R.id.sb_DetailCatalog)
    SimpleBarView mSbDetailCatalog;
    @BindView(R.id.tabDots)
    TabLayout mPagerIndicator;


    /**
     * Stays null when the intent carries no feed; the text views then keep their layout defaults
     * and the pager has no pages.
     */
    private Feed feed;

    /**
     * Paths shown by the pager, in content order; this same list instance is given to the adapter,
     * which reads its size and items directly.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_detail);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            feed = getIntent().getExtras().getParcelable(FEED_EXTRA);
        }

        if (feed != null) {
            mProductName.setText(feed.title);
            // The placeholder is set first and is replaced only when the description is non-null
            // and non-empty.
            mProductDesc.setText("No description.");
            if (feed.description != null && !feed.description.isEmpty()) {
                mProductDesc.setText(feed.description);
            }
            mProductPrice.setText("IDR " + feed.price);

            // Only IMAGE items with a non-empty path count; for example, content [TEXT, IMAGE "a",
            // IMAGE ""] yields ["a"].
            for (PostStoryItem item : feed.contentArray) {

                if (item.type == PostStoryItem.TYPE.IMAGE) {
                    if (item.imagePath != null && !item.imagePath.isEmpty()) {
                        imagePaths.add(item.imagePath);
                    }
                }
            }

            // Fallback when no image item qualified: the first content item's path is used
            // whatever its type, provided it is non-null.
            if (imagePaths.isEmpty() && feed.contentArray != null && !feed.contentArray.isEmpty()
                    && feed.contentArray.get(0).imagePath != null) {
                imagePaths.add(feed.contentArray.get(0).imagePath);
            }
        }


        mProductImage_ViewPager.setAdapter(new ImagePagerAdapter(this, imagePaths));
        // Called after the adapter is set, so the TabLayout builds one dot tab per page.
        mPagerIndicator.setupWithViewPager(mProductImage_ViewPager);

        if (FeatureFlags.isPublisher) {
            mSbDetailCatalog.setRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CatalogDetailActivity.this, CreateCatalogProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FEED_EXTRA, feed);
                    bundle.putString(CreateCatalogProductActivity.editExtraKey, CreateCatalogProductActivity.editExtraKey);
                    intent.putExtras(bundle);
                    // The edit screen gets the current feed plus an editExtraKey marker; its result
                    // comes back through onActivityResult.
                    CatalogDetailActivity.this.startActivityForResult(intent, CreateCatalogProductActivity.requestCode);
                }
            });
        }else{
            // Non-publishers get no edit entry point, so the bar's right button is removed.
            mSbDetailCatalog.rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen is forwarded; a cancel or any other request code
        // leaves this screen open.
        if (resultCode == RESULT_OK) {
            if(requestCode == CreateCatalogProductActivity.requestCode ){
                // Hands the edit screen's data unchanged to whoever opened this activity, then
                // finishes.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Builds one inflated image page per path and keeps no state of its own between instances.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<String> imagePaths;

        public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
            this.context = context;
            this.imagePaths = imagePaths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_simple_image_only, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.iv_image);
            // Each new page is inserted at index 0 of the container before it is returned.
            ImageLoader.load(context, (Object) imagePaths.get(position), imageView);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view matches a page only when it is the same object that instantiateItem returned.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null together with the empty restoreState means no pager state is persisted.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
