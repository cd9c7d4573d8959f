/*
 * Creates and migrates the app's SQLite file at schema version 2, with three tables that share a
 * filename, date, timestamp and package layout. A fresh install runs onCreate, which builds the
 * current schema directly, so onUpgrade only runs for files created at an older version. The
 * migration step uses the owning ExtendedDBHandler's table and column probes.
 */
package com.lorbetor.xiyangjing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbetor.xiyangjing.util.LogUtils;

class DatabaseHelper extends SQLiteOpenHelper {
	final ExtendedDBHandler handler;

	public DatabaseHelper(ExtendedDBHandler handler, Context context) {
		// Raising this version makes SQLiteOpenHelper call onUpgrade on existing files, so each
		// bump needs a matching case in the switch below.
		super(context, "xiyangjing.db", null,
				2);
		this.handler = handler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.debug("ExtendedDBHandler", "onCreate: " + db.getVersion());
		createTables(db);
		createIndexes(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.debug("ExtendedDBHandler", "onUpgrade: from version " + oldVersion + " to "
				+ newVersion);
		// Applies each version step in turn: going from 1 to 2 runs i = 2 once, and a jump from 1
		// to 3 would run i = 2 and then i = 3.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			LogUtils.debug("ExtendedDBHandler", "Database upgrade from " + (i - 1) + " to "
					+ i);
			switch (i) {
			case 2: {
				// Both checks make the step repeatable: the table is created only if absent, and
				// duration is added only to a recordfilelist that lacks it.
				if (!handler.isTableExist(db, "recordfilelist")) {
					db.execSQL("CREATE TABLE recordfilelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, covername TEXT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT,duration INTEGER);");

					db.execSQL("CREATE INDEX idx_recordfilename ON recordfilelist(filename);");

				}
				if (!handler.checkColumnExists(db, "recordfilelist", "duration")) {
					db.execSQL("ALTER TABLE recordfilelist ADD COLUMN duration INTEGER");
				}
			}
			}
		}

	}

	private void createTables(SQLiteDatabase db) {
		LogUtils.debug("ExtendedDBHandler", "createTable");
		db.execSQL("CREATE TABLE filelist (_id INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT);");
		db.execSQL("CREATE TABLE giffilelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, covername TEXT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT);");
		db.execSQL("CREATE TABLE recordfilelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, covername TEXT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT,duration INTEGER);");
	}

	private void createIndexes(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX idx_filename ON filelist(filename);");
		db.execSQL("CREATE INDEX idx_giffilename ON giffilelist(filename);");
		db.execSQL("CREATE INDEX idx_recordfilename ON recordfilelist(filename);");
	}

}
