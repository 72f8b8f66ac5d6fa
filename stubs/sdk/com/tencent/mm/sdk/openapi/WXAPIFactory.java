/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), with the members the app calls.
 * It talks to the WeChat client when that is installed; here it is not, so the API says so and
 * sends nothing. An answer screen's intent is read through handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	/** The WeChat client's package. */
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** Intent extras that carry a response to an answer screen. */
	public static final String EXTRA_ERR_CODE = "wx_resp_errcode";
	public static final String EXTRA_ERR_STR = "wx_resp_errstr";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new ClientApi(context.getApplicationContext(), appId);
	}

	private static class ClientApi implements IWXAPI {
		private final Context context;
		private final String appId;
		private boolean registered;

		ClientApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			registered = isWXAppInstalled() && this.appId.equals(appId);
			return registered;
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		public boolean sendReq(BaseReq req) {
			if (!registered) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
					.putExtra("transaction", req.transaction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
