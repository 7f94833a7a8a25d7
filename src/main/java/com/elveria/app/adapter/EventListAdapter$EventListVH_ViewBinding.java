/*
 * Connects an event row holder to its layout. The constructor stores six looked-up views plus the
 * menu button on the holder, and it routes taps on the separate menu view to the holder's
 * showEditDeletePopupMenu. unbind nulls every stored view and detaches that click handler, and it
 * can run only once.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.lib.view.XTextView;

public class EventListAdapter$EventListVH_ViewBinding implements Unbinder {
   private EventListAdapter.EventListVH target;
   /**
    * Kept only so that unbind can remove the click handler it installed.
    */
   private View menuView;

   public EventListAdapter$EventListVH_ViewBinding(final EventListAdapter.EventListVH target, View source) {
      this.target = target;
      target.iv_title = ((XTextView)Utils.findRequiredViewAsType(source, R.id.tv_title, "field \'iv_title\'", XTextView.class));
      target.iv_location = ((XTextView)Utils.findRequiredViewAsType(source, R.id.tv_location, "field \'iv_location\'", XTextView.class));
      target.iv_date = ((XTextView)Utils.findRequiredViewAsType(source, R.id.tv_date, "field \'iv_date\'", XTextView.class));
      target.iv_cover = ((ImageView)Utils.findRequiredViewAsType(source, R.id.iv_cover, "field \'iv_cover\'", ImageView.class));
      target.dateSeperator = ((XTextView)Utils.findRequiredViewAsType(source, R.id.tv_date_separator, "field \'dateSeperator\'", XTextView.class));
      target.seperator = ((LinearLayout)Utils.findRequiredViewAsType(source, R.id.cv_seperator, "field \'seperator\'", LinearLayout.class));
      // This is looked up without a type check because the holder declares it as a plain View. It
      // is the menuBtn view, not the clickable menu view handled below.
      target.menuThreeDots = Utils.findRequiredView(source, R.id.menuBtn, "field \'menuThreeDots\'");
      View view = Utils.findRequiredView(source, R.id.menu, "method \'showEditDeletePopupMenu\'");
      menuView = view;
      // The debouncing listener filters rapid repeat taps before it calls the holder.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.showEditDeletePopupMenu(clicked);
         }
      });
   }

   @Override
   public void unbind() {
      EventListAdapter.EventListVH target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.iv_title = null;
         target.iv_location = null;
         target.iv_date = null;
         target.iv_cover = null;
         target.dateSeperator = null;
         target.seperator = null;
         target.menuThreeDots = null;
         // Removing the listener stops a later tap from reaching a holder whose fields have been
         // cleared.
         menuView.setOnClickListener((View.OnClickListener)null);
         menuView = null;
      }
   }
}
