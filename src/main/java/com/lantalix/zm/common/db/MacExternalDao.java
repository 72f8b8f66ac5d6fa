/*
 * Keeps a local table that maps MAC addresses to brand, vendor and device type, using the query,
 * insert, update and delete helpers inherited from BaseExternalDB. The first getInstance call
 * creates one shared instance, and later calls reuse it. Writes go through itemInsert, which calls
 * isExist to choose between update and insert; isExist also clears rows stored more than once.
 * Reads turn each cursor row into a DeviceInfo through ergodicQuery.
 */
package com.lantalix.zm.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MacExternalDao extends BaseExternalDB {

    private static MacExternalDao instance = null;
    private final static String TAG = MacExternalDao.class.getSimpleName();

    public static MacExternalDao getInstance(Context con) {
        // The instance is created on the first call only, so any context passed on later calls is
        // ignored.
        if (instance == null) {
            instance = new MacExternalDao(con);
        }
        return instance;
    }

    private MacExternalDao(Context context) {
        super(context);
    }

    /**
     * 插入一条数据
     */
    public void itemInsert(DeviceInfo item) {
        LogUtils.LOGI(TAG, "==itemInsert==");

        String macAddr = item.getMacAddr();
        ContentValues cv = new ContentValues();
        cv.put(MacTable.MAC, macAddr);
        cv.put(MacTable.BRAND, item.getBrand());
        cv.put(MacTable.VENDOR, item.getVendor());
        cv.put(MacTable.TYPE, item.getDevicety());

        // isExist returns false both when no row matches and after it has deleted duplicated rows,
        // so either branch leaves a single row for this mac.
        if (isExist(macAddr)) {
            update(MacTable.TABLE_NAME, cv, MacTable.MAC + " = ? ", new String[] {macAddr});
        } else {
            insert(MacTable.TABLE_NAME, null, cv);
        }
    }

    private boolean isExist(String mac) {
        LogUtils.LOGI(TAG, "==isExistMac==");

        Cursor cursor = query(MacTable.TABLE_NAME, null, MacTable.MAC + " = ? ", new String[] {mac}, null, null, null, null);
        // 判断cursor是否为空
        int count;
        // A null cursor or zero rows means the mac is absent; the cursor is closed on both paths
        // before the method returns.
        if (cursor != null && cursor.getCount() != 0) {
            count = cursor.getCount();
            cursor.close();

            LogUtils.LOGI(TAG, "==isExistMac==count==" + count);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        // 重复记录时删除全部
        if (count != 1) {
            deteleItem(mac);

            return false;
        }
        return true;
    }

    /**
     * 删除item
     */
    public void deteleItem(String mac) {
        LogUtils.LOGI(TAG, "==deteleItem==");
        delete(MacTable.TABLE_NAME, MacTable.MAC + " = ?", new String[] {mac});
    }

    /**
     * 查询一条记录
     */
    public DeviceInfo queryItem(String mac) {
        // Only the first eight characters are used, with colons turned into dashes:
        // "AA:BB:CC:DD:EE:FF" becomes "AA-BB-CC". A shorter string makes substring throw, and so
        // does a null mac.
        String vendorPrefix = mac.substring(0, 8).replaceAll(":", "-");
        LogUtils.LOGI(TAG, "==queryItem==mac==" + vendorPrefix);
        Cursor c = query(MacTable.TABLE_NAME, null, MacTable.MAC + " = ? ", new String[] {vendorPrefix}, null, null, null,
                null);
        DeviceInfo item = null;
        if (c == null) {
            return item;
        }
        // When several rows match, each one is mapped and the last one is returned; no match
        // leaves the result null.
        while (c.moveToNext()) {
            item = ergodicQuery(c);
        }

        if (c != null) {
            c.close();
        }

        return item;
    }

    public List<DeviceInfo> queryAll() {
        LogUtils.LOGI(TAG, "==queryAll==");
        // Reads the whole table with no filter or ordering; an empty table or a null cursor gives
        // an empty list, not null.
        Cursor c = query(MacTable.TABLE_NAME, null, null, null, null, null, null, null);
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        while (c != null && c.moveToNext()) {
            list.add(ergodicQuery(c));
        }

        if (c != null) {
            LogUtils.LOGE(TAG, "==queryAll==count===" + c.getCount());
            c.close();
        }
        return list;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must already have moved the cursor
     * onto a valid row.
     */
    private DeviceInfo ergodicQuery(Cursor c) {
        DeviceInfo item = new DeviceInfo();
        item.setId(c.getInt(c.getColumnIndex(MacTable.ID)));
        item.setMacAddr(c.getString(c.getColumnIndex(MacTable.MAC)));
        item.setBrand(c.getString(c.getColumnIndex(MacTable.BRAND)));
        item.setVendor(c.getString(c.getColumnIndex(MacTable.VENDOR)));
        item.setDevicety(c.getString(c.getColumnIndex(MacTable.TYPE)));
        return item;
    }

    /**
     * Column names shared by every query in this class; ID is read back by ergodicQuery but never
     * written by itemInsert.
     */
    class MacTable {
        public static final String TABLE_NAME = "mac_to_vendor";
        public static final String ID = "id";
        public static final String MAC = "mac";
        public static final String BRAND = "brand";
        public static final String VENDOR = "vendor";
        public static final String TYPE = "type";
        public static final String EXP1 = "exp1";
        public static final String EXP2 = "exp2";
        public static final String EXP3 = "exp3";

    }
}
