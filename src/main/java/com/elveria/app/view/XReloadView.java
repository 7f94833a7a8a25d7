/*
 * Provides a floating reload button that fades, rotates and slides in or out, and can switch from
 * its icon to a progress bar. show and hide both go through animateVisibility, which ignores calls
 * while a transition is running or when the view is already in the requested state. The animating
 * flag is cleared only in the animator's end callback, which is also where a hidden view becomes
 * GONE. showProgress fades the view in if needed, slides it, and swaps the icon for the progress
 * bar; it does not check the animating flag. The screen size is read once in initView and sets how
 * far the view slides.
 */
package com.elveria.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.lib.util.CommonUtils;

public class XReloadView extends FrameLayout {

  @BindView(R.id.iv_reload)
  ImageView mIvReload;

  @BindView(R.id.progress_bar)
  ProgressBar mProgressBar;

  private boolean animating;
  private int screenWidth, screenHeight;

  public XReloadView(Context context) {
    super(context);
    initView();
  }

  public XReloadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public XReloadView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public XReloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  /**
   * Init resources in View
   */
  void initView() {
    View v = inflate(getContext(), R.layout.shape_reload, this);
    // ButterKnife fills mIvReload and mProgressBar here, and later lines dereference them.
    ButterKnife.bind(this, v);

    mIvReload.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);
    screenWidth = CommonUtils.getScreenSize(getContext())[0];
    screenHeight = CommonUtils.getScreenSize(getContext())[1];
  }

  public boolean isReloadVisible() {
    return getVisibility() == View.VISIBLE;
  }

  public void show() {
    animateVisibility(true);
  }

  public void hide() {
    animateVisibility(false);
  }

  /**
   * Show/Hide View by Animator
   * @param visible true to show the view, false to hide it
   */
  void animateVisibility(final boolean visible) {
    if (animating) {
      return;
    }

    // Returns early when the view is already in the requested state, so repeated show or hide
    // calls start no animation.
    if (visible && isReloadVisible() || !visible && !isReloadVisible()) {
      return;
    }

    animating = true;

    final float alphaStart = visible ? 0 : 1;
    final float alphaEnd = visible ? 1 : 0;
    // Showing spins from 90 to 360 degrees; hiding spins from 360 back to 135.
    final float rotationStart = visible ? 90: 360;
    final float rotationEnd = visible ? 360 : 135;
    // The view slides in by a fraction of the screen width: a 1080-pixel width gives about 308.6.
    final float translateDistance = screenWidth/3.5f;

    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(this, View.ALPHA, alphaStart, alphaEnd).setDuration(visible ? 200 : 400);
    ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, View.ROTATION, rotationStart, rotationEnd).setDuration(300);
    // When hiding, the single value is the end point, so the view slides from its current offset
    // back to 0.
    ObjectAnimator translateAnim = visible ? ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, translateDistance) : ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0);

    translateAnim.setDuration(250);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(fadeAnim, rotateAnim, translateAnim);
    animatorSet.start();

    if(visible) {
      mIvReload.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
    }

    // The view is made visible even when hiding, so the fade-out can be seen; GONE is applied only
    // when the animation ends.
    setVisibility(VISIBLE);

    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (!visible) setVisibility(GONE);
        animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
  }

  /**
   * Show progress_bar
   */
  public void showProgress() {
    if (!isReloadVisible()) {
      ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1).setDuration(200);
      fadeAnim.start();
      setVisibility(VISIBLE);
    }

    // Integer division gives a third of the width, halved: 1080 becomes 180.
    ObjectAnimator translateAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, screenWidth/3/2);
    translateAnim.setDuration(300);
    translateAnim.start();

    mIvReload.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
  }
}
