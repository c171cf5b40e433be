// Stand-in for the EZVIZ SDK's constants (com.videogo.openapi.EZConstants).
package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ SDK's constants (com.videogo.openapi.EZConstants): the picture quality of
 * a camera and the stages that Wi-Fi configuration reports.
 */
public class EZConstants {

    public enum EZVideoLevel {
        VIDEO_LEVEL_HD
    }

    public enum EZWifiConfigStatus {
        DEVICE_WIFI_CONNECTING,
        DEVICE_WIFI_CONNECTED,
        DEVICE_PLATFORM_REGISTED
    }
}
