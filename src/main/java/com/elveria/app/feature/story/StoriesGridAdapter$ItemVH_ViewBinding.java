/*
 * Wires the views of one story row into its ItemVH holder and clears them again. The constructor
 * looks each view up by id in the row, and the bind fails if a view is missing or has the wrong
 * type. unbind nulls every field, and it can run only once.
 */
package com.elveria.app.feature.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StoriesGridAdapter$ItemVH_ViewBinding implements Unbinder {
  private StoriesGridAdapter.ItemVH target;

  public StoriesGridAdapter$ItemVH_ViewBinding(StoriesGridAdapter.ItemVH target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvExclusive = Utils.findRequiredViewAsType(source, R.id.tv_exclusive, "field 'tvExclusive'", TextView.class);
    // The video marker is bound as a plain View, so any view type with this id is accepted.
    target.ivVideo = Utils.findRequiredView(source, R.id.iv_is_video, "field 'ivVideo'");
  }

  @Override
  public void unbind() {
    StoriesGridAdapter.ItemVH target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivCover = null;
    target.tvCategory = null;
    target.tvDate = null;
    target.tvExclusive = null;
    target.ivVideo = null;
  }
}
