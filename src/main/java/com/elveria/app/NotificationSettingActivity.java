/*
 * Shows one switch that turns push notifications on or off and keeps the server, the Firebase
 * topic subscription and the stored preference in step with it. Flipping the switch opens a
 * loading dialog and sends the new setting to the server. Only when the server accepts it does the
 * code subscribe to or unsubscribe from the topic and save the new state. On error the switch is
 * flipped back, with the reverting flag set so that the listener does not send another request.
 */
package com.elveria.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import billions.subs.mager.R;

import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationSettingActivity extends AppCompatActivity {

  Switch notifSwitch;
  String fcmToken;
  String deviceId;
  /**
   * Initial switch state read from preferences; true when nothing has been stored yet.
   */
  boolean notifEnabled;
  LoadingDialog progressDialog;
  /**
   * True only while onError resets the switch, so the listener ignores that programmatic change.
   */
  boolean reverting;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    notifEnabled = SharedPrefs.getInstance().getBoolean("notif_current_state", true);
    deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
    fcmToken = FirebaseInstanceId.getInstance().getToken();
    notifSwitch = (Switch) findViewById(R.id.notifSwitch);
    notifSwitch.setChecked(notifEnabled);
    notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (reverting) {
          return;
        }
        if (isChecked) {
          setSubscribed(true);
        } else {
          setSubscribed(false);
        }
      }
    });
  }

  private void setSubscribed(boolean state) {
    // Each toggle replaces this field, and both callbacks dismiss whichever dialog it holds when
    // they run.
    progressDialog = LoadingDialog.open(this, false);
    if (state) {
      // Enabling sends false as the fourth argument, while disabling sends true.
      BillionsApi.getInstance()
          .saveNotificationSettings(AppInfo.getId(), deviceId, fcmToken, false,
              new ApiCallback<CommonResponse>() {
                @Override public void onSuccess(ResultWrapper<CommonResponse> wrapper) {
                  progressDialog.dismiss();
                  FirebaseMessaging.getInstance().subscribeToTopic(FeatureFlags.topicPrefix + "_notif");
                  // The state is saved only after the server confirms, so on the next launch the
                  // switch reflects the last accepted setting.
                  SharedPrefs.getInstance().putBoolean("notif_current_state", true);
                }

                @Override public void onError(String[] logDetails, Throwable error) {
                  progressDialog.dismiss();
                  // setChecked calls the listener straight away, so the flag has to be set before
                  // it and cleared after it; without it, an error would trigger a request for the
                  // opposite state.
                  reverting = true;
                  notifSwitch.setChecked(false);
                  reverting = false;
                  ErrorHandler.showError(NotificationSettingActivity.this, logDetails, error);
                }
              });
    } else {
      BillionsApi.getInstance()
          .saveNotificationSettings(AppInfo.getId(), deviceId, fcmToken, true,
              new ApiCallback<CommonResponse>() {
                @Override public void onSuccess(ResultWrapper<CommonResponse> wrapper) {
                  progressDialog.dismiss();
                  // Uses the same topic name as the subscribe call, so disabling undoes exactly
                  // what enabling did.
                  FirebaseMessaging.getInstance().unsubscribeFromTopic(FeatureFlags.topicPrefix + "_notif");
                  SharedPrefs.getInstance().putBoolean("notif_current_state", false);
                }

                @Override public void onError(String[] logDetails, Throwable error) {
                  progressDialog.dismiss();
                  reverting = true;
                  // Turns the switch back on because the disable request failed, leaving the
                  // stored state unchanged at true.
                  notifSwitch.setChecked(true);
                  reverting = false;
                  ErrorHandler.showError(NotificationSettingActivity.this, logDetails, error);
                }
              });
    }
  }
}
