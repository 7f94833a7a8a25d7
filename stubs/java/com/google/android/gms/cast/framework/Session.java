package com.google.android.gms.cast.framework;

/** Stand-in for the Cast framework's Session: the base of a session with a receiver device. */
public abstract class Session {

    Session() {
    }
}
