// Stand-in for the Hikvision HCNetSDK's exception callback (com.hikvision.netsdk.ExceptionCallBack).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's exception callback (com.hikvision.netsdk.ExceptionCallBack).
 */
public interface ExceptionCallBack {
    void fExceptionCallBack(int type, int userId, int handle);
}
