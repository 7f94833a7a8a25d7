package io.fabric.sdk.android;

/** Stand-in for Fabric 1.x's Kit: the base of a Fabric kit such as Crashlytics. */
public abstract class Kit<Result> {
}
