// Stand-in for the Hikvision HCNetSDK's time record (com.hikvision.netsdk.NET_DVR_TIME).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's time record (com.hikvision.netsdk.NET_DVR_TIME); month 1-12.
 */
public class NET_DVR_TIME {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
