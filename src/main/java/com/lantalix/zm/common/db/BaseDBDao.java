/*
 * Owns one SQLiteOpenHelper over the app database and gives subclasses thin insert, update and
 * query calls on it. The database is opened lazily by each call to getWritableDatabase or
 * getReadableDatabase, and the first open creates both tables. Each subclass instance builds its
 * own helper, so every table a subclass touches must be created in onCreate here.
 */
package com.lantalix.zm.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 应用自己的数据库：流量统计和见过的设备 **/
public abstract class BaseDBDao
{
	private static final String DB_NAME = "wifi_share.db";

	private static final int DB_VERSION = 1;

	/**
	 * Built over the application context, so the DAO keeps no reference to the activity or service
	 * passed in.
	 */
	private final SQLiteOpenHelper helper;

	protected BaseDBDao(Context context)
	{
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// onCreate runs only when the database file is first created, so an edit here does
				// not reach an existing database while DB_VERSION stays 1.
				db.execSQL("CREATE TABLE flow_statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, start_flow REAL,"
						+ " flow REAL, max_flow REAL, rx_flow REAL, tx_flow REAL, starttime INTEGER, endtime INTEGER,"
						+ " identifier TEXT, exp1 TEXT, exp2 TEXT, exp3 TEXT)");
				// mac is UNIQUE, giving at most one row per address; MacDeviceDao updates first
				// and inserts only when no row matched.
				db.execSQL("CREATE TABLE mac_device (id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT UNIQUE, vendor TEXT,"
						+ " brand TEXT, remark TEXT, type TEXT, is_match INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	protected long insert(String table, String nullColumnHack, ContentValues values)
	{
		// Returns the new row id, or -1 when SQLite rejects the row.
		return helper.getWritableDatabase().insert(table, nullColumnHack, values);
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		// Returns the number of rows changed; MacDeviceDao reads 0 as no row stored for that MAC
		// yet.
		return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	/** The cursor is returned open, and the caller must close it. */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
}
