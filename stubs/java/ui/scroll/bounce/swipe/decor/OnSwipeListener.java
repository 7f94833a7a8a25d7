package ui.scroll.bounce.swipe.decor;

/**
 * Stand-in for the swipe decor's OnSwipeListener (ui.scroll.bounce.swipe.decor, origin unknown;
 * API from its caller). mode: 1 dragging past the list's start, 2 past its end, 3 released
 * (bouncing back), 0 idle; offset: the list's over-scroll in pixels, positive at the start.
 */
public interface OnSwipeListener {

    void onSwipe(SwipeView swipeView, int mode, float offset);
}
