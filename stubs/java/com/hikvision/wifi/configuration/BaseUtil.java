// Stand-in for the Hikvision Wi-Fi configuration helper (com.hikvision.wifi.configuration.BaseUtil).
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the Hikvision Wi-Fi configuration helper (com.hikvision.wifi.configuration.BaseUtil):
 * the name of the Wi-Fi the phone is on, "" when none.
 */
public class BaseUtil {

    public static String getWifiSSID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("0x")) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
