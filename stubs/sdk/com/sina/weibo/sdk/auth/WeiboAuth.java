/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {
	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Sign-in needs Weibo's server, which can't be reached here. */
	public void anthorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("无法连接微博授权服务（" + appKey + "）"));
	}
}
