/*
 * Wires ChooseMediaActivity's views by hand. The youtube field and the title bar are required
 * lookups checked by type, while each of the four buttons is optional and, when found, gets a
 * debouncing listener that calls actionClick. The button references are kept only so that unbind
 * can detach their listeners. unbind clears the target first, so it can run once.
 */
package com.elveria.app.feature.story_maker.add_media;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elveria.app.view.SimpleBarView;

public class ChooseMediaActivity_ViewBinding implements Unbinder {
  private ChooseMediaActivity target;

  private View albumButton;

  private View cameraButton;

  private View leftButton;

  private View youtubeButton;

  public ChooseMediaActivity_ViewBinding(ChooseMediaActivity target) {
    // For an activity, the whole decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ChooseMediaActivity_ViewBinding(final ChooseMediaActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a wrong type fails here at binding time, unlike the optional buttons
    // below.
    target.mETYoutube = Utils.findRequiredViewAsType(source, R.id.et_youtube, "field 'mETYoutube'", TextView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.simple_bar, "field 'tvLabel'", SimpleBarView.class);
    // findViewById returns null when the layout lacks the button, which matches @Optional on
    // actionClick; no listener is set then.
    view = source.findViewById(R.id.btn_album);
    if (view != null) {
      albumButton = view;
      // ButterKnife's debouncing listener ignores a click that comes right after another, so a
      // double tap calls actionClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_camera);
    if (view != null) {
      cameraButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_left);
    if (view != null) {
      leftButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_youtube);
    if (view != null) {
      youtubeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    ChooseMediaActivity target = this.target;
    // The target is cleared before the views are, so a second call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mETYoutube = null;
    target.tvLabel = null;

    // The null checks mirror the optional lookups: only buttons that were found had a listener
    // set.
    if (albumButton != null) {
      albumButton.setOnClickListener(null);
      albumButton = null;
    }
    if (cameraButton != null) {
      cameraButton.setOnClickListener(null);
      cameraButton = null;
    }
    if (leftButton != null) {
      leftButton.setOnClickListener(null);
      leftButton = null;
    }
    if (youtubeButton != null) {
      youtubeButton.setOnClickListener(null);
      youtubeButton = null;
    }
  }
}
