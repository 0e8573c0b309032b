/*
 * Sets up the app's SQLite database of three tables, two built from the shared column list CSQL
 * and the third from a shorter one. SQLiteOpenHelper calls onCreate the first time the database is
 * opened. onCreate creates the tables and seeds TABLE_MEIZI from the asset file meizi.txt, one row
 * per non-blank line. On a version change, onUpgrade drops all three tables and calls onCreate
 * again. getFromAssets reads the asset file through the Context kept by the constructor.
 */
package com.daldevio.caoegg.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldevio.caoegg.util.Md5Encrypt;
import com.daldevio.caoegg.util.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 初始化数据库
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * The file name and version go to SQLiteOpenHelper; raising DATABASE_VERSION makes existing
	 * installs run onUpgrade on their next open.
	 */
	private static final String DATABASE_NAME = "db_jack_cdsq.db";
	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Table Names
	public static final String TABLE_NAME = "qsbk";
	public static final String TABLE_SHOUCANG = "qsbk_sc";
	public static final String TABLE_MEIZI = "qsbk_meizi";

	// Common column names
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_CONTENTS = "contents";
	/**
	 * In every table md5key is UNIQUE NOT NULL, so SQLiteDatabase.insert returns -1 for a row
	 * whose hash already exists.
	 */
	public static final String COLUMN_MD5KEY = "md5key";// 根据原字符串md5加密后生成字符串
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_PICURL = "picurl";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_COMMENTURL = "commenturl";

	/**
	 * Column list in parentheses, appended after "Create table <name>". Its order fixes the
	 * positions DatabaseService.getQueryContentList reads: _id 0, date 1, title 2, picurl 3,
	 * contents 4, author 5, md5key 6, comment 7, commenturl 8.
	 */
	public static final String CSQL = new StringBuffer().append(" (")
			.append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_DATE).append(" VARCHAR(20) NOT NULL,")
			.append(COLUMN_TITLE).append(" VARCHAR(100),")
			.append(COLUMN_PICURL).append(" VARCHAR(100),")
			.append(COLUMN_CONTENTS).append(" text,")
			.append(COLUMN_AUTHOR).append(" VARCHAR(400) ,")
			.append(COLUMN_MD5KEY).append(" VARCHAR(20)  UNIQUE NOT NULL ,")
			.append(COLUMN_COMMENT).append(" VARCHAR(100), ")
			.append(COLUMN_COMMENTURL).append(" VARCHAR(100) )").toString();

	// 建表语句
	private static final String CREATE_TABLE = new StringBuffer()
			.append("Create table ")
			.append(TABLE_NAME)
			.append(CSQL)
			.toString();
	// 建表语句
	private static final String CREATE_TABLE_SC = new StringBuffer()
			.append("Create table ")
			.append(TABLE_SHOUCANG)
			.append(CSQL)
			.toString();

	/**
	 * The order _id, picurl, date, md5key matches indexes 0 to 3 in DatabaseService.getMeiZiList.
	 */
	private static final String CREATE_TABLE_MEIZI = new StringBuffer()
			.append("Create table ")
			.append(TABLE_MEIZI)
			.append(" (")
			.append(COLUMN_ID).append("  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_PICURL).append(" VARCHAR(100),")
			.append(COLUMN_DATE).append(" VARCHAR(20) NOT NULL,")
			.append(COLUMN_MD5KEY).append(" VARCHAR(20)  UNIQUE NOT NULL ")
			.append(" )").toString();

	/**
	 * Used only to open asset files in getFromAssets.
	 */
	private final Context myContext;

	// 构造函数
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TABLE_SC);
		db.execSQL(CREATE_TABLE_MEIZI);
		// 初始化数据
		initData(db);
	}


	private void initData(SQLiteDatabase db) {
		List<String> list1 = getFromAssets("meizi.txt");
		System.out.println("list1:" + list1.size());
		// 逆序插入，第一行不插入
		for (int i = list1.size()-1; i > 0; i--) {
			String s = list1.get(i);
			System.out.println(s);
			if (s != null) {
				s = s.trim();
			}
			ContentValues insertItem = new ContentValues();
			insertItem.put(COLUMN_PICURL, s);
			insertItem.put(COLUMN_DATE, Tools.getToday());
			insertItem.put(COLUMN_MD5KEY, Md5Encrypt.md5(s));
			// 插入
			db.insert(TABLE_MEIZI, null, insertItem);
		}
	}

	/**
	 * Ignores oldVersion and newVersion: it always drops all three tables and rebuilds and reseeds
	 * them through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		sql = " DROP TABLE IF EXISTS " + TABLE_SHOUCANG;
		db.execSQL(sql);
		sql = " DROP TABLE IF EXISTS " + TABLE_MEIZI;
		db.execSQL(sql);
		onCreate(db);

	}

	/**
	 * 读文件，返回非空行
	 * 
	 * @param fileName
	 */
	public List<String> getFromAssets(String fileName) {
		// Lines are kept untrimmed and only filtered by their trimmed length. If the asset is
		// missing or reading fails, the lines gathered so far are returned, possibly none, and
		// initData then inserts nothing.
		List<String> res = new ArrayList<String>();
		try {
			InputStreamReader inputReader = new InputStreamReader(myContext
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				if (line.trim().length() > 0)
					res.add(line);
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
