/*
 * Caches screen measurements in one singleton: density, the usable display size, the full real
 * screen size, the status bar height and the pixel depth. Each setter writes the field and a
 * preference, and each getter falls back to that preference when the field is zero or less. As a
 * result, values saved in an earlier run are served before init runs in this process. init takes
 * an Activity, reads the metrics once, fills the fields through the setters, and then picks a
 * Bitmap.Config from the pixel depth.
 */
package com.lorbetor.xiyangjing.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenWrapper {

	public int screenWidth = 0;
	public int screenHeight = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public int statusBarHeight = 0;
	public int bytesPerPixel = 0;
	private int bitsPerPixel = 0;
	/**
	 * Stays RGB_565 unless init sees a 32-bit display on an API level below 17.
	 */
	public Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private float density = 0;
	private int densityDpi = 0;
	/**
	 * Guards init so the metrics are read only once per instance, even if several activities call
	 * it.
	 */
	private boolean initialized = false;

	private void setBytesPerPixel(int bytesPerPixel) {
		this.bytesPerPixel = bytesPerPixel;
		PreferenceHelper.putInt("screen_bytesPerPixel", bytesPerPixel);
	}

	private void setDensity(float density) {
		this.density = density;
		PreferenceHelper.putFloat("screen_density", density);
	}

	private void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
		PreferenceHelper.putInt("screen_densityDpi", densityDpi);
	}

	private ScreenWrapper() {

	}

	public float getDensity() {
		// Falls back to the stored density, or to 2 if none was ever saved.
		if (density <= 0) {
			density = PreferenceHelper.getPreferences()
					.getFloat("screen_density", 2);
		}
		return density;
	}

	public int getScreenWidth() {
		if (this.screenWidth <= 0) {
			// A stored 0 means nothing was saved yet; the field stays 0, so the next call reads
			// the preferences again.
			this.screenWidth = PreferenceHelper.getPreferences().getInt(
					"screen_width", 0);
		}
		return this.screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		PreferenceHelper.putInt("screen_width", screenWidth);
	}

	public int getScreenHeight() {
		if (this.screenHeight <= 0) {
			this.screenHeight = PreferenceHelper.getPreferences().getInt(
					"screen_height", 0);
		}
		return this.screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
		PreferenceHelper.putInt("screen_height", screenHeight);
	}

	public int getDisplayWidth() {
		if (this.displayWidth <= 0) {
			this.displayWidth = PreferenceHelper.getPreferences().getInt(
					"display_width", 0);
		}
		return this.displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
		PreferenceHelper.putInt("display_width", displayWidth);
	}

	public int getDisplayHeight() {
		if (this.displayHeight <= 0) {
			this.displayHeight = PreferenceHelper.getPreferences().getInt(
					"display_height", 0);
		}
		return this.displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
		PreferenceHelper.putInt("display_height", displayHeight);
	}

	public int getStatusBarHeight() {
		if (this.statusBarHeight <= 0) {
			this.statusBarHeight = PreferenceHelper.getPreferences().getInt(
					"statusBar_height", 0);
		}
		return this.statusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
		PreferenceHelper.putInt("statusBar_height", statusBarHeight);
	}

	private static ScreenWrapper instance = null;

	public static ScreenWrapper getInstance()

	{
		if (instance == null)
			instance = new ScreenWrapper();
		return instance;
	}

	/**
	 * getRealMetrics is called by reflection and gives the full screen size, including the areas
	 * under system bars that getMetrics leaves out; on any failure the real size keeps its earlier
	 * value.
	 */
	private void readRealMetrics(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Class c;
		try {
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			instance.setScreenWidth(dm.widthPixels);
			instance.setScreenHeight(dm.heightPixels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readStatusBarHeight(Activity activity) {
		try {
			// Reads the resource id from the status_bar_height field of the platform's internal
			// dimen class by reflection, then converts it to pixels for this activity; if any step
			// fails, the failure is logged and the height is left as before.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			int statusBarHeight = activity.getResources().getDimensionPixelSize(
					resourceId);
			instance.setStatusBarHeight(statusBarHeight);
		} catch (Exception e1) {
			LogUtils.error("", "get status bar height fail");
			e1.printStackTrace();
		}
	}

	@Override
	public String toString() {
		String r = "ScreenWrapper: width=" + this.screenWidth + ";height="
				+ this.screenHeight + ";density=" + this.density + ";bytespp="
				+ this.bytesPerPixel + ";bitspp=" + this.bitsPerPixel
				+ ";densityDpi=" + this.densityDpi;
		return r;
	}

	public void init(Activity activity) {
		if (initialized)
			return;
		initialized = true;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Values land on the singleton instance, which is the same object as this when init is
		// reached through getInstance.
		instance.setDensityDpi(dm.densityDpi);
		instance.setDensity(dm.density);
		instance.setDisplayHeight(dm.heightPixels);
		instance.setDisplayWidth(dm.widthPixels);
		readRealMetrics(activity);
		readStatusBarHeight(activity);
		int pixelFormat = display.getPixelFormat();
		PixelFormat pixelFormatInfo = new PixelFormat();
		PixelFormat.getPixelFormatInfo(pixelFormat, pixelFormatInfo);
		instance.setBytesPerPixel(pixelFormatInfo.bytesPerPixel);
		// bitsPerPixel is set directly, so unlike the other values it is not saved to preferences.
		instance.bitsPerPixel = pixelFormatInfo.bitsPerPixel;
		LogUtils.debug("ScreenWrapper", "getScreen: " + instance.toString());

		// Example: a 32-bit format picks ARGB_8888 here, but on API 17 or later the check below
		// sets it back to RGB_565; other depths keep the current config.
		switch (instance.bitsPerPixel) {
		case 32:
			instance.bitmapConfig = Bitmap.Config.ARGB_8888;
			break;
		case 16:
			instance.bitmapConfig = Bitmap.Config.RGB_565;
			break;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && instance.bitsPerPixel == 32) {
			instance.bitmapConfig = Bitmap.Config.RGB_565;
		}

		// test sdk
		if (android.os.Build.MODEL.equalsIgnoreCase("SDK")) {
			// Writes the fields directly, so this emulator override is not stored in preferences.
			instance.screenWidth = 480;
			instance.screenHeight = 800;
		}
		LogUtils.debug("ScreenWrapper", "init: ");
	}

}
