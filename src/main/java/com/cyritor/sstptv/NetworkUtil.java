package com.cyritor.sstptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "none" when no network is connected, else the kind of the active network ("wifi",
     * "mobile", "ethernet", ...).
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "none";
        return info.getTypeName().toLowerCase();
    }
}
