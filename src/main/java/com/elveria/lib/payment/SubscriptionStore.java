/*
 * Keeps a subscription duration in SharedPrefs under "subscr_dur"; subscribed means a positive
 * value, and missing reads as -1.
 */
package com.elveria.lib.payment;

import com.elveria.lib.util.SharedPrefs;

public class SubscriptionStore {

    public static boolean isSubscribed() {
        return SharedPrefs.getInstance().getLong("subscr_dur", -1L) > 0L;
    }

    public static void setSubscriptionDuration(long duration) {
        SharedPrefs.getInstance().putLong("subscr_dur", duration);
    }
}
