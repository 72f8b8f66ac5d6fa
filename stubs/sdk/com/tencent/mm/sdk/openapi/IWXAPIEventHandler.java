/* Stand-in for the WeChat SDK (see WXAPIFactory): no WeChat client exists here. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
