// Stand-in for the EZVIZ SDK's network check (com.videogo.util.ConnectionDetector).
package com.videogo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the EZVIZ SDK's network check (com.videogo.util.ConnectionDetector): reads the
 * active network from ConnectivityManager.
 */
public class ConnectionDetector {
    public static final int NONE = 0;
    public static final int OTHER = 1;
    public static final int MOBILE = 2;
    public static final int WIFI = 3;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NONE without a connected network, else WIFI, MOBILE or OTHER.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
