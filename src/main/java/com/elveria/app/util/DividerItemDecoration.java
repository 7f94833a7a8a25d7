/*
 * Draws solid-color dividers between RecyclerView items and reserves the space they need. Every
 * constructor funnels into init, which builds a square GradientDrawable whose side is the divider
 * thickness. getItemOffsets pushes items apart by that thickness, plus the first and last offsets,
 * and onDraw paints the drawable into each gap along the vertical or horizontal axis.
 */
package com.elveria.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView divider class that handles horizontal and vertical orientations.
 * The margin parameters set the offsets before the first and after the last item.
 **/
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Context context;
    private GradientDrawable divider;
    private int orientation;
    private int firstOffset;
    private int lastOffset;

    /**
     * Only a thickness is given: no space goes before the first item, and the last item gets one
     * divider thickness after it.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerColor, int dividerHeight) {
        init(context, orientation, dividerColor, dividerHeight, 0, dividerHeight);
    }

    /**
     * The margin applies before the first item only; after the last item the offset is still the
     * divider thickness.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerColor, int dividerHeight, int margin) {
        init(context, orientation, dividerColor, dividerHeight, margin, dividerHeight);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerColor, int dividerHeight, int subMarginTop, int subMarginBottom) {
        init(context, orientation, dividerColor, dividerHeight, subMarginTop, subMarginBottom);
    }

    private void init(Context context, int orientation, int dividerColor, int dividerHeight, int subMarginTop, int subMarginBottom) {
        this.context = context;
        firstOffset = subMarginTop;
        lastOffset = subMarginBottom;
        this.orientation = orientation;

        divider = new GradientDrawable();
        divider.setShape(GradientDrawable.RECTANGLE);
        divider.setColor(dividerColor);
        // Width and height are both set to the thickness, which is why drawHorizontal can use
        // getIntrinsicHeight as a column width; a thickness of 3 gives a 3 by 3 intrinsic size
        // that setBounds then stretches.
        divider.setSize(dividerHeight, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Any orientation value other than VERTICAL takes the horizontal path.
        if (orientation == OrientationHelper.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin so the line lands in the gap that
            // getItemOffsets reserved; it spans the parent's padded width and is drawn after every
            // attached child, including the last.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // With 5 items, thickness 2, and first and last offsets of 8 and 6: item 0 gets 8 above
        // and 2 below, items 1 to 3 get 2 below, and item 4 gets 6 below. With a single item, the
        // position-0 branch wins, so the last offset is not applied.
        if (orientation == OrientationHelper.VERTICAL) {
            if (itemPosition == 0) {
                outRect.set(0, firstOffset, 0, divider.getIntrinsicHeight());
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, lastOffset);
            } else {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }
        } else {
            if (itemPosition == 0) {
                outRect.set(firstOffset, 0, divider.getIntrinsicWidth(), 0);
            } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, lastOffset, 0);
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }
}
