// Stand-in for the EZVIZ SDK's view-rotation helper (com.videogo.util.RotateViewUtil).
package com.videogo.util;

/**
 * Stand-in for the EZVIZ SDK's view-rotation helper (com.videogo.util.RotateViewUtil). The app only
 * creates it; it holds nothing.
 */
public class RotateViewUtil {

    public RotateViewUtil() {
    }
}
