/*
 * Holds one point for a radar display: a MAC address, the devicety string, a resource id and x and
 * y coordinates. It carries no behaviour beyond its two constructors and its accessors.
 */
package com.lantalix.zm.infos;

public class RadarInfo
{
	private String macAddr;

	private String devicety;

	private int resId;

	private float coordX;

	private float coordY;
	
	/**
	 * Leaves the strings null and the numbers 0 until the setters are called.
	 */
	public RadarInfo() {
		super();
	}
	
	/**
	 * resId is the last argument, after the two coordinates, so callers must pass the values in
	 * this order.
	 */
	public RadarInfo(String macAddr, String devicety, float coordX, float coordY,int resId) {
		super();
		this.macAddr = macAddr;
		this.devicety= devicety;
		this.resId = resId;
		this.coordX = coordX;
		this.coordY = coordY;
	}
	
	
	public String getMacAddr()
	{
		return macAddr;
	}

	public void setMacAddr(String macAddr)
	{
		this.macAddr = macAddr;
	}

	public String getDevicety()
	{
		return devicety;
	}

	public void setDevicety(String devicety)
	{
		this.devicety = devicety;
	}


	public int getResId()
	{
		return resId;
	}

	public void setResId(int resId)
	{
		this.resId = resId;
	}

	public float getCoordX()
	{
		return coordX;
	}

	public void setCoordX(float coordX)
	{
		this.coordX = coordX;
	}

	public float getCoordY()
	{
		return coordY;
	}

	public void setCoordY(float coordY)
	{
		this.coordY = coordY;
	}
	
}
