/*
 * Plain serializable holder of one device's address fields and of the vendor, brand, remark, type
 * and match flag. Only id, macAddr, vendor, brand, remark, devicety and isMatch pass through
 * MacDeviceDao into the mac_device table; ipAddr, type, flags, mask and device are never stored
 * there. Nothing is checked, so every field is whatever the last setter call gave it.
 */
package com.lantalix.zm.infos;

import java.io.Serializable;

/**
 * One device read from the ARP table, with what is known of it (vendor, brand, type, remark).
 */
public class DeviceInfo implements Serializable {

	/**
	 * An explicit value keeps the serialized form from depending on a compiler-computed
	 * identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row id from mac_device; stays 0 for a device never loaded from the database.
	 */
	private int id;
	private String ipAddr;
	/**
	 * Not the device type kept in the table: that one is devicety, which MacDeviceDao writes to
	 * the type column.
	 */
	private String type;
	private String flags;
	private String macAddr;
	private String mask;
	private String device;
	private String vendor;
	private String brand;
	private String remark;
	private String devicety;
	/**
	 * Stored in is_match; addRemark creates rows with 0 here.
	 */
	private int isMatch;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlags() {
		return flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDevicety() {
		return devicety;
	}

	public void setDevicety(String devicety) {
		this.devicety = devicety;
	}

	public int getIsMatch() {
		return isMatch;
	}

	public void setIsMatch(int isMatch) {
		this.isMatch = isMatch;
	}
}
