package ui.scroll.bounce.swipe.decor;

import android.support.v7.widget.RecyclerView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Stand-in for the swipe decor's ScrollHelper (ui.scroll.bounce.swipe.decor, origin unknown; API
 * from its caller). It behaves as the overscroll-decor stand-in does, on which it is built:
 * orientation 0 is vertical, 1 horizontal.
 */
public final class ScrollHelper {

    private ScrollHelper() {
    }

    public static SwipeView attach(RecyclerView recyclerView, int orientation) {
        return new SwipeView(OverScrollDecoratorHelper.setUpOverScroll(recyclerView, orientation));
    }
}
