/*
 * Thin wrappers over android.util.Log at four levels, plus one that tags an info message with the
 * caller's class name.
 */
package com.lantalix.zm.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	public static void LOGE(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.e(tag, String.valueOf(msg));
	}

	public static void LOGI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void LOGW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void LOGV(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void putLog(Context context, String msg) {
		LOGI(context.getClass().getSimpleName(), msg);
	}
}
