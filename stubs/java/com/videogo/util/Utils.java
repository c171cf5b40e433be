// Stand-in for the EZVIZ SDK's helpers (com.videogo.util.Utils).
package com.videogo.util;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the EZVIZ SDK's helpers (com.videogo.util.Utils): dp to px, error tips, URL
 * parameters and the player's layout size.
 */
public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The string of resId, followed by the code in brackets when the code is not 0.
     */
    public static String getErrorTip(Context context, int resId, int errorCode) {
        String text = context.getString(resId);
        return errorCode == 0 ? text : text + " (" + errorCode + ")";
    }

    /**
     * The text after key up to the next end (or to the end of url); null when key is absent.
     */
    public static String getUrlValue(String url, String key, String end) {
        if (url == null || key == null) {
            return null;
        }
        int start = url.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int stop = end == null ? -1 : url.indexOf(end, start);
        return stop < 0 ? url.substring(start) : url.substring(start, stop);
    }

    /**
     * Size of the play view for a picture of height/width ratio: in portrait (orientation 1) it
     * spans the screen width (defaultHeight when the ratio is not known yet); in landscape it is
     * the largest box of that ratio inside width x height.
     */
    public static RelativeLayout.LayoutParams getPlayViewLp(float ratio, int orientation, int screenWidth,
                                                            int defaultHeight, int width, int height) {
        if (orientation == 1) {
            int h = ratio > 0 ? (int) (screenWidth * ratio) : defaultHeight;
            return new RelativeLayout.LayoutParams(screenWidth, h);
        }
        if (ratio <= 0) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        int w = width;
        int h = (int) (width * ratio);
        if (h > height) {
            h = height;
            w = (int) (height / ratio);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }
}
