/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), with the members the app calls. Sharing goes
 * through the Weibo client, which is not installed here; sign-in and the open API need Weibo's
 * servers, which can't be reached, so they answer with a WeiboException.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

	/** The Weibo client's package. */
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	/** Intent extra that carries a response from the client. */
	public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				response.onResponse(resp);
				return true;
			}

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!isWeiboAppInstalled()) {
					return false;
				}
				context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
						.putExtra("appKey", appKey).putExtra("transaction", request.transaction));
				return true;
			}
		};
	}
}
