// Stand-in for the Hikvision HCNetSDK's live-view request (com.hikvision.netsdk.NET_DVR_CLIENTINFO).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's live-view request (com.hikvision.netsdk.NET_DVR_CLIENTINFO):
 * the channel and how to link.
 */
public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
}
