// Stand-in for the Hikvision HCNetSDK's device record filled in at login (com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's device record filled in at login
 * (com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30): how many channels the device has and the first one.
 */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum;
    public byte byStartChan;
}
