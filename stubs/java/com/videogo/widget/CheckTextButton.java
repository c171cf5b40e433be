// Stand-in for the EZVIZ SDK's player button (com.videogo.widget.CheckTextButton).
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the EZVIZ SDK's player button (com.videogo.widget.CheckTextButton): a text view
 * that the layouts inflate and the player screens give a background and a click listener.
 */
public class CheckTextButton extends TextView {

    public CheckTextButton(Context context) {
        super(context);
    }

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
