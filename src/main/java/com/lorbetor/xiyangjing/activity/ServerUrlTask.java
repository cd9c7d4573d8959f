/*
 * Uploads a GIF for sharing: onPreExecute shows progress, the background step uploads the file
 * with its cover and stores the returned server name in giffilelist, progress is relayed as
 * percentages, and onPostExecute closes the dialog and either shares or shows a failure toast.
 * UploadProgressListener feeds progress in through reportProgress.
 */
package com.lorbetor.xiyangjing.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class ServerUrlTask extends AsyncTask<String, Integer, String> {
	final SNSShareGifActivity parent;

	ServerUrlTask(SNSShareGifActivity act) {
		parent = act;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.debug("SNSShareGifActivity", "getServerUrlTask   onPreExecute");
		super.onPreExecute();
		parent.showProgress();
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtils.debug("SNSShareGifActivity", "getServerUrlTask   doInBackground");
		ApiClient client = new ApiClient();
		// The URL is also kept on parent, because onPostExecute checks parent.serverFileName rather
		// than its argument.
		parent.serverFileName = client.uploadVideoSimple(parent.filePath, VideoCatalog.gifCoverPath, parent.packageName,
				parent.appName, new UploadProgressListener(ServerUrlTask.this));

		// A null or empty name skips the database update and returns null.
		if (TextUtils.isEmpty(parent.serverFileName)) {
			return null;
		} else {
			ContentValues values = new ContentValues();
			values.put("serverfilename", parent.serverFileName);
			// Only rows whose filename equals the local path get the server name.
			ExtendedDBHandler.getInstance().update("giffilelist", values,
					"filename= ?", new String[] { parent.filePath });
			return parent.serverFileName;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is a percentage from UploadProgressListener, shown both on the bar and as text
		// such as "25%".
		parent.progressBar.setProgress(values[0]);
		parent.progressPoint.setText(values[0] + "%");
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtils.debug("SNSShareGifActivity", "getServerUrlTask   onPostExecute");
		super.onPostExecute(result);
		if (parent.progressDialog != null && parent.progressDialog.isShowing()) {
			parent.progressDialog.dismiss();
		}
		if (TextUtils.isEmpty(parent.serverFileName)) {
			Toast.makeText(parent, parent.getString(R.string.dialog_share_update_failed), Toast.LENGTH_SHORT).show();
		} else {
			parent.shareToChannel();
		}
	}

	// 供上传进度监听发布进度
	void reportProgress(int percent) {
		// AsyncTask hands each published value to onProgressUpdate on the UI thread.
		publishProgress(percent);
	}
}
