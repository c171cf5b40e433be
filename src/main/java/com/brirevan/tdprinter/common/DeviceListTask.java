/*
 * Loads the device list through the open SDK in the background and hands it to a listener on the
 * UI thread. doInBackground stores any SDK error code in errorCode. onPostExecute first delivers a
 * non-null list, then passes a nonzero code to handleError, which opens the login screen or runs
 * LogoutTask. Both steps stop early once the activity is finishing.
 */
package com.brirevan.tdprinter.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class DeviceListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {
	private Activity activity;
	private DeviceListListener listener;
	private int errorCode = 0;
	
	public DeviceListTask(Activity activity, DeviceListListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public interface DeviceListListener {
		void onDevicesLoaded(List<EZDeviceInfo> list);
	}
	
	@Override
	protected List<EZDeviceInfo> doInBackground(Void... vs) {
		if(activity.isFinishing())
			return null;
		
		List<EZDeviceInfo> list = null;
		
		try {
			// Only one call is made, so only what getDeviceList(0, 20) returns is loaded; on
			// failure list stays null and the listener is not called.
			list = AppContext.getOpenSDK().getDeviceList(0, 20);
		} catch (BaseException e) {
			ErrorInfo errorInfo = (ErrorInfo) e.getObject();
			errorCode = errorInfo.errorCode;
		}
		
		return list;
	}

	protected void handleError(int errorCode) {
		switch (errorCode) {
		case 110002:
		case 110003:
			// 用户登录过期或者在其他地方登录，跳转登录界面
			EzLoginLauncher.startLogin(activity);
			break;
		case 400902:
			// 登出并跳转登录界面
			new LogoutTask(activity).execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPostExecute(List<EZDeviceInfo> result) {
		super.onPostExecute(result);
		if (activity.isFinishing())
			return;
		
		if (result != null) {
            Log.i("摄像头个数", result.size() + "");
            if (listener != null) {
				listener.onDevicesLoaded(result);
			}
		}
		
		if (errorCode != 0) {
			handleError(errorCode);
		}
	}

}
