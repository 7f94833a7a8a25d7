/*
 * Draws a thin colored rectangle under each visible RecyclerView child, spanning the parent's
 * width between its left and right padding.
 */
package com.elveria.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveria.lib.util.CommonUtils;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    GradientDrawable drawable ;

    public ListDividerDecoration(Context context, int color){
        // This is 0.5dp times the screen density, truncated by the cast: 1px at density 2, and
        // never less than 1px.
        int dividerHeight = Math.max(1, (int) CommonUtils.dpToPx(0.5f,context));
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // Setting the size gives the shape an intrinsic height, which onDraw uses as the divider's
        // thickness.
        drawable.setSize(dividerHeight,dividerHeight);
    }

    /**
     * No item offsets are added. The divider is painted in the space after each child's bottom
     * margin, before the children are drawn.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int childCount;
        int dividerTop;
        int dividerLeft;
        int dividerBottom;
        int dividerRight;

        dividerLeft = parent.getPaddingLeft();
        dividerRight = parent.getWidth() - parent.getPaddingRight();

        childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin, so a margin leaves a gap between
            // the item and its line.
            dividerTop = child.getBottom() + layoutParams.bottomMargin;
            dividerBottom = dividerTop + drawable.getIntrinsicHeight();
            drawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            drawable.draw(c);
        }

    }
}
