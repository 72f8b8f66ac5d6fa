/*
 * Reads and writes the mac_device table, keyed by MAC address, through one process-wide instance.
 * queryItem maps a row into a DeviceInfo; itemInsert and addRemark each try an update on the MAC
 * first and insert only when that changed no row. All three methods are synchronized on the one
 * instance, so an update and its following insert are not interleaved with another call of this
 * DAO.
 */
package com.lantalix.zm.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.utils.LogUtils;

/**
 * Devices seen on the hotspot, by MAC address, with their vendor, type and the user's remark.
 */
public class MacDeviceDao extends BaseDBDao
{
	private static final String TAG = "MacDeviceDao";
	private static MacDeviceDao instance;

	/**
	 * The context of the first call builds the instance; contexts passed later are ignored.
	 */
	public static MacDeviceDao getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new MacDeviceDao(context);
		}
		return instance;
	}

	private MacDeviceDao(Context context)
	{
		super(context);
	}

	/** Null when the MAC has never been stored. */
	public synchronized DeviceInfo queryItem(String mac)
	{
		// Matches the whole MAC string exactly, with the letter case and separators it was stored
		// with.
		Cursor c = query(MacTable.TABLE_NAME, null, MacTable.MAC + " = ? ", new String[] {mac}, null, null, null, null);
		DeviceInfo item = null;
		// Only the first row is read, and the UNIQUE mac column allows no second one.
		if (c.moveToFirst())
		{
			item = new DeviceInfo();
			item.setId(c.getInt(c.getColumnIndex(MacTable.ID)));
			item.setMacAddr(c.getString(c.getColumnIndex(MacTable.MAC)));
			item.setVendor(c.getString(c.getColumnIndex(MacTable.VENDOR)));
			item.setBrand(c.getString(c.getColumnIndex(MacTable.BRAND)));
			item.setRemark(c.getString(c.getColumnIndex(MacTable.REMARK)));
			item.setDevicety(c.getString(c.getColumnIndex(MacTable.TYPE)));
			item.setIsMatch(c.getInt(c.getColumnIndex(MacTable.IS_MATCH)));
		}
		c.close();
		return item;
	}

	/** Inserts the device, or updates the stored row of its MAC. */
	public synchronized void itemInsert(DeviceInfo item)
	{
		LogUtils.LOGI(TAG, "==itemInsert==" + item.getMacAddr());
		ContentValues cv = new ContentValues();
		cv.put(MacTable.MAC, item.getMacAddr());
		cv.put(MacTable.VENDOR, item.getVendor());
		cv.put(MacTable.BRAND, item.getBrand());
		cv.put(MacTable.REMARK, item.getRemark());
		cv.put(MacTable.TYPE, item.getDevicety());
		cv.put(MacTable.IS_MATCH, item.getIsMatch());
		// Every column but id is written, so a null field in item overwrites the stored value, a
		// remark set earlier through addRemark included.
		if (update(MacTable.TABLE_NAME, cv, MacTable.MAC + " = ? ", new String[] {item.getMacAddr()}) == 0)
		{
			insert(MacTable.TABLE_NAME, null, cv);
		}
	}

	/** Stores the remark; a MAC not stored yet gets a row that the next scan completes. */
	public synchronized void addRemark(String mac, String remark)
	{
		ContentValues cv = new ContentValues();
		cv.put(MacTable.REMARK, remark);
		// On an existing row only remark changes; vendor, brand and type stay as they were.
		if (update(MacTable.TABLE_NAME, cv, MacTable.MAC + " = ? ", new String[] {mac}) == 0)
		{
			cv.put(MacTable.MAC, mac);
			// The new row holds only mac, remark and is_match 0; vendor, brand and type stay NULL
			// until itemInsert writes the full row.
			cv.put(MacTable.IS_MATCH, 0);
			insert(MacTable.TABLE_NAME, null, cv);
		}
	}

	/**
	 * Column names used by the queries above; they must match the CREATE TABLE statement in
	 * BaseDBDao.
	 */
	class MacTable
	{
		public static final String TABLE_NAME = "mac_device";
		public static final String ID = "id";
		public static final String MAC = "mac";
		public static final String VENDOR = "vendor";
		public static final String BRAND = "brand";
		public static final String REMARK = "remark";
		public static final String TYPE = "type";
		public static final String IS_MATCH = "is_match";
	}
}
