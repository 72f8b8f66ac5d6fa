package com.lantalix.zm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Hotspot and mobile data control. The platform's hotspot methods are hidden, so they are called
 * by reflection, taking whichever form the running platform has.
 */
public class ApHelper {

	private static final String TAG = "ApHelper";
	private static ApHelper instance;
	public WifiManager wifiManager;
	private Context mContext;

	private ApHelper(Context context) {
		mContext = context.getApplicationContext();
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static ApHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ApHelper(context);
		}
		return instance;
	}

	public boolean isWifiApEnabled() {
		return Boolean.TRUE.equals(call(wifiManager, "isWifiApEnabled", new Class<?>[0]));
	}

	/**
	 * Starts WifiApService first, so that traffic counting runs once the hotspot is up.
	 */
	public boolean openAp(String name, String pwd, boolean isFree) {
		LormedexApUtil.flowControl(mContext);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = name;
		if (isFree) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = pwd;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		Object result = call(wifiManager, "setWifiApEnabled",
				new Class<?>[] {WifiConfiguration.class, boolean.class}, config, true);
		if (result == null) {
			call(wifiManager, "setWifiApConfiguration", new Class<?>[] {WifiConfiguration.class}, config);
			result = call(wifiManager, "startSoftAp", new Class<?>[] {WifiConfiguration.class}, config);
		}
		return Boolean.TRUE.equals(result);
	}

	public boolean cloaseAp() {
		Object result = call(wifiManager, "setWifiApEnabled",
				new Class<?>[] {WifiConfiguration.class, boolean.class}, null, false);
		if (result == null) {
			result = call(wifiManager, "stopSoftAp", new Class<?>[0]);
		}
		return Boolean.TRUE.equals(result);
	}

	/**
	 * Switches mobile data on or off.
	 */
	public void openNet(boolean enabled) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (call(tm, "setDataEnabled", new Class<?>[] {boolean.class}, enabled) == null) {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			call(cm, "setMobileDataEnabled", new Class<?>[] {boolean.class}, enabled);
		}
	}

	/**
	 * Returns the method's result (Boolean.TRUE for a void method), or null when the platform
	 * lacks the method or refuses the call.
	 */
	private Object call(Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method method = target.getClass().getMethod(name, types);
			method.setAccessible(true);
			Object result = method.invoke(target, args);
			return method.getReturnType() == void.class ? Boolean.TRUE : result;
		} catch (Exception e) {
			LogUtils.LOGW(TAG, "==" + name + "==" + e);
			return null;
		}
	}
}
