/*
 * Looks up the progress bar in a loading row and stores it on the holder. unbind clears it and
 * throws if it is called a second time.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class EventListAdapter$EventListProgress_ViewBinding implements Unbinder {
   private EventListAdapter.EventListProgress target;

   public EventListAdapter$EventListProgress_ViewBinding(EventListAdapter.EventListProgress target, View source) {
      this.target = target;
      // Throws if the row has no view with this id or the view is not a ProgressBar.
      target.pBar = ((ProgressBar)Utils.findRequiredViewAsType(source, R.id.pB, "field \'pBar\'", ProgressBar.class));
   }

   @Override
   public void unbind() {
      EventListAdapter.EventListProgress target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.pBar = null;
      }
   }
}
