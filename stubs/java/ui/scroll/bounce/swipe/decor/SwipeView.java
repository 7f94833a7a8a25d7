package ui.scroll.bounce.swipe.decor;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;

/** Stand-in for the swipe decor's SwipeView: the swipe effect ScrollHelper put on a list. */
public class SwipeView {

    private final IOverScrollDecor decor;

    SwipeView(IOverScrollDecor decor) {
        this.decor = decor;
    }

    public void setOnSwipeListener(final OnSwipeListener listener) {
        decor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                listener.onSwipe(SwipeView.this, state, offset);
            }
        });
    }
}
