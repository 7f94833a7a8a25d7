package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for overscroll-decor 1.x's OverScrollDecoratorHelper. setUpOverScroll puts a touch
 * listener on the list: when a drag goes on past the list's start (or end) in the given
 * orientation, the list follows the finger at a third of its distance, reporting
 * STATE_DRAG_START_SIDE (or STATE_DRAG_END_SIDE) with the offset; on release it reports
 * STATE_BOUNCE_BACK with the offset reached, slides back, and reports STATE_IDLE with 0.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        return new BounceDecor(recyclerView, orientation == ORIENTATION_HORIZONTAL);
    }

    private static final class BounceDecor implements IOverScrollDecor, View.OnTouchListener {

        /** Finger distance per pixel of over-scroll. */
        private static final float DRAG_RATIO = 3f;
        private static final long BOUNCE_BACK_MS = 200;

        private final RecyclerView view;
        private final boolean horizontal;
        private IOverScrollUpdateListener listener;
        private int state = IOverScrollState.STATE_IDLE;
        private float offset;
        private float lastPosition;
        private boolean tracking;

        BounceDecor(RecyclerView view, boolean horizontal) {
            this.view = view;
            this.horizontal = horizontal;
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            view.setOnTouchListener(this);
        }

        @Override
        public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float position = horizontal ? event.getX() : event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastPosition = position;
                    tracking = true;
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (!tracking) {
                        lastPosition = position;
                        tracking = true;
                        return false;
                    }
                    float delta = position - lastPosition;
                    lastPosition = position;
                    if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                        // Both directions divide by DRAG_RATIO here. The library's default
                        // decorator divides by 3 only while the drag moves away from the edge, and
                        // follows the finger one to one when the drag turns back toward it.
                        float next = offset + delta / DRAG_RATIO;
                        if (state == IOverScrollState.STATE_DRAG_START_SIDE ? next <= 0 : next >= 0) {
                            // Back past the edge: the list scrolls normally again.
                            moveTo(0);
                            report(IOverScrollState.STATE_IDLE);
                            return false;
                        }
                        moveTo(next);
                        report(state);
                        return true;
                    }
                    if (state == IOverScrollState.STATE_IDLE && delta != 0 && !canScroll(delta > 0 ? -1 : 1)) {
                        state = delta > 0 ? IOverScrollState.STATE_DRAG_START_SIDE : IOverScrollState.STATE_DRAG_END_SIDE;
                        moveTo(delta / DRAG_RATIO);
                        report(state);
                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                        bounceBack();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private boolean canScroll(int direction) {
            return horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction);
        }

        private void moveTo(float newOffset) {
            offset = newOffset;
            if (horizontal) {
                view.setTranslationX(newOffset);
            } else {
                view.setTranslationY(newOffset);
            }
        }

        private void report(int newState) {
            state = newState;
            if (listener != null) {
                listener.onOverScrollUpdate(this, newState, offset);
            }
        }

        private void bounceBack() {
            // BOUNCE_BACK is reported once, with the offset at release, and the listener hears
            // nothing more until IDLE. The library reports STATE_BOUNCE_BACK on every animation
            // frame with the shrinking offset.
            report(IOverScrollState.STATE_BOUNCE_BACK);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                    horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, offset, 0f);
            animator.setDuration(BOUNCE_BACK_MS);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    offset = 0;
                    if (state == IOverScrollState.STATE_BOUNCE_BACK) {
                        report(IOverScrollState.STATE_IDLE);
                    }
                }
            });
            animator.start();
        }
    }
}
