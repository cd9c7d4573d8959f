/*
 * Carries a share Bundle onto a background thread. When run, it passes the helper's Activity, the
 * Bundle and a new QZoneListener to qqShare.a.
 */
package com.lorbetor.xiyangjing.helper;

import android.os.Bundle;

class QZoneShareRunnable implements Runnable {

	final QZoneHelper qzoneHelper;
	final Bundle bundle;
	QZoneShareRunnable(QZoneHelper qzoneHelper, Bundle bundle) {
		this.qzoneHelper = qzoneHelper;
		this.bundle = bundle;
	}


	@Override
	public void run() {

		qzoneHelper.qqShare.a(qzoneHelper.activity, bundle, new QZoneListener(QZoneShareRunnable.this));
	}

}
