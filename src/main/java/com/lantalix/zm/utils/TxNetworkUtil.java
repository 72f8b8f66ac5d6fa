/*
 * Static helpers for network state, device and build identifiers, and app updates; identifiers and
 * versions come from SharedUtil, and the update path stores the offered software there before
 * starting UpdateService.
 */
package com.lantalix.zm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lantalix.zm.infos.Software;
import com.lantalix.zm.service.UpdateService;
import com.lormedex.wifishare.BuildConfig;

public class TxNetworkUtil {

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the mobile network alone, whether or not it is the active one.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static String getIMEIId(Context context) {
		return SharedUtil.getIMEI(context);
	}

	public static String getAppVersionName(Context context) {
		return SharedUtil.getCurVersionName(context);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Null connection info yields an empty string rather than null.
		return info == null ? "" : info.getMacAddress();
	}

	public static String getChannelID() {
		return BuildConfig.FLAVOR;
	}

	/**
	 * True when the server's version is newer than the installed one.
	 */
	public static boolean isInitVersion(Context context, Software software) {
		// Strictly greater: a server code of 43 against an installed 42 gives true, while 42
		// against 42 gives false.
		return software.getVersionCode() > SharedUtil.getCurVersion(context);
	}

	/**
	 * Stores the update and starts the download service by its action.
	 */
	public static void startDownApkService(Context context, Software software, boolean isHide) {
		SharedUtil.setSoftUpdate(context, software);
		// The intent names the service by its action string, and setPackage keeps it from
		// resolving outside this app.
		Intent intent = new Intent(UpdateService.name);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
}
