/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), with the members the app calls. Sharing goes
 * through the QQ client; when it is not installed, as here, the listener gets an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** The QQ client's package. */
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int ERROR_NO_CLIENT = -6;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** The answer comes later on the main thread, as the client's would. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onError(new UiError(ERROR_NO_CLIENT, "QQ未安装", QQ_PACKAGE));
				}
			});
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params)
				.putExtra("appId", appId));
	}
}
