/*
 * An Application subclass that sets up shared services when the process starts. It enables
 * multidex, stores itself for getInstance, and initializes Facebook app events, Firebase,
 * Crashlytics, SharedPrefs and billing. It also creates a random user-agent id once and prepares a
 * Google Analytics tracker. Its analytics helpers send hits only when AppInfo has an id.
 * getVideoProxy lazily builds a single video caching proxy held on the application.
 */
package com.elveria.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.util.SharedPrefs;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.UUID;

public class BillionsApplication extends Application {

    private HttpProxyCacheServer proxyCache;

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes from secondary dex files can
        // be loaded by any later code.
        MultiDex.install(this);
    }
	private static BillionsApplication instance;
    @Override public void onCreate() {
        super.onCreate();

        // Set first, so getInstance returns this object to everything started below.
        instance = this;

        AppEventsLogger.activateApp(this);

        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
            .setDatabaseUrl("https://YOUR_PROJECT_ID.firebaseio.com")
            .setApiKey(getString(R.string.google_api_key))
            .setGcmSenderId("YOUR_GCM_SENDER_ID")
            .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
            .setStorageBucket("YOUR_PROJECT_ID.appspot.com")
            .setProjectId("YOUR_PROJECT_ID")
            .build());

		Fabric.with(this, new Crashlytics());

        // SharedPrefs has to be initialized before the user-agent read below and before any other
        // SharedPrefs.getInstance call.
        SharedPrefs.init(this);

        BillingManager.init(this);

        // generate user agent, only once
        String ua_str = SharedPrefs.getInstance().getString("PREF_USER_AGENT", (String) null);
        // A UUID without its dashes, 32 hex characters, is stored only when none exists, so later
        // launches keep the same value.
        if(TextUtils.isEmpty(ua_str)) {
            String u_a = UUID.randomUUID().toString().replaceAll("-", "");
            SharedPrefs.getInstance().putString("PREF_USER_AGENT", u_a);
        }
		// analytics has to be set before getDefaultTracker runs, because creating the tracker
		// calls it.
		analytics = GoogleAnalytics.getInstance(this);
		getDefaultTracker();
	}

    public void clearImageCache() {
        StoryMakerUtil.clearStoryMakerDir(getApplicationContext());
    }

	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	public static synchronized BillionsApplication getInstance(){ return instance; }
	/**
	 * The tracker is created on first use and reused afterward. synchronized keeps two threads
	 * from creating two trackers.
	 */
	public synchronized Tracker getDefaultTracker(){
		if(tracker == null){
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
		return tracker;
	}
	public void sendScreenView(String screenName) {
        // With no AppInfo id the screen view is dropped entirely, not queued.
        if(AppInfo.getId() == null) return;
		Tracker t = getDefaultTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
        // Queued hits are pushed right away after a screen view. sendEvent does not do this, so
        // events wait for normal dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}
	public void sendEvent(String category, String action, String label, Long value) {
        if(AppInfo.getId() == null) return;
		Tracker t = getDefaultTracker();
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		// Label and value are optional. A null leaves that field out of the hit.
		if (label != null) builder.setLabel(label);
		if (value != null) builder.setValue(value);

        t.send(builder.build());
    }


    public static HttpProxyCacheServer getVideoProxy(Context context) {
        HttpProxyCacheServer proxy;
        BillionsApplication app = (BillionsApplication) context.getApplicationContext();
        // The first call creates files/media and a proxy capped at 10 cached files. Later calls
        // return the same proxy from the application instance.
        if (app.proxyCache == null) {
            String path = context.getFilesDir().getPath() + File.separator + "media";
            File dir = new File(path);
            if(!dir.exists()) dir.mkdir();

            proxy = new HttpProxyCacheServer.Builder(context)
                .cacheDirectory(dir)
                .maxCacheFilesCount(10) // 10 files
                .build();
            app.proxyCache = proxy;
        } else {
            proxy = app.proxyCache;
        }
        return proxy;
    }
}
