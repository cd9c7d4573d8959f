/*
 * Deletes the files picked in batch mode on a background thread, choosing the delete call by
 * MainActivity.batchType, then on the UI thread clears the selection, refreshes the list, leaves
 * batch mode and closes the progress dialog.
 */
package com.lorbetor.xiyangjing.activity;

import android.os.AsyncTask;

import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.util.VideoCatalog;

//批量删除所选文件
class BatchDeleteTask extends AsyncTask<Void, Void, Void> {
	final MainActivity parent;

	BatchDeleteTask(MainActivity activity) {
		parent = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only types 1, 2 and 4 delete anything; any other value skips deletion, but onPostExecute
		// still clears the selection.
		switch (MainActivity.batchType) {
		case 1:
			ExtendedDBHandler.getInstance().deleteFiles(VideoCatalog.selectedFiles);
			break;
		case 2:
			ExtendedDBHandler.getInstance().deleteRecordFiles(VideoCatalog.selectedFiles);
			break;
		case 4:
			ExtendedDBHandler.getInstance().deleteGifFiles(VideoCatalog.selectedFiles);
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		VideoCatalog.selectedFiles.clear();
		parent.refreshList();
		MainActivity.instance.exitBatchMode();
		parent.progressDialog.dismiss();
	}
}
