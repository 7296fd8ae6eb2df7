package com.briravan.foodcart.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.briravan.foodcart.util.logging.LoggingWithTime;

/**
 * Connectivity probe. Each check records whether the device is online (network_status), whether
 * the active network is a slow 2G one (slow_network_status) and whether it is available at all
 * (reachable), for the no-internet screen to show.
 */
public class NetworkConnection {

    private static final String TAG = "NETWORK_CONNECTION";

    /**
     * These are static and overwritten by each check, so they hold the last result for every
     * screen. Before any check, the device counts as online and reachable.
     */
    public static boolean network_status = true;
    public static boolean slow_network_status = false;
    public static boolean reachable = true;

    public static boolean checkNetworkConnected(Context context) {
        long startTime = LoggingWithTime.startTime();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network reads as offline, unreachable and not
        // slow.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        network_status = info != null && info.isConnected();
        reachable = info != null && info.isAvailable();
        // A true network_status guarantees info is not null here. Only mobile networks with an
        // isSlow subtype count as slow, never Wi-Fi.
        slow_network_status = network_status && info.getType() == ConnectivityManager.TYPE_MOBILE
                && isSlow(info.getSubtype());
        LoggingWithTime.getRunDurnation(TAG, "checkNetworkConnected", startTime);
        return network_status;
    }

    private static boolean isSlow(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                || subtype == TelephonyManager.NETWORK_TYPE_IDEN;
    }
}
