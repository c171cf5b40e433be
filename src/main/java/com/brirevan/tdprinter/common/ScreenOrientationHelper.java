package com.brirevan.tdprinter.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.View;

import com.videogo.widget.CheckTextButton;

/**
 * 播放界面横竖屏切换
 * Turns a camera screen between portrait and landscape (full screen). While a stream plays the
 * sensor may turn the screen (enableSensorOrientation); otherwise it stays portrait. The full
 * screen buttons turn it by hand; after a turn by hand the sensor takes over again once the
 * device is held the way the screen shows.
 */
public class ScreenOrientationHelper {

    private final Activity activity;
    private boolean sensorEnabled;
    // The orientation turned to by hand, until the device is held that way.
    private int pinnedOrientation;
    private final OrientationEventListener orientationListener;

    public ScreenOrientationHelper(Activity activity, CheckTextButton fullScreenButton,
                                   CheckTextButton landscapeFullScreenButton) {
        this.activity = activity;
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                boolean upright = degrees < 30 || degrees > 330;
                boolean sideways = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                if ((pinnedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && upright)
                        || (pinnedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && sideways)) {
                    disable();
                    if (sensorEnabled) {
                        ScreenOrientationHelper.this.activity
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
        };
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenOrientationHelper.this.activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    pin(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    pin(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(toggle);
        }
        if (landscapeFullScreenButton != null) {
            landscapeFullScreenButton.setOnClickListener(toggle);
        }
    }

    private void pin(int orientation) {
        pinnedOrientation = orientation;
        activity.setRequestedOrientation(orientation);
        if (sensorEnabled) {
            orientationListener.enable();
        }
    }

    /**
     * The sensor may turn the screen (a stream is playing).
     */
    public void enableSensorOrientation() {
        sensorEnabled = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * The screen stays portrait.
     */
    public void disableSensorOrientation() {
        sensorEnabled = false;
        orientationListener.disable();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back from full screen to portrait.
     */
    public void switchToPortrait() {
        pin(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Stops watching the device when the screen is no longer shown.
     */
    public void onActivityStop() {
        orientationListener.disable();
    }

    // BaseCamActivity and BaseNormalCamActivity name the same four steps in their own words.

    public void lockLandscape() {
        enableSensorOrientation();
    }

    public void lockPortrait() {
        disableSensorOrientation();
    }

    public void unlock() {
        disableSensorOrientation();
    }

    public void restorePortrait() {
        switchToPortrait();
    }

    public void exitFullScreen() {
        switchToPortrait();
    }

    public void release() {
        onActivityStop();
    }

    public void disable() {
        onActivityStop();
    }
}
