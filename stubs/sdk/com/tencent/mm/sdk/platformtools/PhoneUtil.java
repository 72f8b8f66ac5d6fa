/* Stand-in for the WeChat SDK's PhoneUtil: only the MacInfo type that ApNameDao names. */
package com.tencent.mm.sdk.platformtools;

public class PhoneUtil {

	public static class MacInfo {
	}
}
