// Stand-in for the EZVIZ SDK's camera record (com.videogo.openapi.bean.EZCameraInfo).
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants;

/**
 * Stand-in for the EZVIZ SDK's camera record (com.videogo.openapi.bean.EZCameraInfo): one camera
 * (channel) of a device, sent between screens as a Parcelable.
 */
public class EZCameraInfo implements Parcelable {
    private String deviceSerial;
    private int cameraNo;
    private String cameraName;
    private EZConstants.EZVideoLevel videoLevel;
    private int isShared;

    public EZCameraInfo(String deviceSerial, int cameraNo, String cameraName) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.cameraName = cameraName;
        // Every camera in this stub gets VIDEO_LEVEL_HD, the only level its EZConstants defines,
        // whereas cameras in the real EZVIZ SDK carry the picture quality their device reports.
        this.videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    }

    protected EZCameraInfo(Parcel in) {
        deviceSerial = in.readString();
        cameraNo = in.readInt();
        cameraName = in.readString();
        videoLevel = EZConstants.EZVideoLevel.valueOf(in.readString());
        isShared = in.readInt();
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in);
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        return videoLevel;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
        dest.writeString(cameraName);
        dest.writeString(videoLevel.name());
        dest.writeInt(isShared);
    }
}
