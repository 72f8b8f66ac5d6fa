/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
