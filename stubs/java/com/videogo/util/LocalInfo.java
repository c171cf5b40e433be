// Stand-in for the EZVIZ SDK's local settings (com.videogo.util.LocalInfo).
package com.videogo.util;

/**
 * Stand-in for the EZVIZ SDK's local settings (com.videogo.util.LocalInfo): one instance holding
 * the screen size and navigation-bar height the player screens store, and the platform address.
 */
public class LocalInfo {
    private static LocalInfo instance;

    private int screenWidth;
    private int screenHeight;
    private int navigationBarHeight;

    public static synchronized LocalInfo getInstance() {
        if (instance == null) {
            instance = new LocalInfo();
        }
        return instance;
    }

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public String getServAddr() {
        return "https://open.ezviz.example/";
    }
}
