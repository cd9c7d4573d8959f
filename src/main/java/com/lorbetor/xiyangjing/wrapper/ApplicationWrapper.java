/*
 * Holds the app's version name, version code, package name and distribution channel in one lazily
 * built singleton, which init fills from a Context. init reads the package info first, then the
 * first line of the channel asset, and then logs the result through toString.
 */
package com.lorbetor.xiyangjing.wrapper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ApplicationWrapper {

	/**
	 * Fields start empty or zero, and they stay that way if init is never called or a lookup
	 * fails.
	 */
	public String versionName = "";
	public int versionCode = 0;
	public String packageName = "";
	public String channel = "";
	

	private ApplicationWrapper() {
	}

	@Override
	public String toString() {
		String str = "versionName=" + this.versionName + ";versionCode="
				+ this.versionCode + ";packageName=" + this.packageName
				+ ";channel=" + this.channel + ";";
		LogUtils.debug("ApplicationWrapper", "toString: " + str);
		return str;
	}

	private static ApplicationWrapper instance = null;

	public static ApplicationWrapper getInstance()

	{
		if (instance == null)
			instance = new ApplicationWrapper();
		return instance;
	}

	public void init(Context context) {
		initPackageInfo(context);
		initChannel(context);
		toString();
	}

	private void initPackageInfo(Context context) {
		packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(packageName,
					PackageManager.GET_PROVIDERS);
			if (pinfo != null) {
				versionName = pinfo.versionName;
				versionCode = pinfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.error("ApplicationWrapper", "init: " + e.toString());
		}
	}
	
	private void initChannel(Context context) {
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new InputStreamReader(context
					.getAssets().open("channel")));
			// readLine returns null for an empty asset, and TextUtils.isEmpty treats null like an
			// empty line, so both cases fall back to 17; if the asset cannot be opened, the
			// channel stays empty.
			channel = fileReader.readLine();
			if (TextUtils.isEmpty(channel)) {
				channel = "17";
			}
		} catch (IOException e) {
			LogUtils.error("ApplicationWrapper",
					"initChannel: " + e.toString());
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					LogUtils.error("ApplicationWrapper",
							"initChannel: " + e.toString());
				}
			}
		}
	}

}
