/*
 * Copies the views of MetaLinksActivity's layout into its annotated fields and routes clicks on
 * four views to its single onClick, which tells them apart by view id. A constructor finds every
 * view under one root view, casts where the field needs a type, and attaches a debouncing click
 * listener. unbind reverses this: it nulls the activity's fields and removes the listeners, and it
 * may run only once per binding.
 */
package com.elveria.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MetaLinksActivity_ViewBinding implements Unbinder {
  private MetaLinksActivity target;

  private View rvMetaLinksView;
  private View btnMetaAddView;
  private View btnMetaSaveView;
  private View btnBackView;

  public MetaLinksActivity_ViewBinding(MetaLinksActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be inflated or
    // the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public MetaLinksActivity_ViewBinding(final MetaLinksActivity target, View source) {
    this.target = target;

    View view;
    target.tvMetaEmpty = Utils.findRequiredViewAsType(source, R.id.tv_meta_empty, "field 'tvMetaEmpty'",
        TextView.class);
    // The description string names the field and method only for the error raised when the id is
    // not found.
    view = Utils.findRequiredView(source, R.id.rv_meta_links, "field 'rvMetaLinks' and method 'onClick'");
    target.rvMetaLinks =
        Utils.castView(view, R.id.rv_meta_links, "field 'rvMetaLinks'", RecyclerView.class);
    // Kept so unbind can later detach this listener.
    rvMetaLinksView = view;
    // The debouncing listener drops a click that comes too quickly after another, so one tap
    // cannot open two popups or start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_meta_add, "field 'btnMetaAdd' and method 'onClick'");
    target.btnMetaAdd = view;
    btnMetaAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view =
        Utils.findRequiredView(source, R.id.btn_meta_save, "field 'btnMetaSave' and method 'onClick'");
    target.btnMetaSave = view;
    btnMetaSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llParentMeta = Utils.findRequiredView(source, R.id.ll_parent_meta, "field 'llParentMeta'");
    // The back button has no field in the activity; it is looked up only to attach the click
    // listener, and the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind() {
    MetaLinksActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvMetaEmpty = null;
    target.rvMetaLinks = null;
    target.btnMetaAdd = null;
    target.btnMetaSave = null;
    target.llParentMeta = null;

    // Removing the listeners stops the views from holding a reference to the activity after
    // unbinding.
    rvMetaLinksView.setOnClickListener(null);
    rvMetaLinksView = null;
    btnMetaAddView.setOnClickListener(null);
    btnMetaAddView = null;
    btnMetaSaveView.setOnClickListener(null);
    btnMetaSaveView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
