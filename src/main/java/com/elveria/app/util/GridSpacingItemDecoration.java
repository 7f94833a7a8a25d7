/*
 * Adds even spacing around grid items in a RecyclerView by setting each item's insets from its
 * column, computed as position modulo span count, after skipping a number of leading header items
 * that get no spacing.
 */
package com.elveria.app.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerCount;
    private boolean hasVerticalSpacing;
    private boolean hasHorizontalSpacing;

    /**
     * Any swipeDirection value other than 1, 2 or 3 leaves both flags false, so no spacing is set
     * at all.
     */
    public GridSpacingItemDecoration(int swipeDirection, int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
        // 1 = vertical spacing, 2 = horizontal spacing, 3 = both
        this.hasVerticalSpacing = (swipeDirection == 1 || swipeDirection == 3);
        this.hasHorizontalSpacing = (swipeDirection == 2 || swipeDirection == 3);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position
        if (position >= 0) {
            int column = position % spanCount;
            if (includeEdge) {
                if (hasHorizontalSpacing) {
                    // With 3 spans and spacing 30, the columns get left/right insets of 30/10,
                    // 20/20 and 10/30, so each inner gap sums to 30 and both outer edges get 30.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                }

                if (position < spanCount && hasVerticalSpacing) {
                    outRect.top = spacing;
                }
                if (hasVerticalSpacing) {
                    outRect.bottom = spacing;
                }
            } else {
                if (hasHorizontalSpacing) {
                    // Without edges, the same example gives 0/20, 10/10 and 20/0, so the outer
                    // edges stay flush.
                    outRect.left = column * spacing / spanCount;
                }
                if (position != state.getItemCount() - 1 && hasHorizontalSpacing) {
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                }

                if (position >= spanCount && hasVerticalSpacing) {
                    // Rows after the first get spacing plus spacing divided by the row count; 10
                    // items in 3 spans makes 4 rows, so 30 + 7.5 is cut to 37.
                    outRect.top = (int) (spacing + (spacing / Math.ceil((double) state.getItemCount() / spanCount)));
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

}
