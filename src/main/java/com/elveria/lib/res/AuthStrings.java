/*
 * Collects the string resource ids the sign-in and permission dialogs use, mixing the platform's
 * ok with the library's own strings.
 */
package com.elveria.lib.res;

import com.elveria.lib.R;

/**
 * String resource ids for the sign-in and permission dialogs.
 */
public class AuthStrings {
    public static final int ok = android.R.string.ok;
    public static final int cancel = R.string.cancel;
    public static final int auth_success = R.string.auth_succes;
    public static final int auth_failed = R.string.auth_failed;
}
