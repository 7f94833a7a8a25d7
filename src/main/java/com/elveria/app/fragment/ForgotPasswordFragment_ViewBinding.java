/*
 * Puts the form's views into the fragment's fields and attaches click listeners to the reset and
 * back buttons, both of which call actionClick. The three fields are required lookups, while the
 * buttons are plain lookups that are skipped when absent. unbind reverses all of this and may run
 * only once.
 */
package com.elveria.app.fragment;

import android.view.View;
import android.widget.EditText;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View viewReset;

  private View viewBack;

  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mIvLogo = Utils.findRequiredView(source, R.id.iv_logo, "field 'mIvLogo'");
    // A plain findViewById is used here, so a layout without this button gets no listener instead
    // of failing, matching the @Optional handler.
    view = source.findViewById(R.id.btn_reset);
    if (view != null) {
      viewReset = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.actionClick(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_back);
    if (view != null) {
      viewBack = view;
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
    ForgotPasswordFragment target = this.target;
    // target is set to null first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtName = null;
    target.mEtEmail = null;
    target.mIvLogo = null;

    // Only buttons that were found have listeners to remove.
    if (viewReset != null) {
      viewReset.setOnClickListener(null);
      viewReset = null;
    }
    if (viewBack != null) {
      viewBack.setOnClickListener(null);
      viewBack = null;
    }
  }
}
