package me.everything.android.ui.overscroll;

/** Stand-in for overscroll-decor 1.x's IOverScrollDecor: the over-scroll effect on one view. */
public interface IOverScrollDecor {

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
