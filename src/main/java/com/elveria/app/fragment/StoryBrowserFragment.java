/*
 * Shows a horizontal strip of story covers that opens on expand() and closes again when a cover is
 * tapped. expand() builds a fresh RecyclerView, shrinks its height from full screen to 60% while
 * writing the static heightScale each frame, shows the container and broadcasts that browsing
 * started. A tap reports the position to the Listener, grows the strip and that cover back to full
 * screen, then fades the container out and broadcasts that browsing stopped. Search results arrive
 * as local broadcasts while the view exists, and a scroll that stops on the last item broadcasts a
 * request for more. expand() needs the view created first, since it uses the bound views, the
 * container and the search child fragment.
 */
package com.elveria.app.fragment;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.StoryReorderActivity;
import com.elveria.app.adapter.StoryBrowserAdapter;
import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.feature.story.search.SearchStoryFragment;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.lib.util.CommonUtils;

public class StoryBrowserFragment extends Fragment {

    /**
     * Callbacks to the host; every call site checks for null first, so a fragment without a
     * listener still works.
     */
    public interface Listener {
        void onItemSelected(int selected);

        void onExpandChanged(boolean expanded);

        void onSearchResult(boolean newStoryFound);
    }

    /**
     * Height of the strip as a fraction of screenHeight, written on every frame of both the open
     * and the close animation; being static, it is one value shared by all instances.
     */
    public static float heightScale = 1f;
    
    @BindView(R.id.btn_reorder)
    View mBtnReorder;

    @BindView(R.id.ll_story_empty)
    ViewGroup mLLStoryEmpty;

    /**
     * Root view of this fragment, captured in onViewCreated; each expand() adds the new
     * RecyclerView to it.
     */
    ViewGroup container;

    /**
     * Replaced by each expand() and null until the first one, which isShowing() relies on.
     */
    RecyclerView recyclerView;
    Listener listener;
    int screenHeight;
    int screenWidth;
    SearchStoryFragment searchFragment;
    Unbinder unbinder;

