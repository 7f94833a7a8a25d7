/*
 * A ViewPager whose page transformer turns the sideways slide into a vertical one, and which takes
 * no touch input.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向滑动的viewPager
 */
public class VerticalViewPager extends ViewPager {

  public VerticalViewPager(Context context) {
    super(context);
    this.setup();
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setup();
  }

  private void setup() {
    setPageTransformer(true, new VerticalPageTransformer());
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  /**
   * This method and onTouchEvent both return false, so the pager neither intercepts nor consumes
   * touches, and swipes never change its page.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return false;
  }

  private class VerticalPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
      if (position < -1) {
        view.setAlpha(0);
      } else if (position <= 1) {
        // On a visible page at position 0.5 that is 1080x1920, X shifts by -540 to cancel the
        // sideways slide and Y shifts by 960, leaving the page half a page below.
        view.setAlpha(1);

        // Counteract the default slide transition
        view.setTranslationX(view.getWidth() * -position);

        //set Y position to swipe in from top
        float yPosition = position * view.getHeight();
        view.setTranslationY(yPosition);
      } else {
        view.setAlpha(0);
      }
    }
  }
}
