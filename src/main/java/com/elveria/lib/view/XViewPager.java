/*
 * A ViewPager that reports every touch event it receives to one optional listener before
 * dispatching it as usual.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 能响应触摸事件的viewPager
 */
public class XViewPager extends ViewPager {

  OnDispatchTouchListener dispatchTouchListener;

  public interface OnDispatchTouchListener {
    public void onDispatchTouch(MotionEvent event);
  }

  public XViewPager(Context context) {
    super(context);
  }

  public XViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (dispatchTouchListener != null) {
      dispatchTouchListener.onDispatchTouch(ev);
    }
    // The listener only observes; it cannot consume the event, and the result comes from the
    // normal dispatch.
    return super.dispatchTouchEvent(ev);
  }

  /**
   * This replaces any earlier listener, and null stops the reports.
   */
  public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
    dispatchTouchListener = listener;
  }


}