    /**
     * Lives only between onCreateView and onDestroyView; a result without the "new_search" extra
     * counts as a new story found.
     */
    BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("search_story_result")) {
                boolean newStoryFound = intent.getBooleanExtra("new_search", true);
                if (listener != null) {
                    listener.onSearchResult(newStoryFound);
                }

                // The toast appears only while the strip is closed, search mode is on and the
                // search child fragment was found.
                if (!isShowing() && StoryModes.isSearchMode & searchFragment != null) {
                    showToast("Showing " + searchFragment.getSearchHint());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size is read once here; every animated height and width below is a fraction of
        // these two values.
        screenWidth = CommonUtils.getScreenSize(getContext())[0];
        screenHeight = CommonUtils.getScreenSize(getContext())[1];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.component_story_browser, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Registered with the view and unregistered in onDestroyView, so results are only handled
        // while bound views exist.
        IntentFilter filter = new IntentFilter();
        filter.addAction("search_story_result");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields; the binding throws if this runs twice for the same binding.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root starts hidden and becomes visible only in expand().
        this.container = (ViewGroup) view;
        container.setVisibility(View.GONE);

        // Looked up among the child fragments by its layout id; expand(), search() and the
        // receiver's toast use this reference.
        searchFragment = (SearchStoryFragment) getChildFragmentManager().findFragmentById(R.id.fragment_search);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True only after expand() has created the strip and while the container is visible; during
     * the 200 ms fade-out on close it is still true, and it turns false once the container is
     * GONE.
     */
    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE
                && recyclerView != null;
    }

    /**
     * fromRotation is the adapter position the strip scrolls to when it opens.
     */
    public void expand(int fromRotation) {
        setExpanded(true, fromRotation);
    }

    private void setExpanded(boolean expand, int fromRotation) {
        if (expand) {
            // Set on open and cleared when a cover is tapped.
            StoryModes.isPlaying = true;
            
            // The reorder button is hidden unless the publisher flag is set; nothing in this class
            // shows it again.
            if (!FeatureFlags.isPublisher) {
                mBtnReorder.setVisibility(View.GONE);
            }

            // Each open throws away the previous list and adapter, adds the new list to the
            // container and then jumps to fromRotation.
            setupRecyclerView();
            container.addView(recyclerView);
            recyclerView.scrollToPosition(fromRotation);

            // Height fraction runs from 1 to 0.6 over 250 ms with deceleration; with screenHeight
            // 2000 the strip goes from 2000 to 1200 tall, and notifyDataSetChanged rebinds every
            // item on each frame.
            final ValueAnimator growEffect = ValueAnimator.ofFloat(1f, 0.6f);
            growEffect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    heightScale = (float) animation.getAnimatedValue();
                    recyclerView.getLayoutParams().height = (int) (screenHeight * heightScale);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
            growEffect.setInterpolator(new DecelerateInterpolator());
            growEffect.setDuration(250);
            growEffect.start();

            // Both sizes MATCH_PARENT with CENTER gravity, so the strip stays vertically centered
            // as later frames shrink its height, and a WRAP_CONTENT-width strip sits horizontally
            // centered.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = Gravity.CENTER;
            recyclerView.setLayoutParams(params);

            // The margin is a quarter of the height the 60% strip leaves free, that is 0.1 of the
            // screen: with screenHeight 2000, (2000 - 1200) / 4 = 100. It is skipped while the
            // search fragment has no view.
            if (searchFragment.getView() != null) {
                ((ViewGroup.MarginLayoutParams) searchFragment.getView().getLayoutParams()).topMargin = (int) ((screenHeight - (screenHeight * 0.6f)) / 4);
                searchFragment.getView().requestLayout();
            }

            // Shown without a fade; its alpha is 1 because animateVisibility resets alpha after
            // every fade-out.
            container.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onExpandChanged(true);
            }
            // The close branch sends the same "ACT_READING_DETAIL" broadcast with isBrowsing
            // false, so receivers can track both states.
            BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.STORY_BROWSER);
            Intent intent = new Intent("ACT_READING_DETAIL");
            intent.putExtra(IntentExtras.action, 1);
            intent.putExtra(IntentExtras.isBrowsing, true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            // Fades out over 200 ms and then becomes GONE; fromRotation is ignored on this branch.
            animateVisibility(container, false);
            if (listener != null) {
                listener.onExpandChanged(false);
            }
            Intent intent = new Intent("ACT_READING_DETAIL");
            intent.putExtra(IntentExtras.action, 1);
            intent.putExtra(IntentExtras.isBrowsing, false);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Builds the horizontal list and wires its adapter for count changes, cover taps and
     * end-of-list loading; expand() adds the result to the container right after.
     */
    void setupRecyclerView() {
        if (recyclerView != null) {
            container.removeView(recyclerView);
        }
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        final StoryBrowserAdapter adapter = new StoryBrowserAdapter(getContext());
        adapter.setOnCountChangedListener(new StoryBrowserAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                // More than one cover fills the width; with zero or one the strip wraps its
                // content, so the CENTER gravity from expand() centers a lone cover.
                if (recyclerView != null) {
                    if (count > 1) {
                        recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }

                // An empty list fades the empty-state group in over 300 ms; any other count hides
                // it at once.
                if (count==0){
                    ObjectAnimator.ofFloat(mLLStoryEmpty, View.ALPHA,new float[]{0f,1f}).setDuration(300) .start();
                    mLLStoryEmpty.setVisibility(View.VISIBLE);
                }else{
                    mLLStoryEmpty.setVisibility(View.GONE);
                }
            }
        });
        // A tap on a cover is the only path here that closes the strip.
        adapter.setOnItemClickListener(new StoryBrowserAdapter.OnCoverClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // The keyboard is hidden and isPlaying cleared before the host learns the selected
                // position.
                hideKeyboard();
                StoryModes.isPlaying = false;
                if (listener != null) {
                    listener.onItemSelected(position);
                }

                // Elevation 1 draws the tapped cover above its neighbours while it grows.
                ViewCompat.setElevation(view, 1);
                // Fraction runs from 0.6 to 1.0005 over 250 ms: with screenHeight 2000 and
                // screenWidth 1000 the strip grows from 1200 to 2001 tall and the cover from 600
                // to 1000 wide (1000.5 truncated).
                ValueAnimator shrinkEffect = ValueAnimator.ofFloat(0.6f, 1.0005f);
                shrinkEffect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            heightScale = (float) animation.getAnimatedValue();
                            recyclerView.getLayoutParams().height = (int) (screenHeight * heightScale);
                            view.getLayoutParams().width = (int) (screenWidth * heightScale);
                            view.requestLayout();
                            adapter.scaleChildren((ViewGroup) view);
                        } catch (NullPointerException e) {
                        }
                    }
                });
                shrinkEffect.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // In parallel with the growth, the cover slides to the top-left corner of
                        // its parent over the same 250 ms.
                        view.animate().x(0).y(0).setDuration(250).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the growth ends, the strip closes through the collapse branch of
                        // setExpanded.
                        setExpanded(false, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                shrinkEffect.setInterpolator(new DecelerateInterpolator());
                shrinkEffect.setDuration(250);
                shrinkEffect.start();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A "search_load_more" broadcast is sent when scrolling stops and the item
                // reported by findLastVisibleItemPosition() is the last adapter position. Each idle stop at the end sends it
                // again.
                boolean endReached = newState == RecyclerView.SCROLL_STATE_IDLE &&
                        ((LinearLayoutManager) StoryBrowserFragment.this.recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() == StoryBrowserFragment.this.recyclerView.getAdapter().getItemCount() - 1;

                // With an empty adapter both sides are -1 (no visible item, and 0 - 1), so every
                // idle stop also counts as the end.
                if (endReached) {
                    Intent loadMoreIntent = new Intent("search_load_more");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(loadMoreIntent);
                }
            }
        });
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);

        // 15 dp is converted for the current screen before it is passed to the divider decoration
        // as both padding values.
        int padding = (int) CommonUtils.dpToPx(15, getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), 0, 0, padding, padding));
    }

    @Optional
    @OnClick({R.id.btn_reorder
})
    public void actionClick(View view) {
        if (view.getId() == R.id.btn_reorder) {
            Intent intent = new Intent(getActivity(), StoryReorderActivity.class);
            getParentFragment().startActivityForResult(intent, 2323);
        } 
    }

    /**
     * Forwards the filter text as the hint of the search child fragment found in onViewCreated.
     */
    public void search(String filter) {
        searchFragment.setHint(filter);
    }

    /**
     * Does nothing while the strip is closed; with animate it fades the list in from 0 to 1 over
     * 350 ms and scrolls back to the first item unless the list is empty.
     */
    public void refreshList(boolean animate) {
        if (!isShowing()) {
            return;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        if (animate) {
            ObjectAnimator.ofFloat(recyclerView, View.ALPHA, new float[]{0f, 1f}).setDuration(350).start();
            if (recyclerView.getAdapter().getItemCount() != 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Taps the last fully visible cover, or the last partly visible one when none is fully shown;
     * nothing happens unless a holder is bound at that position.
     */
    public void refreshCurrentItem() {
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // -1 means no position was found; fall back to the other lookup
        if (position == -1) {
            position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        StoryBrowserAdapter.StoryBrowserItem item = (StoryBrowserAdapter.StoryBrowserItem) recyclerView.findViewHolderForAdapterPosition(position);
        if (item != null) {
            item.performCoverClick();
        }
    }

    /**
     * Clears focus and sets the window to keep the keyboard hidden, then closes it explicitly if a
     * view still holds focus.
     */
    void hideKeyboard() {
        getActivity().getWindow().getDecorView().clearFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Does nothing for a null view or one already in the target state, so repeated calls don't
     * restart the fade.
     */
    void animateVisibility(final View v, final boolean visible) {
        if (v == null) {
            return;
        }
        if (visible && v.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!visible && v.getVisibility() == View.GONE) {
            return;
        }

        // Hiding fades alpha from 1 to 0 and showing fades from 0 to 1.
        float prevAlpha = visible ? 0f : 1f;
        float newAlpha = visible ? 1f : 0f;

        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, new float[]{prevAlpha, newAlpha}).setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After a fade-out the view becomes GONE and its alpha returns to 1, so a later
                // plain VISIBLE, as in expand(), shows it fully opaque.
                if (!visible) {
                    v.setVisibility(View.GONE);
                    v.setAlpha(1f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        // For a fade-in the view turns VISIBLE right after the animation starts, so the rise from
        // alpha 0 can be seen.
        if (visible && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String message) {
        Toast toast = CommonUtils.showToast(getContext(), message,Toast.LENGTH_SHORT);
        // The toast sits at the top center, pushed down by one seventeenth of the screen height:
        // 1700 gives 100.
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, CommonUtils.getScreenSize(getContext())[1]/17);
    }
}
