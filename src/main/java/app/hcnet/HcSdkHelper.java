/*
 * Initializes the Sadp and HCNetSDK singletons and provides shared conversions: it maps SDK error
 * codes into the app's range and turns timestamp strings into NET_DVR_TIME fields.
 * HcNetStreamClient gets its SDK through getInstance.
 */
package app.hcnet;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.sadp.Sadp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HcSdkHelper {
    final SimpleDateFormat timeFormat=new SimpleDateFormat("yyyyMMddHHmmss");
    private HcSdkHelper(){}
    static Sadp sadp;
    static HCNetSDK sdk;
    static HcSdkHelper instance;
    /**
     * Each call runs NET_DVR_Init again, registers the exception callback and the 5000 ms connect
     * timeout, and returns a new helper. It returns null if Sadp or HCNetSDK is unavailable; when
     * only the SDK is missing, Sadp is cleaned up first.
     */
    public static HcSdkHelper getInstance(){
        sadp= Sadp.getInstance();
        if(sadp==null) return null;
        sdk=HCNetSDK.getInstance();
        if(sdk==null){
            sadp.SADP_Clearup();
            sadp=null;
            return null;
        }
        sdk.NET_DVR_Init();
        sdk.NET_DVR_SetExceptionCallBack(HcExceptionCallback.getInstance());
        sdk.NET_DVR_SetConnectTime(5000);
       instance=new HcSdkHelper();
       return instance;
    }
    /**
     * Zero passes through unchanged. Any other code is offset by 50000, so SDK error 7 becomes
     * 50007.
     */
    int toErrorCode(int hcNetCode){
        if(hcNetCode==0)
            return 0;
       return hcNetCode+50000;
    }
    public HCNetSDK getSdk(){
        return sdk;
    }

    /**
     * T and Z are removed first so that an ISO-style stamp collapses to the 14 digits of
     * yyyyMMddHHmmss. The month is shifted by one because Calendar counts months from zero.
     * Returns false on null input or a parse failure.
     */
    boolean parseTime(String s, NET_DVR_TIME dstTime){
        if(s==null||dstTime==null)
            return false;
        s=s.replace("T","").replace("Z","");
        try {
            Date date= timeFormat.parse(s);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            dstTime.dwYear=calendar.get(Calendar.YEAR);
            dstTime.dwMonth=calendar.get(Calendar.MONTH)+1;
            dstTime.dwDay=calendar.get(Calendar.DAY_OF_MONTH);
            dstTime.dwHour=calendar.get(Calendar.HOUR_OF_DAY);
            dstTime.dwMinute=calendar.get(Calendar.MINUTE);
            dstTime.dwSecond=calendar.get(Calendar.SECOND);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
