/*
 * Routes incoming broadcasts by their action. Connectivity changes and the device-added action are
 * matched but lead to nothing beyond reading the device id. The OAuth-success action is logged and
 * relayed as a new BIND_CAM broadcast through the receiving context.
 */
package com.brirevan.tdprinter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        } else if (action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")) {
            String deviceId = intent.getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        } else if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")){
            Log.i("EzvizBroadcastReceiver","onReceive: OAUTH_SUCCESS_ACTION");
            Intent i = new Intent();
            // The relayed intent carries only an action and no extras, so BIND_CAM receivers get
            // no device id or token from here.
            i.setAction("com.teprinter.cam.BIND_CAM");
            context.sendBroadcast(i);
        }
    }
}
