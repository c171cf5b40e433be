/*
 * Lazily creates one shared exception listener that HcSdkHelper registers with the SDK; later
 * getInstance calls return that same object.
 */
package app.hcnet;

import com.hikvision.netsdk.ExceptionCallBack;

public class HcExceptionCallback implements ExceptionCallBack {
    static HcExceptionCallback instance;
    public static HcExceptionCallback getInstance(){
        if(instance==null){
            instance=new HcExceptionCallback();
            return instance;
        }
        return instance;
    }
    @Override
    public void fExceptionCallBack(int i, int i1, int i2) {

    }
}
