/* Stand-in for the WeChat SDK (see WXAPIFactory): no WeChat client exists here. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
