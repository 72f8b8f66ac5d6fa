/*
 * Plain bean holding one update offered by the server; no setter checks its value, so numbers stay
 * 0 and strings null until set.
 */
package com.lantalix.zm.infos;

/**
 * An update offered by the server, as stored by SharedUtil.
 */
public class Software {

	private String title;
	private String packName;
	private String info;
	private String versionName;
	/**
	 * An int, unlike versionName, so this is the field that can be compared numerically to order
	 * versions.
	 */
	private int versionCode;
	private String updateUrl;
	/**
	 * A long, so a size past Integer.MAX_VALUE bytes still fits.
	 */
	private long apkSize;
	private int forceUpd;
	private int upgradeMode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public int getForceUpd() {
		return forceUpd;
	}

	public void setForceUpd(int forceUpd) {
		this.forceUpd = forceUpd;
	}

	public int getUpgradeMode() {
		return upgradeMode;
	}

	public void setUpgradeMode(int upgradeMode) {
		this.upgradeMode = upgradeMode;
	}
}
