// Stand-in for the Hikvision HCNetSDK's playback conversion settings (com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's playback conversion settings
 * (com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30); the app only passes it on.
 */
public class NET_DVR_COMPRESSION_INFO_V30 {
}
