/*
 * Builds a floating action menu inside a FrameLayout. The main toggle button is always child 0,
 * and menu item views are added after it. Tapping the main button expands or collapses children 1
 * to n with scale and fade animations, and taps within 300 ms of the last toggle are ignored.
 * Margins come from the context when it implements MarginProvider and are otherwise 0.
 * computeSizes converts dp values to pixels and adds a new main button, which is why rebuildLayout
 * removes all views first. Clicking a menu item reports its index and collapses the menu.
 */
package com.elveria.app.view.floatingbuttonmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.lib.util.CommonUtils;

/**
 * Floating button with a menu, which contains several menu items
 * Behaviour:
 *  - When touch floating button, the floating menu items will appear
 *  - Click action is listened by MenuClickListener and you should set it by
 *      #setClickListener(). When clicking menu item, menu will be collapsed
 *  - You can set the margin in #getRightMarginDp and #getBottomMarginDp
 */
public class FloatingMenuView extends FrameLayout {
    /**
     * Only rebuildLayout reads this, to derive a smaller button size and padding when the items do
     * not fit the screen.
     */
    int spreadRadius = 205;
    int buttonSizeDp = 40;
    int itemPaddingDp = 7;
    int iconSizeDp = 32;
    // Gap between items and main button.
    // TODO: calculate gap
    final int gapDp = 16;
    /**
     * The fields from here down to rightMargin are pixel sizes that computeSizes fills from the dp
     * fields.
     */
    int mainWidth;
    int mainHeight;
    int itemWidth;
    int itemHeight;
    int itemGap;
    /**
     * Holds 30 dp already converted to pixels.
     */
    int offsetDp;
    int maxOffsetPx;
    // px
    int itemPadding;
    int bottomMargin;
    int rightMargin;
    /* Margin from right of parent. All views are aligned with right */
    int rightMarginDp;
    int bottomMarginDp;
    MenuClickListener menuClickListener;
    /**
     * Still in dp, as rightMarginDp plus 4. createMenuItem converts it to pixels.
     */
    int itemRightMargin;
    /**
     * Time of the last accepted toggle, from the elapsedRealtime clock. It is compared with
     * toggleIntervalMs to ignore rapid repeated taps.
     */
    private long lastToggleTime = 0;
    private long toggleIntervalMs = 300;

    View mainButton;
    ImageView mainButtonImage;
    int itemCount;
    /**
     * Flipped only by the main button's click listener, by touches on the layout and by menu item
     * clicks.
     */
    boolean expanded;

    public FloatingMenuView(Context context) {
        super(context);
        try {
            // A context that is not a MarginProvider throws ClassCastException here. The margins
            // then stay 0, and the sizes are still computed.
            this.rightMarginDp = ((MarginProvider) context).getRightMarginDp();
            this.bottomMarginDp = ((MarginProvider) context).getBottomMarginDp();
        } catch (ClassCastException e) {
            // context does not implement MarginProvider.
        }
        this.computeSizes();
    }

