// Stand-in for the Hikvision HCNetSDK's playback data callback (com.hikvision.netsdk.PlaybackCallBack).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's playback data callback (com.hikvision.netsdk.PlaybackCallBack);
 * the data is a byte[].
 */
public interface PlaybackCallBack {
    void fPlayDataCallBack(int playHandle, int dataType, Object data);
}
