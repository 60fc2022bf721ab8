/*
 * Reports the kind of network that is currently active as a short string, or "none" when nothing
 * is connected.
 */
package com.cyritor.sstptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "none" when no network is connected, else the kind of the active network: "wifi",
     * "ethernet" or "mobile".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network; a network that exists but
        // is not connected also counts as "none".
        if (info == null || !info.isConnected())
            return "none";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Any other network type, not just cellular, is reported as "mobile".
            default:
                return "mobile";
        }
    }
}
