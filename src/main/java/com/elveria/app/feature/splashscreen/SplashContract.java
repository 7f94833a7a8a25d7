/*
 * Defines the two sides of the splash screen: the view asks its presenter to clear cache, check
 * the security provider and load app info, and the presenter answers through the view callbacks.
 */
package com.elveria.app.feature.splashscreen;

import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.AppInfo;

public interface SplashContract {
  interface SplashPresenter extends MvpPresenter<SplashView> {
     void loadAppInfo();
     void clearCache();
     void installSecurityProvider();
  }

  interface SplashView extends ViewHost {
     void showError(String[] errorMsg, Throwable trace);
     void onProviderChecked(boolean success);
     void showAppInfo(AppInfo appInfo);
     void openStory();
  }
}
