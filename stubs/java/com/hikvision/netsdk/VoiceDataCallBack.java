// Stand-in for the Hikvision HCNetSDK's voice talk callback (com.hikvision.netsdk.VoiceDataCallBack).
package com.hikvision.netsdk;

/**
 * Stand-in for the Hikvision HCNetSDK's voice talk callback (com.hikvision.netsdk.VoiceDataCallBack).
 */
public interface VoiceDataCallBack {
    void fVoiceDataCallBack(int voiceHandle, int dataType, byte[] data, int dataSize, int audioFlag, Object user);
}
