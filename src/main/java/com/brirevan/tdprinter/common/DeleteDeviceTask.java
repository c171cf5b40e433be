/*
 * Deletes one device through the open SDK on a background thread and reports the outcome on the UI
 * thread. doInBackground records why it failed in lastErrorCode, and onPostExecute reads that code
 * after the result arrives. On success the listener gets the device ID. On failure each code leads
 * either to the login screen or to a toast.
 */
package com.brirevan.tdprinter.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.util.ConnectionDetector;

public class DeleteDeviceTask extends AsyncTask<Void, Void, Boolean> {
	private Activity activity;
	private DeleteListener listener;
	private String deviceId;
	/**
	 * Stays 0 on success; holds the SDK error code after a failed delete, or 120006 when no
	 * network was available.
	 */
	private int lastErrorCode = 0;
	
	public DeleteDeviceTask(Activity activity, String deviceId, DeleteListener listener) {
		this.activity = activity;
		this.deviceId = deviceId;
		this.listener = listener;
	}
	
	public interface DeleteListener {
		void onDeleted(String deviceId);
	}

	@Override
	protected Boolean doInBackground(Void... vs) {
		if(!ConnectionDetector.isNetworkAvailable(activity)){
			//没有连接网络
            lastErrorCode = 120006;
            return false;
		}
		try {
			AppContext.getOpenSDK().deleteDevice(deviceId);
			return true;
		} catch (BaseException e) {
			ErrorInfo errorInfo = (ErrorInfo) e.getObject();
			lastErrorCode = errorInfo.errorCode;
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (listener != null) {
				listener.onDeleted(deviceId);
			}
		} else {
			// 110002 and 120004 open the login screen, 120006 is the value set above for a missing
			// network, and any unlisted code shows the generic delete-failure toast.
			switch (lastErrorCode) {
			case 110002:
			case 120004:
				EzLoginLauncher.startLogin(activity);
				break;
			case 120006:
				Toast.makeText(activity, R.string.plug_net_disable_tip, Toast.LENGTH_SHORT).show();
				break;
			case 120010:
                Toast.makeText(activity, R.string.auth_fail_check_notice, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
