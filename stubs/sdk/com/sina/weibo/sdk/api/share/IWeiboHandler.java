/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
