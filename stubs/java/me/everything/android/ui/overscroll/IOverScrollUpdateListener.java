package me.everything.android.ui.overscroll;

/** Stand-in for overscroll-decor 1.x's IOverScrollUpdateListener. */
public interface IOverScrollUpdateListener {

    /** offset is the view's over-scroll translation in pixels: positive at the start side. */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
