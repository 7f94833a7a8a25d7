/*
 * Runs the splash startup work for a view: a once-a-day wipe of the app's media folder, a security
 * provider check on devices older than Lollipop, and loading app info. App info is first shown
 * from preferences, then fetched through one of two API clients chosen by the publisher flag. A
 * successful fetch is cached, its story bundles are stored, and device registration is checked. An
 * unregistered device polls for a Firebase token every 500 ms, registers it, saves the returned id
 * and then asks the view to open the story. Each view call is guarded by a null check.
 */
package com.elveria.app.feature.splashscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.elveria.app.feature.splashscreen.SplashContract.SplashPresenter;
import com.elveria.app.feature.splashscreen.SplashContract.SplashView;
import com.elveria.app.mvp.BasePresenter;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.FileUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;

public class SplashScreenPresenter extends BasePresenter<SplashView> implements SplashPresenter {

  /**
   * Counts scheduled registration attempts over the presenter's lifetime; nothing here resets it.
   */
  int retryCount;
  /**
   * The check in registerDeviceWithRetry is retryCount > maxRetries. Attempts are therefore
   * scheduled while the count is 0 to 60, which allows 61 attempts at least 500 ms apart.
   */
  int maxRetries = 60;
  /**
   * Created with the constructing thread's looper. The activity builds the presenter in onCreate,
   * so the retries run on the main thread.
   */
  Handler handler = new Handler();

  public SplashScreenPresenter(SplashView view) {
    this.view = view;
  }

  @Override
  public void clearCache() {
    if (view != null) {
      SharedPreferences prefs = SharedPrefs.getPreferences();
      // Defaults to 0, so the first launch always clears the folder.
      Long last_cleaned_time = prefs.getLong("last_clear_cache", 0l);
      // 24 * 60 * 60 * 1000 is 86,400,000 ms. A folder cleared at time T is cleared again at the
      // first launch on or after T + 86,400,000.
      if (System.currentTimeMillis() >= last_cleaned_time + 24 * 60 * 60 * 1000) {
        SharedPreferences.Editor editor = prefs.edit();
        // The timestamp is saved before the deletion.
        editor.putLong("last_clear_cache", System.currentTimeMillis());
        editor.apply();

        String imageDirPath = view.getContext().getFilesDir().getPath() + File.separator + "media";
        FileUtils.clearDirectory(imageDirPath);
      }
    }
  }

  @Override
  public void installSecurityProvider() {
    if (view != null) {
    // On API 21 and later the device is reported as supported at once. Only older devices wait for
    // the asynchronous provider install.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      ProviderInstaller.installIfNeededAsync(view.getContext(), new ProviderInstaller.ProviderInstallListener() {
        @Override
        public void onProviderInstalled() {
          if (view != null) {view.onProviderChecked(true);}
        }

        @Override
        public void onProviderInstallFailed(int i, Intent intent) {
          if (view != null) {view.onProviderChecked(false);}
        }
      });
      } else {
      view.onProviderChecked(true);
      }
    }
  }

  @Override
  public void loadAppInfo() {
    if (view != null) {
      // Shows the cached copy first, so the splash can show its image before the network answers.
      AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
      view.showAppInfo(appInfo);
    }

    ApiCallback<AppInfoResponse> callback = new ApiCallback<AppInfoResponse>() {
      @Override
      public void onSuccess(ResultWrapper<AppInfoResponse> response) {
        AppInfo appInfo = response.value.result;
        SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
        ErrorHandler.storeStoryBundles(response.value.story_bundle_map);
        if (view != null) {
          view.showAppInfo(appInfo);
        }
        // Registration is checked only after app info loads successfully. A failed load stops at
        // the error display.
        checkDeviceRegistered();
      }
      @Override
      public void onError(String[] showOptions, Throwable error) {
        if (view != null) {
          view.showError(showOptions, error);
        }
      }
    };

    if (FeatureFlags.isPublisher) {
      // Publisher builds send the "app_id" stored in preferences, which is null when none was
      // saved. Other builds always use the fixed default id.
      String app_id = SharedPrefs.getInstance().getString("app_id", null);
      ApiRepository.getInstance().getAppInfo(app_id, callback);

    } else {
      String appId = FeatureFlags.DEFAULT_APP_ID;
      BillionsApi.getInstance().getAppInfo(appId, callback);
    }
  }

  private void checkDeviceRegistered() {
    String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
    // Any stored device id counts as registered, and the story opens without contacting the
    // server.
    boolean deviceRegistered = (deviceId != null);

    if (deviceRegistered) {
      proceedToNext();
    } else {
      registerDeviceWithRetry();
    }
  }

  private void proceedToNext() {
    if (view != null) {
      view.openStory();
    }
  }

  private void registerDeviceWithRetry() {
    // Once the count is above 60, the view gets an error with no options and no cause, and polling
    // stops.
    if (retryCount > maxRetries) {
      if (view != null) {view.showError(null, null);}

    } else {

      retryCount++;
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {

          String fbToken = FirebaseInstanceId.getInstance().getToken();
          boolean fbTokenNA = TextUtils.isEmpty(fbToken);

          // A null or empty token means the token is not ready yet. This schedules another
          // attempt, which adds to the same retry count.
          if (fbTokenNA) {
            registerDeviceWithRetry();

          } else {
            final ApiCallback<CommonResponse> callback = new ApiCallback<CommonResponse>() {
              @Override
              public void onSuccess(ResultWrapper<CommonResponse> response) {
                // Saving the returned id lets later launches skip registration through
                // checkDeviceRegistered.
                SharedPrefs.getInstance().putString("PREF_DEVICE_ID", response.value.id);
                proceedToNext();
              }
              @Override
              public void onError(String[] showOptions, Throwable error) {
                if (view != null) {view.showError(showOptions, error);}
              }
            };

            // register device...
            if (FeatureFlags.isPublisher) {
              ApiRepository.getInstance().registerDevice(AppInfo.getId(), FirebaseInstanceId.getInstance().getToken(), "save", callback);
            } else {
              BillionsApi.getInstance().registerDevice(AppInfo.getId(), FirebaseInstanceId.getInstance().getToken(), "save", callback);
            }
          }
        }
      }, 500);
    }
  }
}
