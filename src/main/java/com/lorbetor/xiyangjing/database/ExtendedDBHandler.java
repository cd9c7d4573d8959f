/*
 * Singleton handler for the filelist, giffilelist and recordfilelist tables; it binds a
 * DatabaseHelper to itself and adds per-table save and delete operations on top of
 * AbstractDBHandler's generic calls. Saves fill a ContentValues row with the file path, a yyyyMMdd
 * creation date, the current time in milliseconds and the package string, then insert it. Deletes
 * remove each named row, then the file and its thumbnail from disk. DatabaseHelper calls back into
 * the table and column probes during migration.
 */
package com.lorbetor.xiyangjing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class ExtendedDBHandler extends AbstractDBHandler {
	private static ExtendedDBHandler instance;

	private ExtendedDBHandler(Context context) {
		super(context);
		// Passing this lets DatabaseHelper's onUpgrade run isTableExist and checkColumnExists
		// against the database being upgraded.
		dbHelper = new DatabaseHelper(this, context);
	}

	/**
	 * Built from the application context. After close clears the instance, the next call creates
	 * a new handler and helper.
	 */
	public static synchronized ExtendedDBHandler getInstance() {
		// Synchronized, so two threads racing on first use cannot build two handlers over the same
		// database file.
		if (instance == null) {
			instance = new ExtendedDBHandler(MyApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * Closes the database through the helper before dropping the singleton reference.
	 */
	public void close() {
		super.closeDatabase();
		instance = null;
	}
	
	/**
	 * Counts sqlite_master rows of type table with the trimmed name, so " users " matches the
	 * table users; a null name, an empty result or any exception yields false.
	 */
	public boolean isTableExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogUtils.error("ExtendedDBHandler", "isTableExist " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Selects zero rows so only the column names come back, then looks the column up by name; a
	 * missing table throws inside rawQuery, which is logged and returns false. The table name goes
	 * into the SQL text as is.
	 */
	boolean checkColumnExists(SQLiteDatabase db, String tabelName,
			String column) {
		boolean result = false;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery("SELECT * FROM " + tabelName + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(column) != -1) {
				result = true;
			}

		} catch (Exception e) {
			LogUtils.error("ExtendedDBHandler", "checkColumnExists..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return result;
	}
	
	/**
	 * Saves through getInstance rather than this, so after close the row goes to the current
	 * singleton.
	 */
	public long saveFileByPath(String filePath, String packagename) {
		FileWrapper fileWrapper = new FileWrapper();
		fileWrapper.setFilePath(filePath);
		fileWrapper.setPackageName(packagename);
		return ExtendedDBHandler.getInstance().saveFile(fileWrapper);
	}

	/**
	 * A null wrapper returns -1 without touching the database; a null path or package becomes an
	 * empty string through FileWrapper's getters.
	 */
	public long saveFile(FileWrapper fileWrapper) {
		if (fileWrapper == null) {
			LogUtils.error("ExtendedDBHandler", "saveFile: fileWrapper is null");
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("filename", fileWrapper.getFilePath());
		// createdate is an eight-digit local-day key with no separators, while timestamp keeps the
		// exact instant in epoch milliseconds.
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		values.put("createdate", sdf.format(c.getTime()));
		values.put("timestamp", c.getTimeInMillis());
		values.put("packagename", fileWrapper.getPackageName());
		// insert returns -1 on any failure, so only a real row id passes the check below.
		long fileid = insert(
				"filelist",
				null, values);

		// Only filelist inserts set VideoCatalog.newScreenshotSaved. The gif and record saves leave it alone.
		if (fileid > 0) {
			VideoCatalog.newScreenshotSaved = true;
		}
		return fileid;
	}
	/**
	 * Builds the same row as saveFile plus covername, and inserts it into giffilelist.
	 */
	public long saveGifFile(FileWrapper fileWrapper) {
		if (fileWrapper == null) {
			LogUtils.error("ExtendedDBHandler", "saveGifFile: fileWrapper is null");
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("filename", fileWrapper.getFilePath());
		values.put("covername", fileWrapper.getCoverName());
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		values.put("createdate", sdf.format(c.getTime()));
		values.put("timestamp", c.getTimeInMillis());
		values.put("packagename", fileWrapper.getPackageName());
		long fileid = insert(
				"giffilelist",
				null, values);

		return fileid;
	}
	
	// 系统录屏片段的保存与删除
	public long saveRecordFile(FileWrapper fileWrapper) {
		if (fileWrapper == null) {
			LogUtils.error("ExtendedDBHandler", "saveRecordFile: fileWrapper is null");
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("filename", fileWrapper.getFilePath());
		values.put("covername", fileWrapper.getCoverName());
		String format = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		values.put("createdate", sdf.format(c.getTime()));
		values.put("timestamp", c.getTimeInMillis());
		values.put("packagename", fileWrapper.getPackageName());
		// duration is the only column this table adds over giffilelist; it comes from the wrapper
		// as an int.
		values.put("duration", fileWrapper.getDuration());
		long fileid = insert(
				"recordfilelist",
				null, values);
		return fileid;
	}
//  deletes the given files and their thumbnails, and their rows from filelist
	public void deleteFiles(Set selectedFiles) {
		if (selectedFiles == null) {
			LogUtils.error("ExtendedDBHandler", "deleteFile:  filename is null");
			return;
		}
		Iterator itr = selectedFiles.iterator();
		String fileName = null;
		while (itr.hasNext()) {
			// The set is raw, so each element is cast to String; a non-String element throws
			// ClassCastException and stops the loop after the earlier files have already been
			// deleted.
			fileName = (String) itr.next();

		// The row goes first, then the file itself, then the screencap thumbnail whose path is
		// derived from the full file path.
		delete("filelist",
				"filename=?", new String[] { fileName });
		FileUtils.deleteLocalFile(fileName);
		FileUtils.deleteLocalFile(FileUtils
				.getScreencapThumbFilePath(fileName));
		}
		LogUtils.debug("ExtendedDBHandler", "decodeFile");
	}
	
//  same as deleteFiles(Set selectedFiles), for the giffilelist table
	public void deleteGifFiles(Set selectedGifs) {
		if (selectedGifs == null) {
			LogUtils.error("ExtendedDBHandler", "deleteFile:  filename is null");
			return;
		}
		Iterator itr = selectedGifs.iterator();
		String fileName = null;
		while (itr.hasNext()) {
			fileName = (String) itr.next();

		delete("giffilelist",
				"filename=?", new String[] { fileName });
		FileUtils.deleteLocalFile(fileName);
		FileUtils.deleteLocalFile(FileUtils
				.getScreencapThumbFilePath(fileName));
		}
	}
	
//  same as deleteFiles(Set selectedFiles), for the recordfilelist table
	public void deleteRecordFiles(Set selectedFiles) {
		if (selectedFiles == null) {
			LogUtils.error("ExtendedDBHandler", "deleteFile:  filename is null");
			return;
		}
		Iterator itr = selectedFiles.iterator();
		String fileName = null;
		while (itr.hasNext()) {
			fileName = (String) itr.next();

		delete("recordfilelist",
				"filename=?", new String[] { fileName });
		FileUtils.deleteLocalFile(fileName);
		// A recording's thumbnail is named after its file name (BitmapCache).
		FileUtils.deleteLocalFile(FileUtils
				.getThumbnailFilePath(new File(fileName).getName()));
		}
	}
}
