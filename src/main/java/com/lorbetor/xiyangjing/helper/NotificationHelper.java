/*
 * Routes status-bar feedback. Start, stop, record-button, cancel and dismiss calls go straight to
 * NotificationService. showQuickBar picks between the service's quick bar and a plain notification
 * based on "setting_open_quickbar", which defaults to on. showNotification posts an
 * auto-cancelling notification that opens MainActivity. collapseStatusBar closes the notification
 * shade through reflection.
 */
package com.lorbetor.xiyangjing.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.service.NotificationService;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.lang.reflect.Method;

public class NotificationHelper {

	private static NotificationHelper instance = null;

	private NotificationHelper() {

	}

	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	public void startQuickBar() {
		NotificationService.startService();
	}

	public void stopQuickBar() {
		NotificationService.stopService();
	}

	public void showQuickBar(final String title) {

		if (PreferenceHelper.getPreferences().getBoolean(
				"setting_open_quickbar", true)) {
			NotificationService.showQuickBar(title);
		} else {
			showNotification(MyApplication.getAppContext(), title);
		}
	}

	/*
	 * show notification on status bar
	 */
	public void showNotification(Context context, String title) {

		// A null title posts nothing. An empty title still posts.
		if (title == null) {
			return;
		}
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 4 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent with
		// a fresh one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				4, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.notification_icon_statusbar)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title)
				.setTicker(title).setContentIntent(pendingIntent)
				.setAutoCancel(true);
		NotificationManager manager = (NotificationManager) MyApplication
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the fixed id 1 means each call replaces the previous notification rather than
		// stacking a new one.
		int notificationId = 1;
		manager.notify(notificationId, builder.getNotification());
	}

	public void collapseStatusBar(Context context) {

		try {
			Object statusBarService = context
					.getSystemService("statusbar");
			Method collapseStatus = null;

			// At API 16 and below the service method is collapse(); later versions use
			// collapsePanels(). A missing method or refused call is caught and logged, and the
			// shade stays open.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
				collapseStatus = statusBarService.getClass().getMethod(
						"collapse");
			else
				collapseStatus = statusBarService.getClass().getMethod(
						"collapsePanels");

			collapseStatus.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.error("NotificationHelper", ex.getMessage());
		}
	}

	public void setRecordButtonEnabled(boolean enable) {
		NotificationService.setRecordButtonEnabled(enable);
	}
	
	public void removeQuickBarNotification(int id) {
		NotificationService.cancelNotification(id);
	}
	
	public void dismissQuickBar() {
		NotificationService.dismissQuickBar();
	}
}
