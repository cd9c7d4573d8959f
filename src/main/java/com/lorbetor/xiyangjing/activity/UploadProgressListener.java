/*
 * Converts the transferred amount into a whole percentage of VideoCatalog.uploadContentLength and
 * passes it to ServerUrlTask to show; multiplying before dividing keeps small fractions from
 * truncating to zero.
 */
package com.lorbetor.xiyangjing.activity;

import com.lorbetor.xiyangjing.network.UploadListener;
import com.lorbetor.xiyangjing.util.VideoCatalog;

class UploadProgressListener implements UploadListener {
	final ServerUrlTask task;

	UploadProgressListener(ServerUrlTask st) {
		task = st;
	}

	@Override
	public void onProgress(long transferred) {
		// Percent = transferred * 100 / VideoCatalog.uploadContentLength; for example, 512 of 2048
		// gives 25.
		task.reportProgress((int) (transferred * 100 / VideoCatalog.uploadContentLength));
	}
}
