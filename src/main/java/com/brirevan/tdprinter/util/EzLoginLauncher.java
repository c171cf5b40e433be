/*
 * Opens the EZOpenSDK login page and chooses the path by the type of SDK instance held in
 * AppContext. The global SDK first needs a region: its area list is fetched on a background thread
 * and the first area's id is used. The other SDK opens its page directly. A BaseException from the
 * area lookup is reported to the user as a toast on the UI thread.
 */
package com.brirevan.tdprinter.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.util.LogUtil;

import java.util.List;

public class EzLoginLauncher {

    public static void openLoginPage2(final Activity activity) {
        if (EZGlobalSDK.class.isInstance(AppContext.getOpenSDK())) {
            Log.i("loginselect", "haveparams");
            // getAreaList goes over the network, so it runs on a new thread, and this method
            // returns before the login page opens.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 要放在线程去执行
                        List<EZAreaInfo> list = EZGlobalSDK.getInstance()
                                .getAreaList();
                        // A null or empty area list ends the thread silently, with no page and no
                        // message.
                        if (list != null && list.size() > 0) {
                            LogUtil.debugLog("application",
                                    "list count: " + list.size());
                            EZAreaInfo info = list.get(0);
                            EZGlobalSDK.getInstance().openLoginPage(info.getId());
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        // A Toast must be shown from the UI thread, so the message is posted back
                        // through runOnUiThread. The activity stays referenced until then.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.common_net, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            Log.i("loginselect", "noparams");
            // Runs on the caller's thread and passes no region argument.
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * Has the same effect as openLoginPage2, so callers can use either.
     */
    public static void startLogin(Activity activity) {
        openLoginPage2(activity);
    }
}
