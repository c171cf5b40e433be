/*
 * Reads the running app's own package entry from PackageManager and copies its version name,
 * version code and label into a new AppInfo, which the caller receives or gets null in its place.
 */
package com.brirevan.tdprinter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoReader {
    /**
     * Get the current application information
     */
    public static AppInfo getAppInfo(Context context) {
        AppInfo applicationInfo = new AppInfo();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks for the basic package entry only. If the lookup throws
            // NameNotFoundException, the catch sets the result to null, so callers must check for
            // null before reading any field.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            applicationInfo.setVersionName(packageInfo.versionName);
            applicationInfo.setVersionCode(packageInfo.versionCode);
            applicationInfo.setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        return applicationInfo;
    }
}
