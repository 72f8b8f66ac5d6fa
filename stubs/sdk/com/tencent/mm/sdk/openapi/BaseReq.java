/* Stand-in for the WeChat SDK (see WXAPIFactory): no WeChat client exists here. */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
