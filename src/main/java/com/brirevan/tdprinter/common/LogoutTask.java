/*
 * Logs out of the open SDK on a background thread; once that call returns, onPostExecute opens the
 * login page through EzLoginLauncher.openLoginPage2 on the UI thread.
 */
package com.brirevan.tdprinter.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.util.EzLoginLauncher;

public class LogoutTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	
	public LogoutTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... vs) {
		AppContext.getOpenSDK().logout();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
        EzLoginLauncher.openLoginPage2(activity);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
