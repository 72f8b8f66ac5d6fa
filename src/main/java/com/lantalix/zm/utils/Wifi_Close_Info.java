/*
 * Serializable value object of int, long, boolean and String fields that PrefData.saveFreeClose
 * stores as Base64 text and readFreeClose restores.
 */
package com.lantalix.zm.utils;

import java.io.Serializable;

public class Wifi_Close_Info implements Serializable{
	
	/**
	 * Must stay fixed: changing it makes previously saved entries fail to deserialize, and
	 * readFreeClose then returns null.
	 */
	private static final long serialVersionUID = 1054788348303797222L;
	public int wififreenum;
	public long monthfree_nextstartime;
	public long monthfree_nextendtime;
	public long monthCX_nextStart;
	public long monthCX_nextEnd;
	public int wifibuynum;
	public boolean isMonthBao;
	public long monthBao_endTime;
	public boolean doubleBao;
	public long doubleBao_endTime;
	public int atype;
	public String imei;
	@Override
	public String toString() {
		return "{wififreenum=" + wififreenum + ", monthfree_nextstartime="
				+ monthfree_nextstartime + ", monthfree_nextendtime="
				+ monthfree_nextendtime + ", monthCX_nextStart="
				+ monthCX_nextStart + ", monthCX_nextEnd=" + monthCX_nextEnd
				+ ", wifibuynum=" + wifibuynum + ", isMonthBao=" + isMonthBao
				+ ", monthBao_endTime=" + monthBao_endTime + ", doubleBao="
				+ doubleBao + ", doubleBao_endTime=" + doubleBao_endTime
				+ ", atype=" + atype + ", imei=" + imei + "}";
	}
	
}
