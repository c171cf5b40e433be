/*
 * Holds an application's display name and version name as plain fields; AppInfoReader fills them
 * and callers read them back through the getters.
 */
package com.brirevan.tdprinter.util;

public class AppInfo {
    private String appName;

    private String versionName;
    public String getAppName() {
        return appName;
    }

    public void setVersionCode(int versionCode) {
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
