/*
 * Holds one discovered device's details, copied from a Sadp SADP_DEVICE_INFO record, and carries
 * them between Android components as a Parcelable. The parcel constructor and writeToParcel must
 * keep the same field order and types, with each boolean stored as one byte.
 */
package app.hcnet;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.sadp.SADP_DEVICE_INFO;

public class SadpDeviceInfo implements Parcelable{
    private  String serialNo;
    private String macAddress;
    private   boolean notActivated;
    private  String ipv4Address;
    private  int port;
    private  String subnetMask;
    private  int httpPort;
    private   int deviceType;
    private  String devDesc;
    private  String softwareVersion;
    private   int deviceAbility;
    private  boolean dhcpEnabled;
    private boolean ezvizCode;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field
     * must change both methods, or values shift into the wrong fields.
     */
    protected SadpDeviceInfo(Parcel in) {
        serialNo = in.readString();
        macAddress = in.readString();
        notActivated = in.readByte() != 0;
        ipv4Address = in.readString();
        port = in.readInt();
        subnetMask = in.readString();
        httpPort = in.readInt();
        deviceType = in.readInt();
        devDesc = in.readString();
        softwareVersion = in.readString();
        deviceAbility = in.readInt();
        dhcpEnabled = in.readByte() != 0;
        ezvizCode = in.readByte()!=0;
    }

    public static final Creator<SadpDeviceInfo> CREATOR = new Creator<SadpDeviceInfo>() {
        @Override
        public SadpDeviceInfo createFromParcel(Parcel in) {
            return new SadpDeviceInfo(in);
        }

        @Override
        public SadpDeviceInfo[] newArray(int size) {
            return new SadpDeviceInfo[size];
        }
    };

    public SadpDeviceInfo(SADP_DEVICE_INFO info){
        // trim removes every leading and trailing character at or below a space, which also strips
        // the zero padding of the fixed-size native arrays.
        serialNo=new String(info.szSerialNO).trim();
        macAddress=new String(info.szMAC).trim();
        // A byActivated of 0 means not activated, while the DHCP and code flags below are true
        // only when exactly 1.
        notActivated=info.byActivated==0;
        ipv4Address=new String(info.szIPv4Address).trim();
        port=info.dwPort;
        subnetMask=new String(info.szIPv4SubnetMask).trim();
        httpPort=info.wHttpPort;
        deviceType=info.dwDeviceType;
        devDesc=new String(info.szDevDesc).trim();
        softwareVersion=new String(info.szDeviceSoftwareVersion).trim();
        deviceAbility=info.byDeviceAbility;
        dhcpEnabled=info.byDhcpEnabled==1;
        ezvizCode=info.byEZVIZCode==1;
        // Devices with the code flag set, or with a serial number starting with CS-, are forced to
        // not-activated whatever byActivated said.
        if(ezvizCode||serialNo.startsWith("CS-")) setNotActivated(true);
    }

    public void setNotActivated(boolean notActivated) {
        this.notActivated = notActivated;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNo);
        dest.writeString(macAddress);
        dest.writeByte((byte) (notActivated ? 1 : 0));
        dest.writeString(ipv4Address);
        dest.writeInt(port);
        dest.writeString(subnetMask);
        dest.writeInt(httpPort);
        dest.writeInt(deviceType);
        dest.writeString(devDesc);
        dest.writeString(softwareVersion);
        dest.writeInt(deviceAbility);
        dest.writeByte((byte) (dhcpEnabled ? 1 : 0));
        dest.writeByte((byte) (ezvizCode ? 1 : 0));
    }
}
