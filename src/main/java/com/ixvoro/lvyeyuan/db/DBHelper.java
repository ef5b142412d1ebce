/*
 * Stores search history strings in one SQLite table through static methods. Each call builds its
 * own helper, opens the database and closes it before returning. names is the shared reader behind
 * queryData, queryAllData and getCount.
 */
package com.ixvoro.lvyeyuan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录（本地 SQLite），零售商搜索和物流码检测共用
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "search_history.db";
	private static final String TABLE = "records";

	private DBHelper(Context context) {
		// The application context is passed so the helper does not keep a reference to the
		// caller's context. The schema is version 1, and onUpgrade does nothing.
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存一条搜索内容（已有的不重复保存） */
	public static void insertData(String keyword, Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			// Only an exact match skips the insert, so searching an existing term again does not
			// move it to the front of the id-ordered history.
			Cursor c = db.rawQuery("SELECT id FROM " + TABLE + " WHERE name = ?", new String[] { keyword });
			boolean has = c.moveToFirst();
			c.close();
			if (!has) {
				db.execSQL("INSERT INTO " + TABLE + " (name) VALUES (?)", new Object[] { keyword });
			}
		} finally {
			db.close();
		}
	}

	/** 含关键字的历史记录，最近的在前 */
	public static BaseAdapter queryData(String keyword, Context context) {
		// The adapter wraps a list read at call time, so later inserts appear only after another
		// query.
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names(keyword, context));
	}

	/** 全部历史记录 */
	public static BaseAdapter queryAllData(Context context) {
		// An empty keyword gives the pattern "%%", which matches every row.
		return queryData("", context);
	}

	/** 含关键字的历史记录条数 */
	public static long getCount(String keyword, Context context) {
		// Counts by loading every matching name.
		return names(keyword, context).size();
	}

	/** 清空历史记录 */
	public static void deleteData(Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			db.execSQL("DELETE FROM " + TABLE);
		} finally {
			db.close();
		}
	}

	private static List<String> names(String keyword, Context context) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT name FROM " + TABLE + " WHERE name LIKE ? ORDER BY id DESC",
					new String[] { "%" + (keyword == null ? "" : keyword) + "%" });
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}
}
