/* Stand-in for the WeChat SDK (see WXAPIFactory): no WeChat client exists here. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String errStr;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
