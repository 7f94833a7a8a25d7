/*
 * Connects CropActivity's annotated fields and click handlers to the views in its layout, and
 * undoes that connection in unbind. The constructor looks up the crop view and the four ratio
 * buttons as required views, then looks up the confirm and cancel buttons as optional ones. Every
 * found button gets a debouncing listener that forwards to click or actionClick. The views are
 * kept in fields so that unbind can detach their listeners later.
 */
package com.elveria.app.feature.story_maker.crop;

import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind so a second unbind call can be
   * detected.
   */
  private CropActivity target;

  private View btn9x16View;
  private View btn3x4View;
  private View btn1x1View;
  private View btnFreeView;
  private View btnRightView;
  private View btnCancelView;

  /**
   * Binds against the window's decor view, so the ids are searched across the whole activity
   * window.
   */
  public CropActivity_ViewBinding(CropActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, so a layout
    // lacking any ratio button or the crop view fails at bind time.
    target.mIvCrop = Utils.findRequiredViewAsType(source, R.id.iv_crop, "field 'mIvCrop'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_9_16, "field 'mBtn_9_16' and method 'click'");
    target.mBtn_9_16 = Utils.castView(view, R.id.btn_9_16, "field 'mBtn_9_16'", TextView.class);
    btn9x16View = view;
    // The debouncing listener suppresses clicks that come in quick succession, so a fast double
    // tap does not run click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3_4, "field 'mBtn_3_4' and method 'click'");
    target.mBtn_3_4 = Utils.castView(view, R.id.btn_3_4, "field 'mBtn_3_4'", TextView.class);
    btn3x4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_1_1, "field 'mBtn_1_1' and method 'click'");
    target.mBtn_1_1 = Utils.castView(view, R.id.btn_1_1, "field 'mBtn_1_1'", TextView.class);
    btn1x1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_free, "field 'mBtn_Free' and method 'click'");
    target.mBtn_Free = Utils.castView(view, R.id.btn_free, "field 'mBtn_Free'", TextView.class);
    btnFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    // Confirm and cancel use a plain findViewById with a null check, which matches the @Optional
    // marking on actionClick.
    view = source.findViewById(R.id.btn_right);
    if (view != null) {
      btnRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.actionClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.btn_cancel);
    if (view != null) {
      btnCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.actionClick(clickedView);
        }
      });
    }
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // Unbinding twice is treated as a usage error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCrop = null;
    target.mBtn_9_16 = null;
    target.mBtn_3_4 = null;
    target.mBtn_1_1 = null;
    target.mBtn_Free = null;

    // The four ratio buttons were required at bind time, so they are dereferenced here without
    // null checks.
    btn9x16View.setOnClickListener(null);
    btn9x16View = null;
    btn3x4View.setOnClickListener(null);
    btn3x4View = null;
    btn1x1View.setOnClickListener(null);
    btn1x1View = null;
    btnFreeView.setOnClickListener(null);
    btnFreeView = null;
    // The optional buttons are only cleared if they were found during binding.
    if (btnRightView != null) {
      btnRightView.setOnClickListener(null);
      btnRightView = null;
    }
    if (btnCancelView != null) {
      btnCancelView.setOnClickListener(null);
      btnCancelView = null;
    }
  }
}
