/*
 * A LinearLayoutManager whose smoothScrollToPosition keeps animating until the target item lines
 * up with the start edge of the list, instead of scrolling only until the item becomes visible.
 * Both constructors pass their arguments to the parent and then derive millisPerInch from the
 * screen density of the given Context.
 */
package com.elveria.app.util.snappy;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SnappyLinearLayoutManager extends LinearLayoutManager {
    private double millisPerInch;
    private static float  decelerationRate = (float)(Math.log(0.78) / Math.log(0.9));
    private static double scaleFactor      = 0.84;

    public SnappyLinearLayoutManager(Context context) {
        super(context);
        initMillisPerInch(context);
    }

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initMillisPerInch(context);
    }

    private void initMillisPerInch(Context context) {
        // Earth's gravity in inches/s², scaled by the screen's pixels per inch.
        millisPerInch = 386.0885886511961 * context.getResources().getDisplayMetrics().density * 160.0 * scaleFactor;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Snapping to start on both axes makes the scroller stop with the target's leading edge at
        // the list's leading edge, whichever orientation the manager has.
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            // The scroll direction comes from this layout manager, which takes its orientation and
            // reverseLayout setting into account.
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // The target has to be set before startSmoothScroll, which hands the scroller to the
        // RecyclerView to run.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
