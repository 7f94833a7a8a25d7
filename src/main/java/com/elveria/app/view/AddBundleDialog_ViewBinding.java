/*
 * Connects an AddBundleDialog to its inflated layout. The constructor looks up each view, assigns
 * it to the dialog's fields and wires click listeners that forward to the dialog's onClick. unbind
 * reverses this by clearing the fields and removing the listeners, and may run only once per
 * binding.
 */
package com.elveria.app.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddBundleDialog_ViewBinding implements Unbinder {
  private AddBundleDialog target;

  private View viewBtnDone;

  private View viewBtnClose;

  private View viewBtnAddStories;

  /**
   * Views looked up through findRequiredView and findRequiredViewAsType must exist with the right
   * type, or Utils throws and names the field. btn_close and btn_add_stories are looked up with
   * findViewById and wired only when present.
   */
  public AddBundleDialog_ViewBinding(final AddBundleDialog target, View source) {
    this.target = target;

    View view;
    target.mTvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvDialogTitle'", TextView.class);
    target.mTvStory = Utils.findRequiredViewAsType(source, R.id.tv_story, "field 'mTvStory'", TextView.class);
    target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mEtTitle'", TextView.class);
    target.mEtDesc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'mEtDesc'", TextView.class);
    target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", TextView.class);
    viewBtnDone = view;
    // DebouncingOnClickListener ignores a repeated click that follows too quickly, so a rapid
    // double tap on Done reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mSbDuration = Utils.findRequiredViewAsType(source, R.id.sb_duration, "field 'mSbDuration'", SeekBar.class);
    target.mRvBundleStories = Utils.findRequiredViewAsType(source, R.id.rv_bundle_stories, "field 'mRvBundleStories'", RecyclerView.class);
    view = source.findViewById(R.id.btn_close);
    if (view != null) {
      viewBtnClose = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btn_add_stories);
    if (view != null) {
      viewBtnAddStories = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    AddBundleDialog target = this.target;
    // target is cleared after the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDialogTitle = null;
    target.mTvStory = null;
    target.mEtTitle = null;
    target.mEtDesc = null;
    target.mEtPrice = null;
    target.mBtnDone = null;
    target.mTvDuration = null;
    target.mSbDuration = null;
    target.mRvBundleStories = null;

    // The Done view was required, so its listener is always removed; the two optional views are
    // cleared only if they were found.
    viewBtnDone.setOnClickListener(null);
    viewBtnDone = null;
    if (viewBtnClose != null) {
      viewBtnClose.setOnClickListener(null);
      viewBtnClose = null;
    }
    if (viewBtnAddStories != null) {
      viewBtnAddStories.setOnClickListener(null);
      viewBtnAddStories = null;
    }
  }
}
