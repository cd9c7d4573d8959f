/*
 * Static helpers shared by the app: extension patterns for classifying file paths, dp-to-pixel
 * conversion, date formatting, and queries about the top running task. It also covers launcher
 * shortcut and app-settings intents, asset copying, a lazily created single-thread executor, a
 * click debounce and stream reading. Most methods keep no state; executor and lastClickTime are
 * static and shared by every caller.
 */
package com.lorbetor.xiyangjing.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.helper.StorageHelper;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * One executor for all callers, so tasks submitted from anywhere run one at a time in
	 * submission order.
	 */
	private static ExecutorService executor;
	
	/**
	 * Starts at 0, so the first isRapidRepeat call sees a large gap and is accepted.
	 */
	private static long lastClickTime;
	
	public static boolean hasSdCardPath() {
		return !TextUtils.isEmpty(StorageHelper.getSdCardPath());
	}
	
	/**
	 * The (?i) after the dot makes the extension case-insensitive and $ anchors it at the end, so
	 * "a.PNG" matches but "a.png.bak" does not.
	 */
	public static final Pattern imageExtPattern = Pattern
			.compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe)$");

	public static final Pattern documentExtPattern = Pattern
			.compile("\\.(?i)(doc|docx|xls|xlsx|ppt|pptx|xlt|xltx|pdf|dot|dotx|txt|ods|xhtml|rtf|ots|odm|odt|html)$");
	
	public static final Pattern audioExtPattern = Pattern
			.compile("\\.(?i)(aac|mp3|wma|wav|mid|amr|asf|asx)$");
	
	public static final Pattern archiveExtPattern = Pattern
			.compile("\\.(?i)(zip|rar|7z|gz|tar)$");

	/**
	 * asf is in both the audio and video lists, so such a file passes both checks.
	 */
	public static final Pattern videoExtPattern = Pattern
			.compile("\\.(?i)(flv|mpeg4|mpeg2|3gp|rm|mov|rmvb|mkv|wmv|avi|f4v|mp4|m3u8|m3u|asf|mov|3g2|mj2|mpeg|ts|m4v|webm|swf|dat|divx)$");

	private static float scale = 1;

	/**
	 * 4 MiB, that is 4,194,304 bytes.
	 */
	public static int cacheBufferSize = 1024 * 1024 * 4;
	
	public final static int sdkVersion = Build.VERSION.SDK_INT;// android os version code

	/**
	 * convert dp to px
	 */
	public static int dp2px(Context context, float dpValue) {
		if (null != context) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		} else {
			return (int) dpValue;

		}
	}

	/**
	 * The pattern gives eight digits, year then month then day. A new SimpleDateFormat per call
	 * keeps that non-thread-safe formatter unshared.
	 */
	public static String formatDate(long curMills) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.SIMPLIFIED_CHINESE);
		String cur = format.format(new Date(curMills));
		LogUtils.debug("Util", "cur::" + cur);
		return cur;
	}

	public static boolean isVideoFile(String path) {
		// Null or empty paths are not video files.
		if (TextUtils.isEmpty(path)) {
			return false;
		} else {
			return AppUtils.videoExtPattern.matcher(path).find();
		}
	}
	
	/**
	 * get the package name of top activity
	 */
	@SuppressWarnings("deprecation")
	public static String getTopPackageName() {
		ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos.isEmpty()) {
			return null;
		} else {
			return runningTaskInfos.get(0).topActivity.getPackageName();
		}
	}

	/**
	 * get current top Activity name
	 */
	@SuppressWarnings("deprecation")
	public static String getTopActivityClassName() {
		ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String topActivityClassName = "";
		if (runningTaskInfos.isEmpty() == false) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}
	
	/**
	 * Compares the top task's package with ApplicationWrapper's packageName; false when no task is
	 * reported.
	 */
	public static boolean isAppOnTop() {
		ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {  
			@SuppressWarnings("deprecation")
			String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
			LogUtils.debug("Util", "isActivityOnTop: " + packageName);
			return packageName.equals(ApplicationWrapper.getInstance().packageName);
		} else {  
			return false;
		}  
	}
	
	/**
	 * get the package name of top activity, or empty string
	 */
	@SuppressWarnings("deprecation")
	public static String getTopPackageNameOrEmpty() {
		ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
			return "";
		} else {
			return runningTaskInfos.get(0).topActivity.getPackageName();
		}
	}
	
	/**
	 * Asks the launcher, through its install-shortcut broadcast, for an icon with the app's name
	 * that starts targetClass; "duplicate" false asks it not to add a second copy.
	 */
	public static void addLauncherShortcut(Context context, Class<?> targetClass) {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		shortcutintent.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, targetClass);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutintent);
	}
	
	public static boolean copyAsset(Context context, String assetPath, String name, String path) {
		try {
			// An empty assetPath reads from the assets root; otherwise a separator joins folder
			// and name.
			if (!TextUtils.isEmpty(assetPath)) {
				assetPath += File.separator;
			}
			// Both streams are closed on an error too.
			try (InputStream in = context.getAssets().open(assetPath + name);
					FileOutputStream out = new FileOutputStream(path + File.separator + name)) {
				byte[] buffer = new byte[1024 * 10];
				int length = -1;
				// read returns -1 at end of stream, which ends the loop. The destination file is
				// overwritten if it already exists.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
			return true;
		} catch (IOException e) {
			// Any IOException, including a missing asset or an unwritable destination, is logged
			// and reported as false.
			LogUtils.debug("Util", e.getMessage());
			return false;
		}
	}

	public static ExecutorService getSingleThreadExecutor() {
		if (null == executor) {
			executor=Executors.newSingleThreadExecutor();
		}
		return executor;
	}
	
	/**
	 * Opens the system details screen for packageName through a "package:" URI.
	 */
	public static void openAppSettings(Context context, String packageName) {
		Intent intent = new Intent();
	    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    Uri uri = Uri.fromParts("package", packageName, null);
	    intent.setData(uri);
	    context.startActivity(intent);
	}
	
	// true if called again within 1500 ms of the last accepted call
	public static boolean isRapidRepeat() {
		long now = System.currentTimeMillis();
		long timeD = now - lastClickTime;
		// Rejected calls do not move lastClickTime. If a call is accepted at 1000, one at 2400 is
		// rejected (gap 1400) and one at 2600 accepted (gap 1600). A gap of zero or less, as after
		// a clock change, is accepted.
		if (0 < timeD && timeD < 1500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
	
	/**
	 * Null gives null. Each line gets a trailing "\n" and bytes are decoded with the platform
	 * default charset. Read errors are swallowed, returning the text read so far, and closing the
	 * stream is attempted in every case.
	 */
	public static String readStreamToString(InputStream in) {
		if (in == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
}
