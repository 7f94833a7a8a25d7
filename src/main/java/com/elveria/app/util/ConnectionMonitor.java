/*
 * Sorts the active network into a ConnectionQuality held by one shared instance. refresh
 * overwrites the stored value, and getQuality reads it, calling refresh only when nothing is
 * stored yet.
 */
package com.elveria.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elveria.app.BillionsApplication;

/**
 * The quality of the device's connection, read from the ConnectivityManager's active network: Wi-Fi
 * and Ethernet are EXCELLENT, 4G is GOOD, 3G is MODERATE, 2G is POOR, no connection is UNKNOWN.
 * Screens call refresh when they resume; lists read the last value with getQuality.
 */
public class ConnectionMonitor {

    public enum ConnectionQuality {POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN}

    private static ConnectionMonitor instance;

    private ConnectionQuality quality;

    /**
     * Synchronized so that two threads asking at the same moment get the same instance.
     */
    public static synchronized ConnectionMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectionMonitor();
        }
        return instance;
    }

    /** The quality found by the last refresh (refreshing first when there was none). */
    public ConnectionQuality getQuality() {
        // Only the first call reads the system. Later calls return the stored value, even after
        // the network changes, until refresh runs again.
        if (quality == null) {
            refresh();
        }
        return quality;
    }

    /** Reads the connection state again. */
    public void refresh() {
        ConnectivityManager manager = (ConnectivityManager) BillionsApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as UNKNOWN, the same as a network that is
        // not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            quality = ConnectionQuality.UNKNOWN;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            quality = ConnectionQuality.EXCELLENT;
        } else {
            // Only the listed 2G subtypes and LTE are named. Every other mobile subtype, such as
            // the 3G ones or an unrecognised subtype, falls to MODERATE.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    quality = ConnectionQuality.POOR;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    quality = ConnectionQuality.GOOD;
                    break;
                default:
                    quality = ConnectionQuality.MODERATE;
                    break;
            }
        }
    }
}
