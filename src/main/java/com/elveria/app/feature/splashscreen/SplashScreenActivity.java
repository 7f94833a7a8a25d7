/*
 * Shows the splash screen and drives app startup. On creation it binds its views, keeps the push
 * target id, asks the presenter to clear cached media and check the security provider, and
 * requests a billing sync. The provider result leads to one of three outcomes: an
 * unsupported-device snackbar, a login redirect for publisher builds without stored cookies, or an
 * app info load. The presenter then reports app info to display, an error to show, or openStory.
 * openStory launches the story screen after one second, plus any chat or comment screen named by
 * the intent's push type. The presenter is attached in onResume and detached in onPause.
 */
package com.elveria.app.feature.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.chat.ChatActivity;
import com.elveria.app.chat.private_chat.PrivateChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.feature.story.SingleStoryActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.IntentExtras;
import com.elveria.lib.misc.MiscService;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.SharedPrefs;

import java.io.File;
import java.util.Set;

public class SplashScreenActivity extends Activity implements SplashContract.SplashView {

    /**
     * The three view fields are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.tv_label)
    TextView mTvLabel;

    @BindView(R.id.iv_splash_image)
    ImageView mIVSplashImage;

    @BindView(R.id.tv_icon)
    ImageView mIVIconSplash;

    /**
     * Created in onCreate, so onResume and onPause can use it without a null check.
     */
    SplashContract.SplashPresenter presenter;
    /**
     * Value of the launching intent's "id" extra, or null when that extra is absent. It is handed
     * to the story screen as the push id.
     */
    String targetId;

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SPLASH_SCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        presenter = new SplashScreenPresenter(this);
        // Turns on ButterKnife debug logging before the views are bound.
        ButterKnife.setDebug(true);
        ButterKnife.bind(this);

        // Read before the presenter starts work, so the id is already set when openStory runs.
        readIntentId();
        presenter.clearCache();
        // Continues startup through onProviderChecked. On API 21 and later that callback arrives
        // synchronously inside this call, while onCreate is still running.
        presenter.installSecurityProvider();
        MiscService.requestBillingSync(this);
    }

    /**
     * Returns true only for publisher builds whose preferences have no "PREF_COOKIE" set. A stored
     * but empty set counts as logged in. Non-publisher builds always return false. When it returns
     * true, LoginActivity opens one second later.
     */
    private boolean openLoginIfNeeded() {
        boolean redirect = false;
        if (FeatureFlags.isPublisher) {
            SharedPreferences prefs = SharedPrefs.getPreferences();
            Set<String> cookies = prefs.getStringSet("PREF_COOKIE", null);
            redirect = (cookies == null);
        }
        if (redirect) {
            // The Handler is created on the main thread, so the login launch also runs there after
            // 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Trigger the authentication procedure...
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    // The outcome comes back to onActivityResult under this same request code.
                    startActivityForResult(i, LoginActivity.requestCode);

                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }, 1000);
        }
        return redirect;
    }

    private void readIntentId() {
        targetId = getIntent().getStringExtra("id");
    }


    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LoginActivity has finished -- restart on success, otherwise close.
        if (requestCode == LoginActivity.requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Relaunches the splash screen so the whole startup chain runs again with the
                    // new login state, then finishes this instance.
                    Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    break;

                // Every other result, including a cancelled login, closes the splash screen.
                default:
                    finish();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setState(boolean loading, boolean error) {
        // do nothing
    }

    @Override
    public void showAppInfo(AppInfo appInfo) {
        // A loading image is fetched only when app info exists, has a loading source and has a
        // positive loading_time. The time is passed as text, so 5 becomes "5". A null appInfo
        // skips straight to the launcher icon.
        if (appInfo != null && appInfo.loading != null && appInfo.loading_time > 0) {
            ErrorHandler.loadLoadingImage(this, appInfo.loading, appInfo.loading_time + "", new ImageUtils.OnImageSavedListener() {
                @Override
                public void onSaved(String path) {
                    File imgFile = new File(path);
                    // The image is shown, and the launcher icon hidden, only when the saved file
                    // exists on disk. Otherwise the splash stays as it is.
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        mIVSplashImage.setImageBitmap(myBitmap);
                        mIVIconSplash.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // Runs on every call, whichever branch above was taken.
        mIVIconSplash.setImageResource(R.mipmap.ic_launcher);
    }

    @Override
    public void onProviderChecked(boolean supported) {
        if (supported) {
            // When a login redirect is scheduled, app info is not loaded here. The relaunch after
            // a successful login repeats this check.
            if (!openLoginIfNeeded()) {
                this.presenter.loadAppInfo();
            }
        } else {
            // The snackbar stays until the user presses Close App, which finishes the activity.
            // Startup goes no further on this path.
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    "Your device doesn't support for this app.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Close App", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    SplashScreenActivity.this.finish();
                }
            });
            snackbar.setActionTextColor(Color.GREEN);
            snackbar.show();
        }
    }

    @Override
    public void showError(String[] showOptions, Throwable error) {
        // The error type decides between a dialog and a snackbar with a Reload action.
        String errorType = ErrorHandler.getErrorType(showOptions, error);
        if (errorType.equalsIgnoreCase(ErrorHandler.ERROR_TYPE_DIALOG)) {
            ErrorHandler.showError(this, showOptions, error);
        } else {
            String errorMsg = ErrorHandler.getErrorMessage(this, showOptions, error);
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Reload", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    // Reload runs the full app info load again: cached info is shown first, then
                    // fetched from the network.
                    SplashScreenActivity.this.presenter.loadAppInfo();
                    BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SPLASH_SCREEN, "Press button Refresh", null, null);
                }
            });
            snackbar.setActionTextColor(Color.GREEN);
            snackbar.show();
        }
    }

    @Override
    public void openStory() {
        // Waits one second on the main thread before leaving the splash screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Bundle extras = getIntent().getExtras();
                Intent i = new Intent(SplashScreenActivity.this, StoryActivity.class);
                i.putExtra(IntentExtras.pushId, targetId);
                if (extras != null) {
                    // The original extras are added after the push id, so a push id key already in
                    // the extras replaces targetId.
                    i.putExtras(extras);
                }

                SplashScreenActivity.this.startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Started after the story screen, so any chat or comment screen opens on top of
                // it. finish then removes the splash from the back stack.
                SplashScreenActivity.this.routeFromPushType(extras);
                finish();
            }
        }, 1000);
    }

    /**
     * Opens a second screen chosen by the intent's "type" extra, compared without regard to case.
     * A missing or empty type, or one not matched below, opens nothing more.
     */
    private void routeFromPushType(Bundle extras) {

        String type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // A non-empty type comes from the intent's extras, so extras is non-null in every branch
        // below.
        if (type.equalsIgnoreCase("public_chat")) {

            if (FeatureFlags.isPublisher) {
                Intent intent = new Intent(this, PublicChatPubActivity.class);
                intent.putExtras(extras);
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, PublicChatSubActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }

        } else if (type.equalsIgnoreCase("private_chat")) {

            if (FeatureFlags.isPublisher) {
                Intent intent = new Intent(this, PrivateChatPubActivity.class);
                intent.putExtras(extras);
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtras(extras);
                intent.putExtra("SET_TO_PRIVATE_TAB", true);
                startActivity(intent);
            }

        } else if (type.equalsIgnoreCase("comment")) {

            Intent intent = new Intent(this, SingleStoryActivity.class);
            intent.putExtras(extras);
            intent.putExtra("comment", true);
            startActivity(intent);
        }
    }
}
