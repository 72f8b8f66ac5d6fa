package com.lantalix.zm.permission.com_hjq_permissions;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable names of the permissions the app asks for.
 */
public final class Permission {

	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put("android.permission.READ_PHONE_STATE", "读取手机状态");
		NAMES.put("android.permission.READ_PHONE_NUMBERS", "读取手机号码");
		NAMES.put("android.permission.READ_EXTERNAL_STORAGE", "读取存储空间");
		NAMES.put("android.permission.WRITE_EXTERNAL_STORAGE", "写入存储空间");
		NAMES.put("android.permission.READ_SMS", "读取短信");
		NAMES.put("android.permission.SEND_SMS", "发送短信");
		NAMES.put("android.permission.INTERNET", "访问网络");
		NAMES.put("android.permission.CALL_PHONE", "拨打电话");
	}

	/** The readable name, or the permission itself when it has none. */
	public static String QueryName(String permission) {
		String name = NAMES.get(permission);
		return name == null ? permission : name;
	}
}
