/*
 * Static accessors over the private "SP_NAME_MAIN" preferences file for screen density, cached
 * update metadata, one-time flags, flow-sharing limits, the hotspot close time and the
 * notification switch. It also has read-only lookups of device identifiers, package version,
 * manifest channel values and the current time. Each setter opens the file, edits and commits
 * synchronously, and the preference getters supply fixed defaults so a missing key never surfaces
 * as an error. setShowWifiAp also notifies WifiApService through LormedexApUtil, and the
 * getSharePre/putSharePre helpers instead take the file name as an argument.
 */
package com.lantalix.zm.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.lantalix.zm.infos.Software;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedUtil {

	/**
	 * Prefix only: it ends in an underscore, so a full download address needs a suffix appended.
	 */
	public static final String DOWNLOAD_URL = "http://203.0.113.10:8084/apk/LormedexAp_";
	/**
	 * Name of the preferences file used by every accessor in this class except the
	 * getSharePre/putSharePre family.
	 */
	public static final String SP_NAME_MAIN = "SP_NAME_MAIN";
	public static final String SP_SCREENDENSITY_KEY = "SP_SCREENDENSITY_KEY";
	public static final String MAIN_MORE_SOFTUPDATE_DOWNLOADED = "MAIN_MORE_SOFTUPDATE_DOWNLOADED";
	private static final String MAIN_MORE_SOFTUPDATE_TITLE = "software_title";
	private static final String MAIN_MORE_SOFTUPDATE_PACK = "software_pack";
	private static final String MAIN_MORE_SOFTUPDATE_INFO = "software_info";
	private static final String MAIN_MORE_SOFTUPDATE_VERSION = "software_versionName";
	private static final String MAIN_MORE_SOFTUPDATE_CODE = "software_versionCode";
	private static final String MAIN_MORE_SOFTUPDATE_APK_URL = "software_apkUrl";
	private static final String MAIN_MORE_SOFTUPDATE_APK_SIZE = "software_apkSize";
	private static final String MAIN_MORE_SOFTUPDATE_FORCE_UPDATE = "software_force_update";
	private static final String CREATE_INSTALL_SHORTCUT = "create_install_shortcut";
	private static final String FLOW_DEVICE_TYPE = "flow_device_type";
	private static final String MAXSHAREFLOW = "max_share_flow";//流量共享
	private static final String LASTSHAREFLOW = "last_share_flow";//流量共享
	private static final String TIMING_CLOSE_WIFIAP = "timing_close_wifiap";
	private static final String SHOW_NOTIFI_WIFIAP = "show_notifi_wifiap";
	private static final String SHOWGUIDE = "show_guide_1";

	public static void storeScreenDensity(Context context, float density) {
		Editor editor = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE).edit();
		editor.putFloat(SP_SCREENDENSITY_KEY, density);
		editor.commit();
	}

	/**
	 * Falls back to 1.0f until storeScreenDensity has run.
	 */
	public static float fetchScreenDensity(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SP_NAME_MAIN, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			return sharedPreferences.getFloat(SP_SCREENDENSITY_KEY, 1.0f);
		}
		return 1.0f;
	}

	private static final String TAG = "SharedUtil";

	/**
	 * Logs before persisting; a failure while writing is only printed, never thrown to the caller.
	 */
	public static void setUpgradeFileDownloaded(Context context, boolean value) {
		LogUtils.LOGE(TAG, "==setUpgradeFileDownloaded===" + value);
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(MAIN_MORE_SOFTUPDATE_DOWNLOADED, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isUpgradeFileDownloaded(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		return sp.getBoolean(MAIN_MORE_SOFTUPDATE_DOWNLOADED, false);
	}

	/**
	 * Rebuilds a Software from stored fields, using "" and 0 for anything never saved, so it
	 * returns a non-null object even when nothing was stored.
	 */
	public static Software getSoftUpdate(Context context) {
		Software softUpdate = new Software();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		softUpdate.setTitle(sp.getString(MAIN_MORE_SOFTUPDATE_TITLE, ""));
		softUpdate.setPackName(sp.getString(MAIN_MORE_SOFTUPDATE_PACK, ""));
		softUpdate.setInfo(sp.getString(MAIN_MORE_SOFTUPDATE_INFO, ""));
		softUpdate.setVersionName(sp.getString(MAIN_MORE_SOFTUPDATE_VERSION,
				""));
		softUpdate.setVersionCode(sp.getInt(MAIN_MORE_SOFTUPDATE_CODE, 0));
		softUpdate.setUpdateUrl(sp.getString(MAIN_MORE_SOFTUPDATE_APK_URL, ""));
		softUpdate.setApkSize(sp.getLong(MAIN_MORE_SOFTUPDATE_APK_SIZE, 0));
		softUpdate.setForceUpd(sp.getInt(MAIN_MORE_SOFTUPDATE_FORCE_UPDATE, 0));
		return softUpdate;
	}

	/**
	 * A null softUpdate still commits an empty edit and leaves the stored fields unchanged;
	 * getSoftUpdate reads these same keys back.
	 */
	public static void setSoftUpdate(Context context, Software softUpdate) {
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE).edit();
			if (softUpdate != null) {
				editor.putString(MAIN_MORE_SOFTUPDATE_TITLE,
						softUpdate.getTitle());
				editor.putString(MAIN_MORE_SOFTUPDATE_PACK,
						softUpdate.getPackName());
				editor.putString(MAIN_MORE_SOFTUPDATE_INFO,
						softUpdate.getInfo());
				editor.putString(MAIN_MORE_SOFTUPDATE_VERSION,
						softUpdate.getVersionName());
				editor.putInt(MAIN_MORE_SOFTUPDATE_CODE,
						softUpdate.getVersionCode());
				editor.putString(MAIN_MORE_SOFTUPDATE_APK_URL,
						softUpdate.getUpdateUrl());
				editor.putLong(MAIN_MORE_SOFTUPDATE_APK_SIZE,
						softUpdate.getApkSize());
				editor.putInt(MAIN_MORE_SOFTUPDATE_FORCE_UPDATE,
						softUpdate.getForceUpd());
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites only the size, so the other stored update fields keep their values.
	 */
	public static void setSoftUpdateApkSize(Context context, long apkSize) {
		LogUtils.LOGI(TAG, "===setSoftUpdateApkSize===" + apkSize);
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE).edit();
			editor.putLong(MAIN_MORE_SOFTUPDATE_APK_SIZE, apkSize);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-way flag: nothing here sets it back to false, so isCreateShortcut stays true once this
	 * runs.
	 */
	public static void setCreateShortcut(Context context) {
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(CREATE_INSTALL_SHORTCUT, true);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isCreateShortcut(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		return sp.getBoolean(CREATE_INSTALL_SHORTCUT, false);
	}

	/******************************** 开启 时显示引导界面 *********************************************/
	public static boolean isShowGuide(Context context) {
		// Defaults to true so the guide shows until setShowGuide stores false; as with the
		// shortcut flag, nothing here resets it.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		return sp.getBoolean(SHOWGUIDE, true);//默认显示一次
	}

	public static void setShowGuide(Context context) {
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHOWGUIDE, false);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************** 流量监测的设备 *********************************************/
	public static void setFlowDevice(Context context,String deviceType){
		// Stored exactly as given; LormedexApUtil.setDevice_type appends the colon before calling
		// this.
		Editor editor = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE).edit();
		editor.putString(FLOW_DEVICE_TYPE, deviceType);
		editor.commit();
	}
	public static String getFlowDevice(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE);
		// The default keeps the trailing colon that LormedexApUtil.setDevice_type appends to stored
		// names.
		return sp.getString(FLOW_DEVICE_TYPE, "wlan0:");
	}
	/******************************** 共享流量 *********************************************/
	public static void setShareFlow(Context context,int flow){
		// Also records the value as the last flow through setLastFlow, which ignores values at or
		// below zero: setShareFlow(500) then setShareFlow(0) leaves max 0 but last 500.
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE).edit();
			editor.putInt(MAXSHAREFLOW, flow);
			editor.commit();
			SharedUtil.setLastFlow(context, flow);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==setShareFlow==Exception==" + e.getMessage());
		}
	}
	public static int getShareFlow(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE);
		return sp.getInt(MAXSHAREFLOW, 0);
	}

	/******************************** 共享流量 *********************************************/
	public static void setLastFlow(Context context,int flow){
		// Non-positive values are dropped, so the last positive limit survives a reset to 0.
		if(flow<=0){return;}
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE).edit();
			editor.putInt(LASTSHAREFLOW, flow);
			editor.commit();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==setLastFlow==Exception==" + e.getMessage());
		}
	}
	public static int getLastFlow(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN, Context.MODE_PRIVATE);
		return sp.getInt(LASTSHAREFLOW, 0);
	}

	/******************************** 定时关闭wifiap *********************************************/
	public static void setTimingClose(Context context,long closeTime){
		// Stores the raw long unchanged; getTimingClose returns 0 when nothing was saved.
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN, Context.MODE_PRIVATE).edit();
			editor.putLong(TIMING_CLOSE_WIFIAP, closeTime);
			editor.commit();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==setTimingClose==Exception==" + e.getMessage());
		}
	}
	public static long getTimingClose(Context context){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN, Context.MODE_PRIVATE);
		return sp.getLong(TIMING_CLOSE_WIFIAP, 0L);
	}
	/******************************** 是否显示热点通知*********************************************/
	public static boolean isShowWifiAp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_MAIN,
				Context.MODE_PRIVATE);
		return sp.getBoolean(SHOW_NOTIFI_WIFIAP, false);
	}

	public static void setShowWifiAp(Context context,boolean isShow) {
		try {
			Editor editor = context.getSharedPreferences(SP_NAME_MAIN,Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHOW_NOTIFI_WIFIAP, isShow);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The notification change is sent to WifiApService even if the commit above threw.
		LormedexApUtil.showHideNotifiAp(context,isShow);
	}

	public static String getIMEI(Context context) {
		// Returns "" without READ_PHONE_STATE; with it, the result is whatever getDeviceId
		// reports.
		String IMEI = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			IMEI = telephonyManager.getDeviceId();
		}
		return IMEI;
	}

	public static String getPhone(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 三项权限都未授予时无法读取号码
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		// Reached when any one of the three permissions is granted.
		return telephonyManager.getLine1Number();
	}

	public static String getIMSI(Context context) {
		// Does not consult TelephonyManager; the value comes entirely from UUIDS.getUUID().
		return UUIDS.getUUID();
	}

	/**
	 * Resolved once at class load, so a later change in external storage does not update
	 * DOWNLOAD_PATH.
	 */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory()
			+ "/ws";
	public static final String DOWNLOAD_PATH = ROOT_PATH + "/download/";

	public static int getCurVersion(Context context) {
		int versionCode = 1;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// A failed lookup leaves the default 1 without logging, whereas getCurVersionName
			// prints the trace.
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	// 返回当前程序版本名
	public static String getCurVersionName(Context context) {
		String versionName = "1";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 返回当前程序版本渠道
	public static String getChannelSource(Context context) {
		// "ceshi" is returned only when the package lookup fails; a meta-data block without
		// UMENG_CHANNEL yields null.
		String channel = "ceshi";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static String getDataAndTime() {
		// Local time on a 24-hour clock at second precision, with a new formatter built on each
		// call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	public static final String CHANNELID_KEY = "BILLING_CHANNEL";

	public static String getChannelId(Context context) {
		// Same steps as CommonUtils.getValueFromManifest with CHANNELID_KEY fixed; any failure,
		// including a manifest without meta-data, gives "n/a".
		String resultData = "n/a";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			Object res = metaData.get(CHANNELID_KEY);
			if (res != null) {
				resultData = res.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * Here key names the preferences file and value names the entry inside it; an unset entry
	 * reads as 0.
	 */
	public static long getSharePrelong(Context context, String key,
			String value) {
		SharedPreferences sp = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getLong(value, 0);
	}

	/**
	 * Same naming as getSharePrelong; a missing entry reads as false.
	 */
	public static boolean getSharePreBoolean(Context context, String key,
			String value) {
		SharedPreferences sp = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getBoolean(value, false);
	}

	public static void putSharePreBoolean(Context context, String key,
			String value, boolean boo) {
		SharedPreferences sp = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);

		// Commits synchronously to the file named by key, under the entry named by value.
		sp.edit().putBoolean(value, boo).commit();
	}

	public static void putSharePreLong(Context context, String key,
			String value, long boo) {
		SharedPreferences sp = context
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Same as putSharePreBoolean but for a long; boo holds the stored value.
		sp.edit().putLong(value, boo).commit();
	}

}
