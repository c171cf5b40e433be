// Stand-in for ShareSDK's Google+ platform (cn.sharesdk.google.GooglePlus).
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's Google+ platform (cn.sharesdk.google.GooglePlus).
 */
public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    @Override
    public String getName() {
        return NAME;
    }
}
