/*
 * Runs the app's database reads and writes through one DBHelper. Each method calls
 * getWritableDatabase and runs its SQL, and list methods map each cursor row to an entity by
 * column position. Callers of getQueryContentList and getMeiZiList pass the whole SELECT, so its
 * column order must match the table layout in DBHelper. Other methods count rows, in a date range
 * or in total, delete by date threshold or by id, and group row counts by date.
 */
package com.daldevio.caoegg.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.entity.GuiDang;
import com.daldevio.caoegg.entity.MeiZi;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供数据库相关的服务
 * 
 */
public class DatabaseService {

	private Context mContext;
	/**
	 * The database is opened lazily by the first getWritableDatabase call, and onCreate or
	 * onUpgrade runs at that point.
	 */
	private DBHelper dbHelper;

	public DatabaseService(Context context) {
		this.mContext = context;
		dbHelper = new DBHelper(mContext);
	}

	/**
	 * 功 能：向表中插入一条数据 输 入：tablename - 表名 values - 字段名和字段值 输 出：long - 新行的id，失败为-1
	 */
	public long insert(ContentValues values, String tablename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate md5key.
		return db.insert(tablename, null, values);
	}

	/**
	 * 根据查询SQL来查寻
	 * 
	 * @param sql
	 *            查询SQL
	 * @param params
	 *            查询来自于用户的参数
	 * @return Content
	 */
	public ArrayList<Content> getQueryContentList(String sql, String[] params) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<Content> accoutList = new ArrayList<Content>();
		// The query must return all nine CSQL columns in table order, as a "select *" on
		// TABLE_NAME or TABLE_SHOUCANG does. With fewer columns, the later getString calls fail.
		Cursor cursor = db.rawQuery(sql, params);
		while (cursor.moveToNext()) {
			Content content = new Content();
			content.setId(cursor.getInt(0));
			content.setDate(cursor.getString(1));
			content.setTitle(cursor.getString(2));
			content.setPicurl(cursor.getString(3));
			content.setContents(cursor.getString(4));
			content.setAuthor(cursor.getString(5));
			content.setMd5key(cursor.getString(6));
			// Indexes 7 and 8 are the comment and commenturl columns.
			content.setPinglun(cursor.getString(7));
			content.setPinglunurl(cursor.getString(8));
			accoutList.add(content);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return accoutList;
	}

	/**
	 * 从表中统计记录数
	 * 
	 * @param selectionArgs
	 *            查询来自于用户的参数
	 * @return 记录数
	 */
	public long getCount(String[] selectionArgs, String tablename) {
		// selectionArgs must hold two values, the lower and upper bound, both inclusive. The date
		// column is VARCHAR, so the bounds are compared as strings and the date format must sort
		// in text order.
		StringBuilder selectBuilder = new StringBuilder();
		selectBuilder.append("select count(*) from ").append(tablename)
				.append(" where ").append(DBHelper.COLUMN_DATE).append(" >= ?")
				.append(" and ").append(DBHelper.COLUMN_DATE).append(" <= ?");
		long length = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectBuilder.toString(), selectionArgs);
		// count(*) always yields one row, 0 for an empty match; if moveToFirst still fails, length
		// stays 0.
		if (c.moveToFirst()) {
			length = c.getLong(0);
		}
		c.close();
		return length;
	}
	
	/**
	 * 从表中统计记录数
	 * 
	 * @return 记录数
	 */
	public long getCountMeizi() {
		StringBuilder selectBuilder = new StringBuilder();
		// Counts every row of TABLE_MEIZI with no date filter.
		selectBuilder.append("select count(*) from ").append(DBHelper.TABLE_MEIZI);
		long length = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(selectBuilder.toString(), null);
		if (c.moveToFirst()) {
			length = c.getLong(0);
		}
		c.close();
		return length;
	}

	/**
	 * The query must return TABLE_MEIZI's columns in table order: _id, picurl, date, md5key.
	 */
	public ArrayList<MeiZi> getMeiZiList(String sql, String[] params) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<MeiZi> accoutList = new ArrayList<MeiZi>();
		Cursor cursor = db.rawQuery(sql, params);
		while (cursor.moveToNext()) {
			MeiZi content = new MeiZi();
			content.setId(cursor.getInt(0));
			content.setPicurl(cursor.getString(1));
			content.setDate(cursor.getString(2));
			content.setMd5key(cursor.getString(3));
			accoutList.add(content);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return accoutList;
	}

	public void delete(String date, String tablename) {
		StringBuilder selectBuilder = new StringBuilder();
		// Deletes every row whose date string is less than or equal to the argument, including
		// that date itself.
		selectBuilder.append("delete from ").append(tablename)
				.append(" where ").append(DBHelper.COLUMN_DATE)
				.append(" <= ?");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(selectBuilder.toString(), new Object[] { date });
	}
	
	public void deleteScById(int id) {
		StringBuilder selectBuilder = new StringBuilder();
		selectBuilder.append("delete from ").append(DBHelper.TABLE_SHOUCANG)
				.append(" where ").append(DBHelper.COLUMN_ID)
				.append(" = '" + id +"'");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(selectBuilder.toString());
	}
	
	
	/**
	 * 按日期分组统计记录数
	 * 
	 * @param tablename
	 *            表名
	 * @return 每个日期及其记录数
	 */
	public List<GuiDang> getGuiDangList(String tablename) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<GuiDang> accoutList = new ArrayList<GuiDang>();
		// Each distinct date string becomes one GuiDang. Three rows on date X and one on date Y
		// give (X, 3) and (Y, 1). There is no ORDER BY, so groups come back in whatever order
		// SQLite returns them.
		String sql="select date,count(1) as count from " + tablename +" group by date";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			GuiDang gd = new GuiDang();
			String date = cursor.getString(0);
			int count = cursor.getInt(1);
			gd.setDate(date);
			gd.setCount(count);
			accoutList.add(gd);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return accoutList;
	}

}
