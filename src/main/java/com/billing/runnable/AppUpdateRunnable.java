/*
 * Runs the app-update request for the given version and reports the outcome to the handler as a
 * Message whose what field matches the result status.
 */
package com.billing.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.billing.http.HttpManager;
import com.billing.http.HttpResult;

public class AppUpdateRunnable implements Runnable {

	private Context context = null;
	private Handler mHandler = null;
	private String version = null;

	public AppUpdateRunnable(Context context, Handler handler, String str) {
		this.context = context;
		this.mHandler = handler;
		this.version = str;
	}

	@Override
	public void run() {
		HttpResult result = HttpManager.getInstance().AppUpdate(version);
		Message msg = mHandler.obtainMessage();
		// Only status 0 carries data: the error code string, parsed as an int, goes in arg1 and
		// the result object goes in obj.
		if (result.getStatus() == 0) {
			msg.what = 0;
			msg.arg1 = Integer.parseInt(result.getErrorcode());
			msg.obj = result.getResultObject();
		} else if (result.getStatus() == 1) {
			msg.what = 1;
		} else if (result.getStatus() == 2) {
			msg.what = 2;
		}
		// Any other status still sends a message.
		mHandler.sendMessage(msg);
	}

}
