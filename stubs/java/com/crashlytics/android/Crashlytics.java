package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics 2.x's Crashlytics kit: a no-op (no crash reports are sent from here). */
public class Crashlytics extends Kit<Void> {

    public Crashlytics() {
    }
}
