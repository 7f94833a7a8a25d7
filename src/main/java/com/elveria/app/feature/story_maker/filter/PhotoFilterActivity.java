/*
 * Shows a photo beside a horizontal strip of filter thumbnails and returns a filtered copy to its
 * caller. onCreate reads the source and result paths from the intent, fills the strip, and places
 * an EffectsFragment under a fixed tag that every later step uses to find it. Tapping a thumbnail
 * moves the highlight in the adapter and asks the fragment to apply that filter id. The right
 * button asks the fragment for the rendered bitmap, writes it as a JPEG to the result path and
 * finishes with that path; the left button finishes with no result.
 */
package com.elveria.app.feature.story_maker.filter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import media.effects.EffectsFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.span.TextSpan;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.ImageUtils;
import billions.subs.mager.R;

import java.util.ArrayList;

public class PhotoFilterActivity extends AppCompatActivity {

    @BindView(R.id.rv_filter)
    RecyclerView mRvPhotoFilter;

    LinearLayoutManager layoutManager;
    PhotoFilterAdapter  adapter;
    /**
     * Id of the filter last applied; it starts at the no-filter id and is handed to the fragment
     * as its initial filter.
     */
    int                 selectedFilterId = R.id.none;
    String              sourcePath;
    String              resultPath;

    @Override
    public void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.FILTER_SCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(billions.subs.mager.R.layout.activity_photo_filter_native_1);
        ButterKnife.bind(this);

        // Both extras are put by PhotoFilterLauncher.start; resultPath is where the save button
        // writes the image.
        sourcePath = getIntent().getStringExtra("image_source");
        resultPath = getIntent().getStringExtra("image_result");

