// Stand-in for the EZVIZ SDK's probe result (com.videogo.openapi.bean.EZProbeDeviceInfo).
package com.videogo.openapi.bean;

/**
 * Stand-in for the EZVIZ SDK's probe result (com.videogo.openapi.bean.EZProbeDeviceInfo): a device
 * that is online and not yet added to the account.
 */
public class EZProbeDeviceInfo {
    private final String deviceSerial;

    public EZProbeDeviceInfo(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    @Override
    public String toString() {
        return "EZProbeDeviceInfo{" + deviceSerial + "}";
    }
}
