/*
 * Wraps an SQLiteOpenHelper held in dbHelper with insert, update, delete and query calls that log
 * a problem and return a sentinel value when no helper is set. Subclasses assign dbHelper in their
 * constructor, and each operation checks it for null first. Writes go through getWritableDatabase
 * and queries through getReadableDatabase, so the helper opens, creates or upgrades the database
 * on the first call that needs it.
 */
package com.lorbetor.xiyangjing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AbstractDBHandler {

	protected Executor singleThreadExecutor;
	protected Executor cachedThreadExecutor;
	protected SQLiteOpenHelper dbHelper = null;

	protected AbstractDBHandler(Context context) {
		ThreadFactory factory = Executors.defaultThreadFactory();
		singleThreadExecutor = Executors.newSingleThreadExecutor(factory);
		cachedThreadExecutor = Executors.newCachedThreadPool(factory);
	}

	/**
	 * Opens, and if needed creates or upgrades, the database now rather than on the first read or
	 * write; does nothing when dbHelper is null.
	 */
	public void openDatabase() {
		if (dbHelper != null) {
			dbHelper.getWritableDatabase();
		}
	}

	void closeDatabase() {
		if (dbHelper != null) {
			dbHelper.getReadableDatabase().close();
			dbHelper.getWritableDatabase().close();
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// An SQLException from insertOrThrow is logged and swallowed, leaving -1, so callers must
		// test for a positive row id.
		long rowid = -1;
		if (dbHelper != null) {
			try {
				rowid = dbHelper.getWritableDatabase().insertOrThrow(table,
						nullColumnHack, values);
				LogUtils.debug("AbstractDBHandler", "insert: row num is " + rowid);
			} catch (SQLException e) {
				LogUtils.error("AbstractDBHandler", "insert: " + e.toString());
			}
		} else {
			LogUtils.error("AbstractDBHandler", "Database is not opened");
		}
		return rowid;
	}
	
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		// -1 means a missing helper or a disk I/O error; other exceptions from update are not
		// caught and reach the caller.
		int count = -1;
		if (dbHelper != null) {
			try {
				count = dbHelper.getWritableDatabase().update(table, values,
						whereClause, whereArgs);
			} catch (SQLiteDiskIOException e) {
				LogUtils.error("AbstractDBHandler", e.toString());
			}
		} else {
			LogUtils.error("AbstractDBHandler", "mDBnull,Database is not opened");
		}
		return count;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		// Starts at 0, so a missing helper looks the same as a delete that matched no rows.
		int count = 0;
		if (dbHelper != null) {
			count = dbHelper.getWritableDatabase().delete(table, whereClause,
					whereArgs);
			LogUtils.debug("AbstractDBHandler", "delete: " + count);
		} else {
			LogUtils.error("AbstractDBHandler", "Database is not opened");
		}
		return count;
	}

	public Cursor query(String table, String[] columns, String whereClause,
			String[] whereArgs, String orderBy) {
		// Stays null when no helper is set; the caller owns any returned cursor and must close it.
		Cursor cursor = null;
		if (dbHelper != null) {
			cursor = dbHelper.getReadableDatabase().query(table, columns,
					whereClause, whereArgs, null, null, orderBy);
		} else {
			LogUtils.error("AbstractDBHandler", "Database is not opened");
		}
		return cursor;
	}
}
