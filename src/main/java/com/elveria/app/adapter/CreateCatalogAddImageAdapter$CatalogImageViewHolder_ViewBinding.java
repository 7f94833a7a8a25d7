/*
 * Fills a catalog image holder's thumbnail and delete-icon fields from its row view, and clears
 * them again on unbind. A second unbind throws because target is already null.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class CreateCatalogAddImageAdapter$CatalogImageViewHolder_ViewBinding implements Unbinder {
   private CreateCatalogAddImageAdapter.CatalogImageViewHolder target;

   public CreateCatalogAddImageAdapter$CatalogImageViewHolder_ViewBinding(CreateCatalogAddImageAdapter.CatalogImageViewHolder target, View source) {
      this.target = target;
      target.catalogImage = ((ImageView)Utils.findRequiredViewAsType(source, R.id.iv_image_catalog, "field \'catalogImage\'", ImageView.class));
      // Both lookups fail with an exception naming the field if the row layout lacks the id or the
      // view has another type.
      target.mDeleteButton = ((ImageView)Utils.findRequiredViewAsType(source, R.id.deleteBtn, "field \'mDeleteButton\'", ImageView.class));
   }

   @Override
   public void unbind() {
      CreateCatalogAddImageAdapter.CatalogImageViewHolder target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.catalogImage = null;
         target.mDeleteButton = null;
      }
   }
}
