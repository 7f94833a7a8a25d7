/*
 * Connects a category row holder to its layout. The constructor looks up the delete icon and the
 * title view in the row and stores them on the holder. unbind clears both fields and can run only
 * once for each binding object.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AddCatalogCategoryAdapter$CatalogCategoryVH_ViewBinding implements Unbinder {
   private AddCatalogCategoryAdapter.CatalogCategoryVH target;

   public AddCatalogCategoryAdapter$CatalogCategoryVH_ViewBinding(AddCatalogCategoryAdapter.CatalogCategoryVH target, View source) {
      this.target = target;
      // Fails with an exception naming the field if the row has no view with this id or the view
      // has a different type.
      target.mDeleteButton = ((ImageView)Utils.findRequiredViewAsType(source, R.id.btn_category_add_subs, "field \'mDeleteButton\'", ImageView.class));
      target.mCatTitle = ((TextView)Utils.findRequiredViewAsType(source, R.id.tv_category_title, "field \'mCatTitle\'", TextView.class));
   }

   @Override
   public void unbind() {
      AddCatalogCategoryAdapter.CatalogCategoryVH target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing target first makes a second unbind call reach the exception above.
         this.target = null;
         target.mDeleteButton = null;
         target.mCatTitle = null;
      }
   }
}