        setupFilters();
        showFilterFragment(sourcePath, selectedFilterId);
    }

    private void setupFilters() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        adapter = new PhotoFilterAdapter();
        mRvPhotoFilter.setLayoutManager(layoutManager);
        mRvPhotoFilter.setAdapter(adapter);

        // Runs after the adapter has already moved its highlight; the position comes from the
        // tapped row's holder.
        adapter.setItemClickListener(new PhotoFilterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    TextSpan item = adapter.getItem(position);
                    // startOffset of each item is used as the filter id for EffectsFragment, and
                    // the activity keeps it as the current choice.
                    selectedFilterId = item.startOffset;
                    ((EffectsFragment)getSupportFragmentManager().findFragmentByTag("MediaEffectsFragment_TAG"))
                            .applyFilter(item.startOffset);
                    // The text passed to formatLabel is "Filter " plus the display text, e.g.
                    // "Filter Sepia".
                    BillionsApplication.getInstance().sendEvent(AnalyticsEvents.FILTER_SCREEN,
                                                                AnalyticsEvents.formatLabel("Filter " + item.text),null ,null);

                } catch (NullPointerException e) {
                    // A failed fragment lookup surfaces here as a NullPointerException and is only
                    // logged, so the highlight moves but no filter is applied.
                    e.printStackTrace();
                }
            }
        });

        // Items are added in display order, so None sits at position 0, matching the adapter's
        // initial selectedPosition and the initial selectedFilterId.
        adapter.getItems().add(new TextSpan("None", R.id.none, billions.subs.mager.R.drawable.img_filter_none));
        adapter.getItems().add(new TextSpan("Autofix", billions.subs.mager.R.id.autofix, billions.subs.mager.R.drawable.img_filter_autofix));
        adapter.getItems().add(new TextSpan("BW", billions.subs.mager.R.id.bw, billions.subs.mager.R.drawable.img_filter_bw));
        adapter.getItems().add(new TextSpan("Brightness", billions.subs.mager.R.id.brightness, billions.subs.mager.R.drawable.img_filter_brightness));
        adapter.getItems().add(new TextSpan("Contrast", billions.subs.mager.R.id.contrast, billions.subs.mager.R.drawable.img_filter_contrast));
        adapter.getItems().add(new TextSpan("Crossprocess", billions.subs.mager.R.id.crossprocess, billions.subs.mager.R.drawable.img_filter_crossprocess));
        adapter.getItems().add(new TextSpan("Documentary", billions.subs.mager.R.id.documentary, billions.subs.mager.R.drawable.img_filter_documentary));
        adapter.getItems().add(new TextSpan("Filllight", billions.subs.mager.R.id.filllight, billions.subs.mager.R.drawable.img_filter_fillight));
        adapter.getItems().add(new TextSpan("Grain", billions.subs.mager.R.id.grain, billions.subs.mager.R.drawable.img_filter_grain));
        adapter.getItems().add(new TextSpan("Lomoish", billions.subs.mager.R.id.lomoish, billions.subs.mager.R.drawable.img_filter_lomoish));
        adapter.getItems().add(new TextSpan("Posterize", billions.subs.mager.R.id.posterize, billions.subs.mager.R.drawable.img_filter_posterize));
        adapter.getItems().add(new TextSpan("Saturate", billions.subs.mager.R.id.saturate, billions.subs.mager.R.drawable.img_filter_saturate));
        adapter.getItems().add(new TextSpan("Sepia", billions.subs.mager.R.id.sepia, billions.subs.mager.R.drawable.img_filter_sepia));
        adapter.getItems().add(new TextSpan("Sharpen", billions.subs.mager.R.id.sharpen, billions.subs.mager.R.drawable.img_filter_sharpen));
        adapter.getItems().add(new TextSpan("Temperature", billions.subs.mager.R.id.temperature, billions.subs.mager.R.drawable.img_filter_temperature));
        adapter.getItems().add(new TextSpan("Tint", billions.subs.mager.R.id.tint, billions.subs.mager.R.drawable.img_filter_tint));
        adapter.getItems().add(new TextSpan("Vignette", billions.subs.mager.R.id.vignette, billions.subs.mager.R.drawable.img_filter_vignette));

        // Needed because the items went straight into the adapter's list, which does not notify
        // the RecyclerView by itself.
        adapter.notifyDataSetChanged();
    }

    /**
     * Either button may be missing from the layout; the binding wires only those it finds. The
     * analytics event after the switch is sent on every click, including the save path before its
     * result arrives.
     */
    @OnClick({R.id.btn_left, R.id.btn_right})
    @Optional
    public void actionClick(final View view) {
        switch (view.getId()) {
            case billions.subs.mager.R.id.btn_left: {
                // Finishing without setResult leaves the result canceled, which
                // PhotoFilterLauncher ignores.
                finish();
                break;
            }
            case billions.subs.mager.R.id.btn_right: {
                // The dialog stays open across the asynchronous bitmap request and save, and is
                // dismissed either in onSaved or when the fragment lookup fails.
                final LoadingDialog loadingDialog = LoadingDialog.open(this, false);
                try {
                    ((EffectsFragment)getSupportFragmentManager().findFragmentByTag("MediaEffectsFragment_TAG"))
                            .requestBitmap(new EffectsFragment.BitmapCallback() {
                                @Override
                                public void onBitmap(Bitmap bitmap) {
                                    // Writes the bitmap as JPEG at quality 100 to the
                                    // caller-chosen resultPath; the path given to onSaved goes
                                    // back under the "image_result" key the launcher reads.
                                    ImageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, resultPath, new ImageUtils.OnImageSavedListener() {
                                        @Override
                                        public void onSaved(String imagePath) {
                                            loadingDialog.dismiss();
                                            Intent data = new Intent();
                                            data.putExtra("image_result", imagePath);
                                            setResult(RESULT_OK, data);
                                            finish();
                                        }
                                    });
                                }
                            });
                } catch (NullPointerException e) {
                    // No callback will come once the lookup has failed, so the dialog is closed
                    // here and the activity stays open.
                    loadingDialog.dismiss();
                }
                break;
            }
            default:
        }
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.FILTER_SCREEN,
                                                    AnalyticsEvents.getViewLabel(view),null ,null);
    }

    /**
     * Builds an EffectsFragment with the image path as "img_path" and the starting filter id as
     * "f", then swaps it into the content container under the tag the click handlers look up.
     * commitAllowingStateLoss lets the swap run even after the state has been saved, where commit
     * would throw.
     */
    void showFilterFragment(String videoPath, int initFilter) {
        Bundle bundle = new Bundle();
        bundle.putString("img_path", videoPath);
        bundle.putInt("f", initFilter);
        EffectsFragment fragment = new EffectsFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(billions.subs.mager.R.id.sample_content_fragment, fragment, "MediaEffectsFragment_TAG");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Strip adapter that owns the item list, filled directly by the activity through getItems, and
     * tracks a single highlighted position.
     */
    public static class PhotoFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TextSpan> items            = new ArrayList<>();
        private int                 selectedPosition = 0;
        private ItemClickListener   itemClickListener;

        public ArrayList<TextSpan> getItems() {
            return items;
        }

        public TextSpan getItem(int position) {
            return items.get(position);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(billions.subs.mager.R.layout.item_photo_filter, parent, false);

            // The listener is attached once per created row and reads the holder's current adapter
            // position on each click, so it stays correct after the row is rebound to another
            // item.
            final PhotoFilterVH viewHolder = new PhotoFilterVH(rootView);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row must be notified before selectedPosition changes, or its
                    // highlight would never clear; moving from 2 to 5 rebinds row 2 unselected and
                    // row 5 selected.
                    notifyItemChanged(selectedPosition); // Update previous selection
                    selectedPosition = viewHolder.getAdapterPosition();
                    notifyItemChanged(selectedPosition); // Update new selection

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(viewHolder.getAdapterPosition());
                    }
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PhotoFilterVH) {
                PhotoFilterVH viewHolder = (PhotoFilterVH)holder;
                viewHolder.mTvPhoto.setText(items.get(position).text);
                // The image view's selected state drives the highlight, and only the row equal to
                // selectedPosition is marked.
                viewHolder.mIvPhoto.setSelected(selectedPosition == position);

                // endOffset is used as the drawable resource for the thumbnail.
                ImageLoader.load(viewHolder.mTvPhoto.getContext(), Integer.valueOf(items.get(position).endOffset), viewHolder.mIvPhoto);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public interface ItemClickListener {

            void onItemClick(int position);

        }

        public static class PhotoFilterVH extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_photo_filter)
            public TextView mTvPhoto;
            @BindView(R.id.iv_photo_filter)
            public ImageView mIvPhoto;

            public PhotoFilterVH(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }

    }
}
