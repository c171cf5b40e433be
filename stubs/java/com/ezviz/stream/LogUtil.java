// Stand-in for the EZVIZ stream library's log helper (com.ezviz.stream.LogUtil).
package com.ezviz.stream;

import android.util.Log;

/**
 * Stand-in for the EZVIZ stream library's log helper (com.ezviz.stream.LogUtil).
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
