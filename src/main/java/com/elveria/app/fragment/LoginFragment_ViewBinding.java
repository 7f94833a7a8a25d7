/*
 * Connects the views of an inflated layout to LoginFragment's fields and click methods, and
 * disconnects them later. The constructor looks up each id in source and assigns the matching
 * fragment field. Each clickable view gets a DebouncingOnClickListener that calls the fragment
 * method and is also kept in a private field so unbind can remove its listener. unbind clears the
 * fragment's view fields, detaches every listener and drops the target. loginSms, loginFacebook
 * and loginGoogle are each reached from two different views.
 */
package com.elveria.app.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null marks that the bindings are already cleared.
   */
  private LoginFragment target;

  /**
   * These view fields exist only so that unbind can detach the listeners set in the constructor.
   */
  private View viewLogin;

  private View viewForgotPassword;

  private View viewRemember;

  private View viewLoginPhone;

  private View viewLoginPhoneImage;

  private View viewFacebook;

  private View viewFacebookImage;

  private View viewGoogle;

  private View viewGoogleImage;

  private View viewClose;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is missing or the view has the wrong type, and the description
    // string names the field in that error.
    target.mEtUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mEtUsername'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    // A single lookup serves both the mBtnLogin field and the login click method.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", TextView.class);
    viewLogin = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous click has been
    // handled, so one quick double tap starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    target.mCbRemember = Utils.findRequiredViewAsType(source, R.id.cb_remember, "field 'mCbRemember'", CheckBox.class);
    target.mIvLogo = Utils.findRequiredView(source, R.id.iv_logo, "field 'mIvLogo'");
    view = Utils.findRequiredView(source, R.id.btn_forgot_password, "field 'mBtnForgotPass' and method 'forgotPassword'");
    target.mBtnForgotPass = view;
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remember, "field 'mBtnRemember' and method 'rememberForm'");
    target.mBtnRemember = view;
    viewRemember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rememberForm();
      }
    });
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mLoginPub = Utils.findRequiredView(source, R.id.login_pub, "field 'mLoginPub'");
    target.mLoginSubs = Utils.findRequiredView(source, R.id.login_subs, "field 'mLoginSubs'");
    target.mLoginWithPub = Utils.findRequiredView(source, R.id.lbl_login_with_pub, "field 'mLoginWithPub'");
    target.mOpenIdPub = Utils.findRequiredView(source, R.id.layout_open_id, "field 'mOpenIdPub'");
    // This view has no fragment field and is looked up only to receive the click listener.
    view = Utils.findRequiredView(source, R.id.btn_login_phone, "method 'loginSms'");
    viewLoginPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginSms();
      }
    });
    // The phone image is a second trigger for the same loginSms method.
    view = Utils.findRequiredView(source, R.id.img_login_phone, "method 'loginSms'");
    viewLoginPhoneImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginSms();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'loginFacebook'");
    viewFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_login_fb, "method 'loginFacebook'");
    viewFacebookImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_google, "method 'loginGoogle'");
    viewGoogle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_login_google, "method 'loginGoogle'");
    viewGoogleImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind fails here instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so any later call sees the cleared
    // state.
    this.target = null;

    target.mEtUsername = null;
    target.mEtPassword = null;
    target.mBtnLogin = null;
    target.mCbRemember = null;
    target.mIvLogo = null;
    target.mBtnForgotPass = null;
    target.mBtnRemember = null;
    target.mTvAppVersion = null;
    target.mLoginPub = null;
    target.mLoginSubs = null;
    target.mLoginWithPub = null;
    target.mOpenIdPub = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer to
    // the fragment after unbind.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewRemember.setOnClickListener(null);
    viewRemember = null;
    viewLoginPhone.setOnClickListener(null);
    viewLoginPhone = null;
    viewLoginPhoneImage.setOnClickListener(null);
    viewLoginPhoneImage = null;
    viewFacebook.setOnClickListener(null);
    viewFacebook = null;
    viewFacebookImage.setOnClickListener(null);
    viewFacebookImage = null;
    viewGoogle.setOnClickListener(null);
    viewGoogle = null;
    viewGoogleImage.setOnClickListener(null);
    viewGoogleImage = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
