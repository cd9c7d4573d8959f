package com.lorbetor.xiyangjing.database;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Loader that queries one table through ExtendedDBHandler and reloads when its cursor reports a
 * content change.
 */
public class ExtendedCursorLoader extends AsyncTaskLoader<Cursor> {
	final Loader.ForceLoadContentObserver forceLoadObserver = new Loader.ForceLoadContentObserver();

	Cursor cursor;

	String table;

	String[] projection;

	String selection;

	String[] selectionArgs;

	String sortOrder;

	public ExtendedCursorLoader(Context context, String table,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		super(context);
		this.table = table;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	/* Runs on a worker thread */
	@Override
	public Cursor loadInBackground() {
		return loadCursor();
	}

	/* Runs on the UI thread */
	public void setCursor(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	public Cursor loadCursor() {
		Cursor cursor = ExtendedDBHandler.getInstance().query(table,
				projection, selection, selectionArgs, sortOrder);

		if (cursor != null) {
			LogUtils.debug("ExtentedCursorLoader", "loadInBackground: " + cursor.getCount());
			// A change notification on the cursor triggers forceLoadObserver, which starts a new
			// load.
			registerObserver(cursor, forceLoadObserver);
		}
		return cursor;
	}

	void registerObserver(Cursor cursor, ContentObserver observer) {
		cursor.registerContentObserver(forceLoadObserver);
	}
	
	@Override
	public void deliverResult(Cursor cursor) {
		setCursor(cursor);
	}

	/**
	 * Starts an asynchronous load of the cursor data. When the result is
	 * ready the callbacks will be called on the UI thread. If a previous load
	 * has been completed and is still valid the result may be passed to the
	 * callbacks immediately.
	 * 
	 * <p>
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading() {
		// A cached cursor is redelivered at once. A new load starts only if content changed while
		// stopped or nothing has been loaded yet.
		if (cursor != null) {
			setCursor(cursor);
		}

		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	/**
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		releaseCursor(cursor);
	}
	
	public void releaseCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
			String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix);
		writer.print("mTable=");
		writer.println(table);
		writer.print(prefix);
		writer.print("mProjection=");
		writer.println(Arrays.toString(projection));
		writer.print(prefix);
		writer.print("mSelection=");
		writer.println(selection);
		writer.print(prefix);
		writer.print("mSelectionArgs=");
		writer.println(Arrays.toString(selectionArgs));
		writer.print(prefix);
		writer.print("mSortOrder=");
		writer.println(sortOrder);
		writer.print(prefix);
		writer.print("mCursor=");
		writer.println(cursor);
		writer.print(prefix);
	}
}
