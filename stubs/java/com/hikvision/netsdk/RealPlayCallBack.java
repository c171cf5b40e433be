// Stand-in for the Hikvision HCNetSDK's live data callback (com.hikvision.netsdk.RealPlayCallBack).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's live data callback (com.hikvision.netsdk.RealPlayCallBack).
 */
public interface RealPlayCallBack {
    void fRealDataCallBack(int realHandle, int dataType, byte[] data, int dataSize);
}