    public FloatingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.rightMarginDp = ((MarginProvider) context).getRightMarginDp();
            this.bottomMarginDp = ((MarginProvider) context).getBottomMarginDp();
        } catch (ClassCastException e) {
            // context does not implement MarginProvider.
        }
        this.computeSizes();
    }

    public FloatingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            this.rightMarginDp = ((MarginProvider) context).getRightMarginDp();
            this.bottomMarginDp = ((MarginProvider) context).getBottomMarginDp();
        } catch (ClassCastException e) {
            // context does not implement MarginProvider.
        }
        this.computeSizes();
    }

    /**
     * The margin fields must be set before this runs, because bottomMargin and rightMargin derive
     * from them. Items are 8 dp smaller than the main button, so a 40 dp button gives 32 dp items.
     */
    private void computeSizes() {
        mainWidth = (int) CommonUtils.dpToPx(buttonSizeDp, getContext());
        mainHeight = (int) CommonUtils.dpToPx(buttonSizeDp, getContext());
        itemWidth = (int) CommonUtils.dpToPx(buttonSizeDp - 8, getContext());
        itemHeight = (int) CommonUtils.dpToPx(buttonSizeDp - 8, getContext());
        itemGap = (int) CommonUtils.dpToPx(gapDp, getContext());
        offsetDp = (int) CommonUtils.dpToPx(30, getContext());
        maxOffsetPx = (int) CommonUtils.dpToPx(100, getContext());
        itemPadding = (int) CommonUtils.dpToPx(itemPaddingDp, getContext());
        bottomMargin = (int) CommonUtils.dpToPx(bottomMarginDp, getContext());
        rightMargin = (int) CommonUtils.dpToPx(rightMarginDp, getContext());
        itemRightMargin = rightMarginDp + 4;
        // Adds a new view each time it runs, so calling computeSizes without removing the views
        // first leaves two main buttons.
        createMainButton();
    }

    /**
     * Create main button
     */
    void createMainButton() {
        final ImageView button = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mainWidth, mainHeight);
        layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
        // The button is anchored to the bottom-right corner and pushed inward by the margins.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        button.setLayoutParams(layoutParams);
        button.setImageResource(R.drawable.ic_reaction);
        button.setBackgroundResource(R.drawable.sh_rectangle_light_green);
        addView(button);
        this.mainButton = button;
        // Refers to the same view as mainButton, kept with its ImageView type.
        this.mainButtonImage = (ImageView) this.mainButton;

        // Click listener

        this.mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Math.abs also rejects taps if the clock value is below lastToggleTime. When
                // rebuildLayout or a touch has reset lastToggleTime to 0, the next tap always
                // passes.
                if (Math.abs(SystemClock.elapsedRealtime() - lastToggleTime) < toggleIntervalMs) {
                    return;
                }
                lastToggleTime = SystemClock.elapsedRealtime();
                if (!expanded) {
                    animateItems(true);
                    expanded = true;
                    button.setImageResource(R.drawable.ic_reaction_close);
                } else {
                    animateItems(false);
                    expanded = false;
                    button.setImageResource(R.drawable.ic_reaction);
                }

                // The analytics event is sent on every accepted toggle, whether it expands or
                // collapses the menu.
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.E, "Press", "Expand menu", null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the layout itself, rather than a child, collapse an open menu.
        // Clearing lastToggleTime lets the next tap on the main button toggle at once.
        if (expanded) {
            animateItems(false);
            expanded = false;
            ((ImageView) this.mainButton).setImageResource(R.drawable.ic_reaction);
            lastToggleTime = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * names must hold at least as many entries as menuItems, because names[i] is read for every
     * item. Views are appended without removing earlier ones, and itemCount takes the new length.
     */
    public void addMenuItems(MenuItem2[] menuItems, String[] names) {
        itemCount = menuItems.length;
        for (int i = 0; i< menuItems.length; i++) {
            // Every item gets the same base bottom margin from the total count. The expand
            // animation then separates the items with translationY.
            View view = createMenuItem(menuItems[i].iconResId, menuItems.length);
            view.setTag(names[i]);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuClickListener != null) {
                        // The index is the item's position in the menuItems array. Its child index
                        // is one higher, because the main button is child 0.
                        menuClickListener.onMenuClick(index);
                    }
                    // Collapsing here also resets the main icon to the expand image.
                    animateItems(false);
                    expanded = false;
                    updateMainIcon();
                }
            });
            addView(view);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Affects only the main button, so the layout keeps its own touch handling.
        mainButton.setClickable(clickable);
    }

    public final void performMainClick() {
        mainButton.performClick();
    }

    public final boolean isExpanded() {
        return expanded;
    }

    ImageView createMenuItem(int iconResId, int menuItemCount) {
        ImageView view = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight, Gravity.BOTTOM | Gravity.END);
        // For n items with step d equal to itemHeight plus itemGap, the base sits n times d above
        // the main button's top plus one gap. Expanding shifts child i down by i times d, so child
        // n ends just above the main button and child 1 ends highest.
        layoutParams.bottomMargin = (itemHeight + itemGap) * menuItemCount + (mainHeight + bottomMargin + itemGap);
        layoutParams.rightMargin = (int) CommonUtils.dpToPx(itemRightMargin, getContext());
        view.setLayoutParams(layoutParams);
        view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        view.setImageResource(iconResId);
        view.setBackgroundResource(R.drawable.selector_rectangle_grey_666666);
        // Items stay hidden until the first expand makes them visible.
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Animate menu items
     * @param expand true to expand, false to collapse
     */
    void animateItems(boolean expand) {
        if (expand) {
            // Expand
            for (int i = 1; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                child.setVisibility(VISIBLE);

                ObjectAnimator move, fade;

                float dy = itemGap + itemHeight;

                child.setAlpha(0.0f);
                child.setScaleX(0.0f);
                child.setScaleY(0.0f);
                // The offset is reset on every expand, so each item returns to its slot in the
                // stack.
                child.setTranslationY(i * (dy));

                fade = ObjectAnimator.ofFloat(child, "alpha", 1);
                move = ObjectAnimator.ofFloat(child, "scaleX", 0, 1).setDuration(200);
                ObjectAnimator move2 = ObjectAnimator.ofFloat(child, "scaleY", 0, 1).setDuration(200);

                AnimatorSet s = new AnimatorSet();
                s.setInterpolator(new DecelerateInterpolator(3));
                s.play(move).with(move2);
                AnimatorSet set1 = new AnimatorSet();
                set1.playTogether(fade, s);
                // The 300 ms duration on the outer set replaces the 200 ms durations set on the
                // scale animators.
                set1.setDuration(300);
                set1.setInterpolator(new AccelerateInterpolator(0.5f));
                set1.start();
            }
        } else {
            // Collapse
            for (int i = 1; i < getChildCount(); i++) {
                final View child = getChildAt(i);

                ObjectAnimator move, fade;

                fade = ObjectAnimator.ofFloat(child, "alpha", 1);
                move = ObjectAnimator.ofFloat(child, "scaleX", 1, 0).setDuration(200);
                ObjectAnimator move2 = ObjectAnimator.ofFloat(child, "scaleY", 1, 0).setDuration(200);
                AnimatorSet s = new AnimatorSet();
                s.setInterpolator(new DecelerateInterpolator(3));
                s.play(move).with(move2);

                AnimatorSet set1 = new AnimatorSet();
                set1.playTogether(s, fade);
                set1.setDuration(200);
                set1.setInterpolator(new AccelerateInterpolator(0.5f));
                set1.start();
            }
        }
    }

    public void setClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * Chooses the icon from the current expanded flag, so callers update the flag first.
     */
    public void updateMainIcon() {
        if (this.isExpanded()) {
            this.mainButtonImage.setImageResource(R.drawable.ic_reaction_close);
        } else {
            this.mainButtonImage.setImageResource(R.drawable.ic_reaction);
        }
    }

    // Call to re-generate FloatingMenu
    public void rebuildLayout() {
        // This also removes the main button. The icon update and the click below then act on the
        // old, detached button, and computeSizes creates the new one.
        this.removeAllViews();
        // Update main icon
        this.updateMainIcon();
        if (this.isExpanded()) {
            // The old button's listener collapses the menu, unless the 300 ms guard drops the
            // click.
            this.performMainClick();
        }
        // TODO: may need to pre-calculate item gap so will not change dynamically
        int newPadding = 0;
        int newSize = 0;
        if (itemCount > 0) {
            // spreadRadius/itemCount is integer division, so ceil receives a whole number. With 4
            // items, the size is 205/4 = 51, the padding is 51/4 = 12, and a shrunk button becomes
            // 51 - 12 = 39 dp with 12 dp padding.
            newSize = (int) Math.ceil(spreadRadius/itemCount);
            newPadding = Math.round(newSize/itemCount);
        }
        // If the items don't fit the screen height then shrink size and padding
        int calcHeight = (int)CommonUtils.dpToPx(buttonSizeDp, this.getContext());
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Compares the screen height in pixels with one button, one gap and the bottom margin, all
        // in pixels, multiplied by the item count. The default 40 dp and 7 dp are restored when
        // the items fit.
        if (dm.heightPixels < (calcHeight + itemGap + bottomMargin) * itemCount) {
            this.buttonSizeDp = newSize - newPadding;
            this.itemPaddingDp = newPadding;
        } else {
            // Revert padding
            this.buttonSizeDp = 40;
            this.itemPaddingDp = 7;
        }
        // Rebuilds only the main button at the new size. The menu items removed above return only
        // through another call to addMenuItems.
        this.computeSizes();
    }

    public interface MenuClickListener {
        /**
         * menuNumber is the clicked item's index in the array given to addMenuItems.
         */
        public void onMenuClick(int menuNumber);
    }

    /**
     * Interface to set margin dimensions, must be implemented by Context which use/create FloatingMenuView
     */
    public interface MarginProvider {
        public int getRightMarginDp();
        public int getBottomMarginDp();
    }
}
