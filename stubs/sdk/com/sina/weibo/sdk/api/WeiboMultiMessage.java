/* Stand-in for the Weibo SDK (see api/share/WeiboShareSDK): no Weibo client or server exists here. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public WebpageObject mediaObject;
}
