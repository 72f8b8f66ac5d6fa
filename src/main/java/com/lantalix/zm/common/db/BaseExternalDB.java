/*
 * Provides a SQLite database that starts as a copy of vendor_mac.db from the app's assets, placed
 * in the app's private files directory. On first open, or when the stored schema version is below
 * db_version, the file is replaced with a fresh copy and reopened. Subclasses call the protected
 * insert, update, delete and query methods; each reopens the database through openDb if it was
 * closed, and the three write methods close it again when done.
 */
package com.lantalix.zm.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalix.zm.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 抽象基类 **/
public abstract class BaseExternalDB
{
	private static final String TAG = "BaseExternalDB";

	private static final int db_version = 1;

	private String db_path;

	/** 内部数据库名字 **/
	private String db_name = "vendor_mac.db";

	/** 内部数据库文件 **/
	private String filePath;

	private SQLiteDatabase db;

	private Context mContext;

	protected BaseExternalDB(Context mContext)
	{
		this.mContext = mContext;
		this.db_path = mContext.getFilesDir().getPath();
		this.filePath = db_path + File.separator + db_name;
		this.db = initExternalDb();
	}

	private SQLiteDatabase initExternalDb()
	{
		LogUtils.LOGI(TAG, "==initExternalDb==");
		File dbPath = new File(filePath);
		/** 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库 **/
		if (dbPath.exists())
		{
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			// getVersion reads the file's stored user version; with db_version at 1, a file
			// reporting 0 is deleted and copied again from assets.
			int old_version = db.getVersion();
			if (db_version > old_version)
			{
				db.close();
				dbPath.delete();
				return writeDb(dbPath);
			}
			else
			{
				return db;
			}
		}
		else
		{
			LogUtils.LOGI(TAG, "==initExternalDb==false");
			return writeDb(dbPath);
		}
	}

	private SQLiteDatabase writeDb(File dbPath)
	{
		LogUtils.LOGI(TAG, "==writeDb==");
		FileOutputStream fos = null;
		InputStream is = null;
		try
		{
			File path = new File(db_path);
			if (!path.exists())
			{
				path.mkdirs();
			}
			is = mContext.getAssets().open(db_name);
			fos = new FileOutputStream(dbPath);
			byte[] bytes = new byte[1024];
			int len = 0;
			/* 如何读到文件末尾就返回-1 */
			while ((len = is.read(bytes)) > 0)
			{
				/* 将bytes字节数组的内容写入到文件中去 */
				fos.write(bytes, 0, len);
			}
			// Reopens through initExternalDb, so the fresh copy goes through the same existence
			// and version check before being returned.
			return initExternalDb();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (null != fos)
				{
					fos.flush();
					fos.close();
				}
				if (null != is)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Reached only when the asset copy throws; the constructor then keeps a null database and
		// later calls return their failure values.
		return null;
	}

	protected long insert(String table, String nullColumnHack, ContentValues values)
	{
		if (null == openDb())
		{
			return -2l;
		}
		long insertNum = db.insert(table, nullColumnHack, values);
		// The database is closed after every insert, update and delete, and opened again by the
		// next call.
		closeDb();
		return insertNum;
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		if (null == openDb())
		{
			return -2;
		}
		int updateNum = db.update(table, values, whereClause, whereArgs);
		closeDb();
		return updateNum;
	}

	protected int delete(String table, String whereClause, String[] whereArgs)
	{
		if (null == openDb())
		{
			return -2;
		}
		int deleteNum = db.delete(table, whereClause, whereArgs);
		closeDb();
		return deleteNum;
	}

	/**
	 * Unlike the write methods this leaves the database open so the returned Cursor stays
	 * readable; the caller must close the cursor, and null comes back when there is no database.
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		if (null == openDb())
		{
			return null;
		}
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/** Opens the file again after closeDb, so the same instance can go on working. */
	private SQLiteDatabase openDb()
	{
		// A null database is not retried here, so a failed initial copy stays failed for this
		// instance.
		if (null != db && !db.isOpen())
		{
			db = initExternalDb();
		}
		return db;
	}

	protected void closeDb()
	{
		if (null != db)
		{
			db.close();
		}
	}
}
