/*
 * Connects a meta-link row holder to the views of its item layout. The constructor finds each view
 * by id inside source and stores it in the matching holder field; unbind clears those fields
 * again. A missing id, or a view of the wrong class, makes the lookup fail with the quoted field
 * name in its message.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MetaLinksAdapter$AdapterViewHolder_ViewBinding implements Unbinder {
  private MetaLinksAdapter.AdapterViewHolder target;

  public MetaLinksAdapter$AdapterViewHolder_ViewBinding(MetaLinksAdapter.AdapterViewHolder target,
      View source) {
    this.target = target;

    target.tvMetaTitle = Utils.findRequiredViewAsType(source, R.id.tv_meta_title, "field 'tvMetaTitle'", TextView.class);
    target.etMetaValue = Utils.findRequiredViewAsType(source, R.id.et_meta_value, "field 'etMetaValue'", EditText.class);
    target.btnMetaRemove = Utils.findRequiredView(source, R.id.btn_meta_remove, "field 'btnMetaRemove'");
    target.ivMetaIcon = Utils.findRequiredViewAsType(source, R.id.iv_meta_icon, "field 'ivMetaIcon'", ImageView.class);
    target.llMetaTitle = Utils.findRequiredView(source, R.id.ll_title, "field 'llMetaTitle'");
  }

  @Override
  public void unbind() {
    MetaLinksAdapter.AdapterViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMetaTitle = null;
    target.etMetaValue = null;
    target.btnMetaRemove = null;
    target.ivMetaIcon = null;
    target.llMetaTitle = null;
  }
}
