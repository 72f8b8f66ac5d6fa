/*
 * Reads and deletes rows of ap_name_table in the database that BaseExternalDB copies out of the
 * app's assets, looking rows up by id or by access point name.
 */
package com.lantalix.zm.common.db;

import android.content.Context;
import android.database.Cursor;

import com.tencent.mm.sdk.platformtools.PhoneUtil;
import com.lantalix.zm.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ApNameDao extends BaseExternalDB
{

	private static final String TAG = "ApNameDao";
	private static ApNameDao instance;

	/**
	 * Lazily creates one shared instance on the first call; later calls return it and ignore the
	 * context they pass.
	 */
	public static ApNameDao getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ApNameDao(context);
		}
		return instance;
	}

	private ApNameDao(Context context)
	{
		super(context);
	}


	private boolean isExist(PhoneUtil.MacInfo mac){
		boolean isExist = false;
		LogUtils.LOGI(TAG, "==isExistMac==");

		return isExist;
	}

	public void itemInsert(PhoneUtil.MacInfo mac)
	{
	}
	
	/**
	 * Removes every row whose ap_name equals apName, bound as a parameter; the base class closes
	 * the database afterwards, and the deleted count or the -2 failure value is not passed back.
	 */
	public void deteleItem(String apName)
	{
		LogUtils.LOGI(TAG, "==deteleItem==");
		
		delete(ApNameTable.TABLE_NAME, ApNameTable.AP_NAME + " = ?", new String[]
		{ apName });
	}
	
	/**
	 * Returns the ap_name of the matching row, or null if the query gives no cursor or no row has
	 * that id; if several rows share the id, the loop leaves the last one's name.
	 */
	public String queryByID(String id){
		LogUtils.LOGI(TAG, "==queryAll==");
		Cursor cursor =  query(ApNameTable.TABLE_NAME, null, ApNameTable.ID + " = ? ", new String[]
		{id}, null, null, null, null);
		String apName = null;
		if(cursor == null)
		{
			return null;
		}
		while(cursor.moveToNext())
		{
			apName = cursor.getString(cursor.getColumnIndex(ApNameTable.AP_NAME));
		}
		if (null != cursor)
		{
			cursor.close();
		}
		return apName;
	}

	public List<PhoneUtil.MacInfo> queryAll()
	{
		LogUtils.LOGI(TAG, "==queryAll==");
		Cursor cursor =  query(ApNameTable.TABLE_NAME, null, null, null, null, null, null, null);
		List<PhoneUtil.MacInfo> macInfos = new ArrayList<PhoneUtil.MacInfo>();
		// Rows are only walked through; nothing is collected
		while (null != cursor && cursor.moveToNext())
		{
		}
		if (null != cursor)
		{
			LogUtils.LOGE(TAG, "==queryAll==count==="+cursor.getCount());
			cursor.close();
		}
		return macInfos;
	}

	private PhoneUtil.MacInfo ergodicQuery(Cursor cursor){
		PhoneUtil.MacInfo macInfo = null;
		return macInfo;
	}

	class ApNameTable
	{

		public static final String TABLE_NAME = "ap_name_table";

		public static final String ID = "id";

		public static final String EXP1 = "exp1";

		public static final String EXP2 = "exp2";
		
		public static final String AP_NAME = "ap_name";

	}

}
