/*
 * Binds StoryFragment's views by id and sends every button tap to its actionClick method. Views
 * looked up with findRequiredView fail the bind when absent. The comment and share buttons use
 * findViewById instead and are skipped when the layout lacks them. Each clickable view is also
 * kept in a private field so unbind can remove its listener after clearing the fragment's fields,
 * and unbind may run only once.
 */
package com.elveria.app.feature.story;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class StoryFragment_ViewBinding implements Unbinder {
  private StoryFragment target;

  /**
   * Clickable views are held here, separately from the fragment's fields, so unbind can detach
   * their listeners.
   */
  private View readMoreView;

  private View editView;

  private View deleteView;

  private View backToTopView;

  private View closePreviewView;

  private View commentView;

  private View shareView;

  public StoryFragment_ViewBinding(final StoryFragment target, View source) {
    this.target = target;

    target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    target.mIvContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'mIvContent'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_read_more, "field 'mBtnReadMore'");
    // castView checks that the found view is an ImageView and fails the bind otherwise.
    target.mBtnReadMore = Utils.castView(view, R.id.btn_read_more, "field 'mBtnReadMore'", ImageView.class);
    readMoreView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first click's
    // main-thread post runs, so a fast double tap calls actionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All buttons share actionClick, which must tell them apart by the view passed in.
        target.actionClick(p0);
      }
    });
    target.mIvExclusive = Utils.findRequiredViewAsType(source, R.id.iv_exclusive, "field 'mIvExclusive'", ImageView.class);
    target.mExclusiveBG = Utils.findRequiredView(source, R.id.ll_exclusive, "field 'mExclusiveBG'");
    target.mTvCoverLabel = Utils.findRequiredViewAsType(source, R.id.tv_cover_label, "field 'mTvCoverLabel'", TextView.class);
    target.mTvExclusive = Utils.findRequiredViewAsType(source, R.id.tv_exclusive, "field 'mTvExclusive'", TextView.class);
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit'");
    // Edit, delete, back-to-top and close-preview are stored as plain Views, with no type check.
    target.mBtnEdit = view;
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
    target.mBtnDelete = view;
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClick(p0);
      }
    });
    target.mLlFreeLeft = Utils.findRequiredView(source, R.id.ll_free_trial_left, "field 'mLlFreeLeft'");
    target.mLlFreeRight = Utils.findRequiredView(source, R.id.ll_free_trial_right, "field 'mLlFreeRight'");
    target.mLlGradation = Utils.findRequiredView(source, R.id.layout_gradation, "field 'mLlGradation'");
    target.mExclusiveDiv = Utils.findRequiredView(source, R.id.v_exclusive_divider, "field 'mExclusiveDiv'");
    // The cover preview must be an ExoPlayer SimpleExoPlayerView in the layout.
    target.mCoverPreview = Utils.findRequiredViewAsType(source, R.id.player_content_preview, "field 'mCoverPreview'", SimpleExoPlayerView.class);
    target.mPBCoverPreview = Utils.findRequiredViewAsType(source, R.id.pb_cover_preview, "field 'mPBCoverPreview'", ProgressBar.class);
    target.mFloatMenu = Utils.findRequiredViewAsType(source, R.id.float_menu, "field 'mFloatMenu'", FloatingMenuView.class);
    target.mRvStory = Utils.findRequiredViewAsType(source, R.id.rv_story, "field 'mRvStory'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_back_to_top, "field 'mBtnBackToTop'");
    target.mBtnBackToTop = view;
    backToTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_preview, "field 'mBtnClosePreview'");
    target.mBtnClosePreview = view;
    closePreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClick(p0);
      }
    });
    // Comment and share are optional. findViewById returns null when the layout lacks them, and
    // then no listener or field is set.
    view = source.findViewById(R.id.btn_comment);
    if (view != null) {
      commentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.actionClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_share);
    if (view != null) {
      shareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.actionClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    StoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every required field is nulled. The comment and share buttons have no fragment field to
    // clear.
    target.mCoverLayout = null;
    target.mIvContent = null;
    target.mBtnReadMore = null;
    target.mIvExclusive = null;
    target.mExclusiveBG = null;
    target.mTvCoverLabel = null;
    target.mTvExclusive = null;
    target.mTvCategory = null;
    target.mBtnEdit = null;
    target.mBtnDelete = null;
    target.mLlFreeLeft = null;
    target.mLlFreeRight = null;
    target.mLlGradation = null;
    target.mExclusiveDiv = null;
    target.mCoverPreview = null;
    target.mPBCoverPreview = null;
    target.mFloatMenu = null;
    target.mRvStory = null;
    target.mBtnBackToTop = null;
    target.mBtnClosePreview = null;

    // The five required clickable views were set by the constructor, so their listeners are
    // removed without checks.
    readMoreView.setOnClickListener(null);
    readMoreView = null;
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    backToTopView.setOnClickListener(null);
    backToTopView = null;
    closePreviewView.setOnClickListener(null);
    closePreviewView = null;
    // The optional buttons were stored only when found, so they need a null check.
    if (commentView != null) {
      commentView.setOnClickListener(null);
      commentView = null;
    }
    if (shareView != null) {
      shareView.setOnClickListener(null);
      shareView = null;
    }
  }
}
