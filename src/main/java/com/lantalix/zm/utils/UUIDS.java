package com.lantalix.zm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantalix.zm.common.constant.ConstantPool;

import java.util.UUID;

/**
 * The id the server knows this phone by. getUUID() gives "dervice_id" until check() has loaded it
 * from the preferences, or made and stored a new random one.
 */
public class UUIDS {

	private static String uuid = "dervice_id";
	private final Context context;

	private UUIDS(Context context) {
		this.context = context;
	}

	public static UUIDS buidleID(Context context) {
		return new UUIDS(context);
	}

	public static String getUUID() {
		return uuid;
	}

	public void check() {
		SharedPreferences sp = context.getSharedPreferences(SharedUtil.SP_NAME_MAIN, Context.MODE_PRIVATE);
		String id = sp.getString(ConstantPool.SP_DEVICES_ID, null);
		if (!StringUtil.isNotNull(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(ConstantPool.SP_DEVICES_ID, id).commit();
		}
		uuid = id;
	}
}
