// Stand-in for the EZVIZ SDK's listener types (com.videogo.openapi.EZOpenSDKListener).
package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ SDK's listener types (com.videogo.openapi.EZOpenSDKListener).
 */
public class EZOpenSDKListener {

    /**
     * Told each stage of EZOpenSDK.startConfigWifi, on the SDK's own thread.
     */
    public static abstract class EZStartConfigWifiCallback {
        public abstract void onStartConfigWifiCallback(EZConstants.EZWifiConfigStatus status);
    }
}
