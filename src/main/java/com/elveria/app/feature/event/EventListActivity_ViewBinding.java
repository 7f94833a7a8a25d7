/*
 * Sets EventListActivity's four view fields from a root view and routes btn_right clicks to its
 * onClick; unbind clears them again. The one-argument constructor uses the activity window's decor
 * view as the root, so it needs the content view to be set already.
 */
package com.elveria.app.feature.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.SimpleBarView;

public class EventListActivity_ViewBinding implements Unbinder {
  private EventListActivity target;

  private View rightButton;

  public EventListActivity_ViewBinding(EventListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EventListActivity_ViewBinding(final EventListActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is missing or the view has the wrong type, and the
    // message names the field.
    target.commonBar = Utils.findRequiredViewAsType(source, R.id.menuBar, "field 'commonBar'", SimpleBarView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.EventRecycleView, "field 'recyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    // btn_right is optional: when it is absent no listener is set and rightButton stays null,
    // which unbind checks for.
    view = source.findViewById(R.id.btn_right);
    if (view != null) {
      rightButton = view;
      // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
      // starts AddEventActivity only once.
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
    EventListActivity target = this.target;
    // unbind may run only once; a second call finds target already null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commonBar = null;
    target.recyclerView = null;
    target.mProgressBar = null;
    target.mTvEmpty = null;

    if (rightButton != null) {
      rightButton.setOnClickListener(null);
      rightButton = null;
    }
  }
}
