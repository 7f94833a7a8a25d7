/*
 * Signs the user in by one of four routes (username and password, Google, phone code through
 * Account Kit, or Facebook) and then closes the host activity with RESULT_OK. Every route ends in
 * a server call whose success stores "logged_id" and "app_id" in SharedPrefs. Then, when
 * FeatureFlags.isPublisher is set, it goes straight to finishLogin; otherwise it runs
 * loadBookmarks, then loadProfile, then possibly a contact dialog, and finally finishLogin. Each
 * request is wrapped by showLoading and hideLoading, and the latest request is kept in pendingCall
 * so onDestroy can cancel it. onCreate must have run before any button is used, because it builds
 * the Google client and the Facebook callback manager.
 */
package com.elveria.app.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elveria.app.BillionsApplication;
import com.elveria.app.ProfileActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.RecoveryDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.BookmarkReaction;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class LoginFragment extends Fragment {
  /**
   * Request code matched in onActivityResult for the phone flow; Google uses the literal 9001, and
   * any other code is handed to the Facebook callback manager.
   */
  private static int accountKitRequestCode = 99;

  Unbinder unbinder;
  GoogleApiClient googleApiClient;
  CallbackManager callbackManager;
  LoadingDialog loadingDialog;
  String deviceId, userId;
  /**
   * Holds only the most recently assigned request; a new assignment replaces the reference, and
   * loadBookmarks never assigns it, so onDestroy cancels at most this one call.
   */
  Call pendingCall;
  SharedPreferences preferences;
  /**
   * Filled with story ids by loadBookmarks and then written to preferences by saveBookmarks.
   */
  Set bookmarkIds;
  @BindView(R.id.et_username) EditText mEtUsername;
  @BindView(R.id.et_password) EditText mEtPassword;
  @BindView(R.id.btn_login) TextView mBtnLogin;
  @BindView(R.id.cb_remember) CheckBox mCbRemember;
  @BindView(R.id.iv_logo) View mIvLogo;
  @BindView(R.id.btn_forgot_password) View mBtnForgotPass;
  @BindView(R.id.tv_remember) View mBtnRemember;
  @BindView(R.id.tv_app_version) TextView mTvAppVersion;
  @BindView(R.id.login_pub) View mLoginPub;
  @BindView(R.id.login_subs) View mLoginSubs;
  @BindView(R.id.lbl_login_with_pub) View mLoginWithPub;
  @BindView(R.id.layout_open_id) View mOpenIdPub;

  @Override public void onResume() {
    super.onResume();
    BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.LOGIN_SCREEN);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    // The binding is released in onDestroyView, so the bound views must not be touched after that
    // point.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Private preferences file used only for the bookmark id set; the other login values go
    // through the SharedPrefs singleton.
    preferences = getActivity().getSharedPreferences("billions", Context.MODE_PRIVATE);
    userId = AppInfo.getId();
    // Stays null when no device id was ever stored; it is passed to listSaves unchanged.
    deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);

    // facebook callback manager
    callbackManager = CallbackManager.Factory.create();
    // facebook callback
    LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

    // google
    GoogleSignInOptions gso =
        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(
            "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build();
    // enableAutoManage ties the client's connection to the activity's lifecycle; if the connection
    // fails, googleConnectionListener shows a toast.
    googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(),
        googleConnectionListener)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Every successful login writes null for "password", so after such a login usually only the
    // username comes back here while the password field stays empty.
    String username = SharedPrefs.getInstance().getString("username", null);
    String password = SharedPrefs.getInstance().getString("password", null);
    if (!TextUtils.isEmpty(username)) {
      mEtUsername.setText(username);
      mEtPassword.setText(password);
      // The checkbox is ticked exactly when a username was remembered, which makes the next login
      // keep remembering it.
      mCbRemember.setChecked(true);
    } else {
      mCbRemember.setChecked(false);
    }

    updateLoginOptions();

    mTvAppVersion.setText("v2.2.29.20180611");
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  private void updateLoginOptions() {
    // The two modes are mutually exclusive: publisher mode shows the three publisher views and
    // hides the subscriber view, and subscriber mode does the opposite.
    if (FeatureFlags.isPublisher) {
      mLoginWithPub.setVisibility(View.VISIBLE);
      mOpenIdPub.setVisibility(View.VISIBLE);
      mLoginPub.setVisibility(View.VISIBLE);
      mLoginSubs.setVisibility(View.GONE);
    } else {
      mLoginWithPub.setVisibility(View.GONE);
      mOpenIdPub.setVisibility(View.GONE);
      mLoginPub.setVisibility(View.GONE);
      mLoginSubs.setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.btn_close) public void close() {
    // The analytics event is sent after the back press has been requested.
    getActivity().onBackPressed();
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Close", null, null);
  }

  @OnClick(R.id.btn_login) public void login() {
    // Clears earlier errors so that only fields still empty on this attempt are flagged.
    mEtUsername.setError(null);
    mEtPassword.setError(null);

    String username = mEtUsername.getText().toString();
    String password = mEtPassword.getText().toString();
    // Example: both fields empty flags both and focuses the username; username "ana" with an empty
    // password flags only the password and focuses it.
    if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
      mEtUsername.setError(getString(R.string.mandatory_field));
      mEtPassword.setError(getString(R.string.mandatory_field));
      mEtUsername.requestFocus();
    } else if (TextUtils.isEmpty(username)) {
      mEtUsername.setError(getString(R.string.mandatory_field));
      mEtUsername.requestFocus();
    } else if (TextUtils.isEmpty(password)) {
      mEtPassword.setError(getString(R.string.mandatory_field));
      mEtPassword.requestFocus();
    } else {
      showLoading();
      pendingCall = ApiRepository.getInstance().loginAndStoreCookie(username, password, new ApiCallback<CommonResponse>() {
        @Override public void onSuccess(ResultWrapper<CommonResponse> result) {
          hideLoading();
          // The checkbox state is read when the response arrives, not when Login was pressed;
          // storing null erases a remembered name.
          if (mCbRemember.isChecked()) {
            SharedPrefs.getInstance()
                .putString("username", mEtUsername.getText().toString());
          } else {
            SharedPrefs.getInstance().putString("username", null);
          }
          // Only the email is remembered: the session cookie keeps the sign-in, and a password
          // stored in plain text could be read from the device.
          SharedPrefs.getInstance().putString("password", null);
          // String.valueOf turns a null value into the text "null" instead of throwing.
          SharedPrefs.getInstance().putString("logged_id", String.valueOf(result.value.logged));
          SharedPrefs.getInstance().putString("app_id", String.valueOf(result.value.app_id));
          // Publisher mode skips the bookmark and profile steps.
          if (FeatureFlags.isPublisher) {
            finishLogin();
          } else {
            loadBookmarks();
          }
        }

        @Override public void onError(String[] errors, Throwable err) {
          hideLoading();
          ErrorHandler.showError(getActivity(), errors, err);
        }
      });
    }
    // Sent on every press, including presses that fail validation and start no request.
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Login", null, null);
  }

  @OnClick(R.id.btn_forgot_password) public void forgotPassword() {
    ForgotPasswordFragment fragment = new ForgotPasswordFragment();
    FragmentManager manager = getFragmentManager();
    FragmentTransaction tx = manager.beginTransaction();
    // The fragment is added on top of the login container rather than replacing it, and the
    // back-stack entry lets Back return to this screen.
    tx.add(R.id.login_container, fragment);
    tx.addToBackStack("forgot");
    tx.commit();
  }

  @OnClick(R.id.tv_remember) public void rememberForm() {
    // Lets a tap on the label toggle the checkbox as if the box itself had been tapped.
    mCbRemember.performClick();
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Remember", null, null);
  }

  @OnClick({R.id.btn_google, R.id.img_login_google}) public void loginGoogle() {
    // Clearing the default account makes the account picker appear again instead of silently
    // reusing the last account.
    googleApiClient.clearDefaultAccountAndReconnect();
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    startActivityForResult(signInIntent, 9001);
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Google login", null, null);
  }

  @OnClick({R.id.btn_login_phone, R.id.img_login_phone}) public void loginSms() {
    // Account Kit is initialized at its first use: its init provider would check the network
    // permission before the host has granted it.
    AccountKit.initialize(getActivity().getApplicationContext());
    final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
    // The CODE response type makes the result carry an authorization code, which onActivityResult
    // then sends to the server in place of a password.
    AccountKitConfiguration.AccountKitConfigurationBuilder builder =
        new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
            AccountKitActivity.ResponseType.CODE);
    builder.setDefaultCountryCode("ID");
    builder.setTheme(R.style.LoginThemeGreen);
    final AccountKitConfiguration configuration = builder.build();
    intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
    startActivityForResult(intent, accountKitRequestCode);
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Account kit login", null, null);
  }

  @OnClick({R.id.btn_facebook, R.id.img_login_fb}) public void loginFacebook() {
    // The result comes back through onActivityResult, then callbackManager, then facebookCallback.
    LoginManager.getInstance()
        .logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    BillionsApplication.getInstance()
        .sendEvent(AnalyticsEvents.LOGIN_SCREEN, "Press button Facebook login", null, null);
  }

  private void loadBookmarks() {
    // A new set on each call, so ids from an earlier load are discarded.
    bookmarkIds = new HashSet();
    ApiCallback callback = new ApiCallback<JsonObject>() {
      @Override public void onSuccess(ResultWrapper<JsonObject> result) {
        // Expects a JSON object whose "result" field is an array of BookmarkReaction; only each
        // story_id is kept, and duplicate ids collapse in the set.
        JsonArray resultArray = result.value.get("result").getAsJsonArray();
        Gson gson = new Gson();
        Set<BookmarkReaction> bookmarkReactions = gson.fromJson(resultArray,
            new TypeToken<HashSet<BookmarkReaction>>() {
            }.getType());
        bookmarkIds.clear();
        for (BookmarkReaction reactions : bookmarkReactions) {
          bookmarkIds.add(reactions.story_id);
        }
        saveBookmarks(bookmarkIds);
        // The profile is loaded only after the bookmarks have been parsed and saved.
        loadProfile();
      }
    };
    if (FeatureFlags.isPublisher) {
      ApiRepository.getInstance().listSaves(userId, deviceId, callback);
    } else {
      BillionsApi.getInstance().listSaves(userId, deviceId, callback);
    }
  }

  /**
   * Sends a provider token ("google" or "fb") to the server; success follows the same storing and
   * branching as the password login.
   */
  private void loginWithToken(String token, String provider) {
    showLoading();
    ApiCallback<CommonResponse> callback = new ApiCallback<CommonResponse>() {
      @Override public void onSuccess(ResultWrapper<CommonResponse> result) {
        hideLoading();
        CommonUtils.showToast(getActivity(), R.string.auth_succes);
        SharedPrefs.getInstance().putString("logged_id", String.valueOf(result.value.logged));
        SharedPrefs.getInstance().putString("app_id", result.value.app_id);
        if (FeatureFlags.isPublisher) {
          finishLogin();
        } else {
          loadBookmarks();
        }
      }

      @Override public void onError(String[] errors, Throwable err) {
        hideLoading();
        ErrorHandler.showError(getActivity(), errors, err);
      }
    };
    // Publisher mode refreshes the cookie with the token; subscriber mode registers under the
    // current app id.
    if (FeatureFlags.isPublisher) {
      pendingCall = ApiRepository.getInstance().refreshCookie(token, provider, callback);
    } else {
      pendingCall = BillionsApi.getInstance()
          .register(AppInfo.getId(), token, provider, callback);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 9001) {
      /* Google login */
      try {
        // A null intent, result or account throws NullPointerException, which the catch turns into
        // the same error toast as a failed sign-in.
        GoogleSignInResult signInResult =
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (signInResult.isSuccess()) {
          GoogleSignInAccount acct = signInResult.getSignInAccount();
          Account googleAccount = acct.getAccount();
          loginWithGoogleAccount(googleAccount);
        } else {
          CommonUtils.showToast(getActivity(), R.string.google_login_error);
        }
      } catch (NullPointerException err) {
        CommonUtils.showToast(getActivity(), R.string.google_login_error);
      }
    } else if (requestCode == accountKitRequestCode) {
      AccountKitLoginResult loginResult =
          data.getParcelableExtra("account_kit_log_in_result");
      // An error shows its message, and a cancelled flow does nothing; only a completed flow sends
      // its authorization code to the server.
      if (loginResult.getError() != null) {
        final String toastMessage = loginResult.getError().getErrorType().getMessage();
        CommonUtils.showToast(getActivity(), toastMessage);
      } else if (!loginResult.wasCancelled()) {
        final String authCode = loginResult.getAuthorizationCode();
        ApiCallback callback = new ApiCallback<CommonResponse>() {
          @Override public void onSuccess(ResultWrapper<CommonResponse> result) {
            hideLoading();
            SharedPrefs.getInstance()
                .putString("logged_id", String.valueOf(result.value.logged));
            SharedPrefs.getInstance()
                .putString("app_id", String.valueOf(result.value.app_id));
            if (FeatureFlags.isPublisher) {
              finishLogin();
            } else {
              loadBookmarks();
            }
          }

          @Override public void onError(String[] errors, Throwable err) {
            hideLoading();
            ErrorHandler.showError(getActivity(), errors, err);
          }
        };
        // Shown before the request starts; both callback paths hide it.
        showLoading();
        if (FeatureFlags.isPublisher) {
          pendingCall = ApiRepository.getInstance()
              .loginAndStoreCookie("+0 0", authCode, callback);
        } else {
          pendingCall = BillionsApi.getInstance()
              .login(FeatureFlags.DEFAULT_APP_ID, "+0 0", authCode, callback);
        }
      }
    } else {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void loginWithGoogleAccount(final Account account) {
    showLoading();
    new AsyncTask() {
      // GoogleAuthUtil.getToken blocks, so it runs on the background thread; onPostExecute then
      // continues on the main thread.
      @Override protected Object doInBackground(Object[] params) {
        return fetchToken((Void[]) params);
      }

      @Override protected void onPostExecute(Object token) {
        onTokenReceived((String) token);
      }

      protected String fetchToken(Void... params) {
        try {
          // Either an IOException or a GoogleAuthException ends in a null token.
          return GoogleAuthUtil.getToken(getActivity(), account, "oauth2:profile email");
        } catch (IOException e) {
          e.printStackTrace();
        } catch (GoogleAuthException e) {
          e.printStackTrace();
        }
        return null;
      }

      protected void onTokenReceived(String token) {
        hideLoading();
        // A null token shows a toast and finishes the host activity, ending the login screen.
        if (token != null) {
          loginWithToken(token, "google");
        } else {
          CommonUtils.showToast(getActivity(), R.string.google_access_token_failed);
          getActivity().finish();
        }
      }
    }.execute(new Void[0]);
  }

  private void showLoading() {
    // Does nothing once the activity is destroyed; otherwise any open dialog is dismissed first,
    // so at most one loading dialog is shown.
    if (!getActivity().isDestroyed()) {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
      loadingDialog = LoadingDialog.openWithMessage(getActivity(), getString(R.string.loading), false);
    }
  }

  public void hideLoading() {
    // The reference is kept after dismissing, and the next showLoading dismisses it again before
    // opening a new one.
    if (!getActivity().isDestroyed() && loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  private com.facebook.FacebookCallback<LoginResult> facebookCallback =
      new com.facebook.FacebookCallback<LoginResult>() {
        @Override public void onSuccess(LoginResult loginResult) {
          onFacebookLogin(loginResult);
        }

        public void onFacebookLogin(LoginResult loginResult) {
          // The Facebook access token string is sent with the provider name "fb".
          loginWithToken(loginResult.getAccessToken().getToken(), "fb");
        }

        @Override public void onCancel() {
          CommonUtils.showToast(getActivity(), R.string.fb_login_cancel);
        }

        @Override public void onError(FacebookException error) {
          CommonUtils.showToast(getActivity(), R.string.fb_login_error);
        }
      };

  /**
   * To listen for error when connection to google failed
   */
  private GoogleApiClient.OnConnectionFailedListener googleConnectionListener =
      new GoogleApiClient.OnConnectionFailedListener() {
        @Override public void onConnectionFailed(ConnectionResult result) {
          CommonUtils.showToast(getActivity(), R.string.google_service_error);
        }
      };

  private void loadProfile() {
    showLoading();
    pendingCall = BillionsApi.getInstance()
        .getCurrentSubscriber(AppInfo.getId(), new ApiCallback<SubscriberResponse>() {
          @Override public void onSuccess(ResultWrapper<SubscriberResponse> result) {
            hideLoading();
            Subscriber profile = result.value.profile;
            // The profile is stored and the flow continues only when it has a created_at value;
            // otherwise neither the dialog nor finishLogin runs.
            if (profile != null && profile.created_at != null) {
              SharedPrefs.getInstance().putObject(profile, Subscriber.class);
              // only check for missing email or phone
              if (TextUtils.isEmpty(profile.emails) || profile.phone0 == null && profile.phone1 == null) {
                showContactDialog(profile);
              } else {
                finishLogin();
              }
            }
          }

          // A failed profile fetch still completes the login.
          @Override public void onError(String[] errors, Throwable err) {
            hideLoading();
            finishLogin();
          }
        });
  }

  private void showContactDialog(final Subscriber subscriber) {
    int type = RecoveryDialog.TYPE_EMAIL;
    // Asks for a phone when phone0 is empty and otherwise for an email. Example: emails empty and
    // phone0 "0812" asks for an email; if both are empty, the phone is asked for and the missing
    // email is not requested.
    type = TextUtils.isEmpty(subscriber.phone0) ? RecoveryDialog.TYPE_PHONE : type;
    Bundle args = new Bundle();
    args.putInt(RecoveryDialog.ARG_TYPE, type);
    RecoveryDialog dialog = new RecoveryDialog();
    dialog.setArguments(args);
    dialog.setListener(new RecoveryDialog.RecoveryCallback() {
      @Override public void onSubmitted(String value, int type) {
        saveContactField(value, type, subscriber);
      }

      @Override public void onCancelled() {
        finishLogin();
      }
    });
    // Every outcome ends in finishLogin: a submitted value goes through saveContactField first,
    // and a cancel finishes directly.
    dialog.show(getFragmentManager(), null);
  }

  private void saveContactField(final String value, final int type, final Subscriber subscriber) {
    showLoading();
    // The update sends the subscriber id, the action "save" and exactly one of "emails" or
    // "phone0".
    Map<String, Object> params = new HashMap<>();
    params.put("id", subscriber.id);
    params.put("a", "save");
    if (type == RecoveryDialog.TYPE_EMAIL) {
      params.put("emails", value);
    } else {
      params.put("phone0", value);
    }
    pendingCall = BillionsApi.getInstance()
        .updateSubscriber(AppInfo.getId(), params, new ApiCallback<SubscriberResponse>() {
          @Override public void onSuccess(ResultWrapper<SubscriberResponse> result) {
            hideLoading();
            // The local copy is changed only after the server accepts the update, then stored
            // again.
            if (type == RecoveryDialog.TYPE_EMAIL) {
              subscriber.emails = value;
            } else {
              subscriber.phone0 = value;
            }
            SharedPrefs.getInstance().putObject(subscriber, Subscriber.class);
            finishLogin();
          }

          // On error the login still completes, and the entered value is not stored locally.
          @Override public void onError(String[] errors, Throwable err) {
            hideLoading();
            finishLogin();
          }
        });
  }

  void finishLogin() {
    Intent data = new Intent();
    // The caller receives RESULT_OK with an empty intent; the remaining steps run after finish()
    // has been requested.
    getActivity().setResult(Activity.RESULT_OK, data);
    getActivity().finish();
    // In subscriber mode the profile screen opens only once, because the "complete_profile" flag
    // is set right after the first launch.
    if (!FeatureFlags.isPublisher && !SharedPrefs.getInstance()
        .getBoolean("complete_profile", false)) {
      startActivity(new Intent(getActivity(), ProfileActivity.class));
      SharedPrefs.getInstance()
          .putBoolean("complete_profile", true);
    }
    // A local broadcast, so only receivers registered in this app's process are told that the
    // login finished.
    Intent intent = new Intent("NOTIFY_LOGIN");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  private void saveBookmarks(Set<String> ids) {
    // A fresh copy goes to the editor, so later changes to bookmarkIds do not alter the set being
    // saved.
    Set<String> saveIds = new HashSet<>();
    SharedPreferences.Editor editor = preferences.edit();
    saveIds.addAll(ids);
    editor.putStringSet("bookmarks", saveIds);
    editor.apply();
  }

  @Override public void onDestroy() {
    // Cancels only the call referenced last, so its callback does not run against a destroyed
    // fragment.
    if (pendingCall != null) {
      pendingCall.cancel();
    }
    super.onDestroy();
  }
}
