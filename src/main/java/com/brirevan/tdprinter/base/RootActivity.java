/*
 * Activity base that shows centered, long toasts built from string resources. A single Toast per
 * activity is reused, so a new message replaces the visible one rather than stacking. showError
 * can swap the message for a string resource chosen by error code, and both methods do nothing
 * once the activity is finishing.
 */
package com.brirevan.tdprinter.base;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class RootActivity extends Activity {

    private Toast toast = null;
    private boolean toastEnabled = true;

    protected int getErrorResId(int code) {
        // Builds the resource name from the code, e.g. code 12 looks up string error_code_12;
        // getIdentifier returns 0 when no such resource exists.
        return getResources().getIdentifier("error_code_" + code, "string", getPackageName());
    }

    protected void showError(int messageId, int errorCode) {

        if(!toastEnabled){ return; }

        if(isFinishing()) return;

        String toastMsg = getString(messageId);

        // A code of 0 keeps the base message. Otherwise a matching resource replaces it, else the
        // number is appended, e.g. "Failed" with code 12 becomes "Failed (12)".
        if(errorCode != 0) {
            int errorCodeId = getErrorResId(errorCode);

            if(errorCodeId != 0){
                toastMsg = getString(errorCodeId);
            }else{
                toastMsg += " ("+errorCode+")";
            }
        }

        if(null != toastMsg && !toastMsg.equals("")){
            if(toast == null){
                toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }else{
                toast.setText(toastMsg);
            }
            toast.show();
        }
    }

    /**
     * 子类显示Toast
     */
    protected void showToast(int messageId){

        if(!toastEnabled){ return; }

        if(isFinishing()) return;

        String toastMsg = getString(messageId);

        if(null != toastMsg && !toastMsg.equals("")){
            if(toast == null){
                toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }else{
                toast.setText(toastMsg);
            }
            toast.show();
        }
    }

}
