/*
 * Binds CreateCatalogProductActivity's ten view fields and routes clicks on the add-category icon
 * and the optional right button to its onClick(View). Debouncing listeners are used for both.
 * Required views fail fast if missing. btn_right is looked up plainly and wired only when the
 * layout has it, matching the activity's @Optional. unbind() nulls all fields and detaches
 * listeners, throwing if called twice.
 */
package com.elveria.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.SimpleBarView;

public class CreateCatalogProductActivity_ViewBinding implements Unbinder {
  private CreateCatalogProductActivity target;

  private View viewAddCategoryCatalog;

  private View viewBtnRight;

  public CreateCatalogProductActivity_ViewBinding(CreateCatalogProductActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateCatalogProductActivity_ViewBinding(final CreateCatalogProductActivity target, View source) {
    this.target = target;

    View view;
    target.rvAddImage = Utils.findRequiredViewAsType(source, R.id.rc_addImage, "field 'rvAddImage'", RecyclerView.class);
    target.mEtPrice = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'mEtPrice'", EditText.class);
    target.mEtCatalogDescription = Utils.findRequiredViewAsType(source, R.id.et_catalogDescription, "field 'mEtCatalogDescription'", EditText.class);
    target.mCatalogCategory = Utils.findRequiredViewAsType(source, R.id.sp_category, "field 'mCatalogCategory'", Spinner.class);
    target.mProductName = Utils.findRequiredViewAsType(source, R.id.et_productName, "field 'mProductName'", EditText.class);
    target.mSBCatalog = Utils.findRequiredViewAsType(source, R.id.sbCatalog, "field 'mSBCatalog'", SimpleBarView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.sv_catalogContainer, "field 'mContainer'", ScrollView.class);
    target.mImageError = Utils.findRequiredViewAsType(source, R.id.tv_imageError, "field 'mImageError'", TextView.class);
    target.mCatError = Utils.findRequiredViewAsType(source, R.id.tv_CatError, "field 'mCatError'", TextView.class);
    // One lookup provides both the ImageView field and the click target, and is stored so the
    // listener can be detached later.
    view = Utils.findRequiredView(source, R.id.addCategoryCatalog, "field 'mAddCatalogBtn'");
    target.mAddCatalogBtn = Utils.castView(view, R.id.addCategoryCatalog, "field 'mAddCatalogBtn'", ImageView.class);
    viewAddCategoryCatalog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A plain findViewById is used here instead of a required lookup, so a layout without
    // btn_right is accepted and simply gets no listener.
    view = source.findViewById(R.id.btn_right);
    if (view != null) {
      viewBtnRight = view;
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
    CreateCatalogProductActivity target = this.target;
    // Clearing the target first makes a repeated unbind throw rather than touch nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAddImage = null;
    target.mEtPrice = null;
    target.mEtCatalogDescription = null;
    target.mCatalogCategory = null;
    target.mProductName = null;
    target.mSBCatalog = null;
    target.mContainer = null;
    target.mImageError = null;
    target.mCatError = null;
    target.mAddCatalogBtn = null;

    viewAddCategoryCatalog.setOnClickListener(null);
    viewAddCategoryCatalog = null;
    // The null check mirrors the optional lookup, since viewBtnRight stays null when the button
    // was absent.
    if (viewBtnRight != null) {
      viewBtnRight.setOnClickListener(null);
      viewBtnRight = null;
    }
  }
}
