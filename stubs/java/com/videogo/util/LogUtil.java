// Stand-in for the EZVIZ SDK's log helper (com.videogo.util.LogUtil).
package com.videogo.util;

import android.util.Log;

/**
 * Stand-in for the EZVIZ SDK's log helper (com.videogo.util.LogUtil): writes to android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void infoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void warnLog(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void warnLog(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }
}
