/*
 * Picks one camera out of an EZOpenSDK device record by list index, and returns null instead of
 * failing when the device, its camera count or its list gives nothing at that index.
 */
package com.brirevan.tdprinter.util;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

public class CameraInfoUtils {

    /**
     * 根据设备信息获取摄像头
     */
    public static EZCameraInfo getCameraInfo(EZDeviceInfo deviceInfo, int position){
        if (deviceInfo == null){
            return null;
        }
        // The index must be below the list size, so position 2 on a device with two cameras
        // returns null.
        if (deviceInfo.getCameraNum() <= 0
                || deviceInfo.getCameraInfoList() == null
                || (deviceInfo.getCameraInfoList().size() <= position)){
            return null;
        }
        return deviceInfo.getCameraInfoList().get(position);
    }


}
