package com.elveria.app.util;

/**
 * The switches the app's code reads. One code base serves two sides: the publisher (admin) side and
 * the subscriber side. The side is chosen when the program starts, from the JVM system property
 * "billions.side" ("publisher" or "subscriber", default subscriber). The fields are not final so
 * tests can flip them.
 */
public class FeatureFlags {

    /** True on the publisher (admin) side, false on the subscriber side. */
    public static boolean isPublisher = "publisher".equalsIgnoreCase(System.getProperty("billions.side", "subscriber"));

    /** The app the subscriber side reads; the backend stand-in seeds this app. */
    public static String DEFAULT_APP_ID = "1";

    /** Prefix of the push topics this app subscribes to ("<prefix>_notif"). */
    public static String topicPrefix = DEFAULT_APP_ID;

    /** Keeps the contact links editor open when links are already saved, so they can be edited. */
    public static boolean alwaysShowMeta = true;
}
