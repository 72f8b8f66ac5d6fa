/*
 * Stores flow records described by FlowInfo into the flow_statistics table, turning each record's
 * fields into named columns, with FlowTable holding the table and column names. One shared
 * instance comes from getInstance, and the database work itself is done by the inherited insert.
 */
package com.lantalix.zm.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lantalix.zm.infos.FlowInfo;

public class FlowDao extends BaseDBDao
{

	private static FlowDao instance;

	/**
	 * Lazily created on the first call and reused after; the context passed in later calls is
	 * ignored.
	 */
	public static FlowDao getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new FlowDao(context);
		}
		return instance;
	}

	private FlowDao(Context context)
	{
		super(context);
	}

	/**
	 * Maps each FlowInfo getter to its column; the id is not written, and the row id or error
	 * value returned by insert is dropped.
	 */
	public void itemInsert(FlowInfo flow)
	{
		ContentValues value = new ContentValues();
		value.put(FlowTable.STARTFLOW, flow.getStartFlow());
		value.put(FlowTable.FLOW, flow.getFlow());
		value.put(FlowTable.MAXFLOW, flow.getMaxFlow());
		value.put(FlowTable.RXFLOW, flow.getRx_bytes());
		value.put(FlowTable.TXFLOW, flow.getTx_bytes());
		value.put(FlowTable.STARTTIME, flow.getStartime());
		value.put(FlowTable.ENDTIME, flow.getEndtime());
		value.put(FlowTable.IDENTIFIER, flow.getIdentifier());
		insert(FlowTable.TABLE_NAME, null, value);
	}

	private FlowInfo ergodicQuery(Cursor cursor)
	{
		FlowInfo flow = new FlowInfo();
		flow.setId(cursor.getInt(cursor.getColumnIndex(FlowTable.ID)));
		flow.setStartFlow(cursor.getFloat(cursor.getColumnIndex(FlowTable.STARTFLOW)));
		flow.setFlow(cursor.getFloat(cursor.getColumnIndex(FlowTable.FLOW)));
		flow.setMaxFlow(cursor.getFloat(cursor.getColumnIndex(FlowTable.MAXFLOW)));
		flow.setRx_bytes(cursor.getFloat(cursor.getColumnIndex(FlowTable.RXFLOW)));
		flow.setTx_bytes(cursor.getFloat(cursor.getColumnIndex(FlowTable.TXFLOW)));
		flow.setStartime(cursor.getLong(cursor.getColumnIndex(FlowTable.STARTTIME)));
		flow.setEndtime(cursor.getLong(cursor.getColumnIndex(FlowTable.ENDTIME)));
		flow.setIdentifier(cursor.getString(cursor.getColumnIndex(FlowTable.IDENTIFIER)));
		return flow;
	}
	

	/**
	 * Constants naming the flow_statistics table and its columns; these strings have to match the
	 * table's actual column names, since values are put and read by name.
	 */
	class FlowTable
	{

		public static final String TABLE_NAME = "flow_statistics";

		public static final String ID = "id";

		public static final String EXP1 = "exp1";

		public static final String EXP2 = "exp2";
		
		public static final String EXP3 = "exp3";

		public static final String STARTFLOW = "start_flow";

		public static final String FLOW = "flow";

		public static final String MAXFLOW = "max_flow";

		public static final String RXFLOW = "rx_flow";

		public static final String TXFLOW = "tx_flow";

		public static final String STARTTIME = "starttime";

		public static final String ENDTIME = "endtime";

		public static final String IDENTIFIER = "identifier";
	}

}
