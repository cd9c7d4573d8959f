/*
 * Carries one file's path, package, cover name, server name, id and duration into the database
 * save calls. The getters for path, package and cover turn null into an empty string and store it,
 * so callers never receive null from them.
 */
package com.lorbetor.xiyangjing.wrapper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.util.LogUtils;

public class FileWrapper {

	private String filePath;
	private int fileId;
	private String packageName;
	private String coverName;
	private String serverFileName;
	private int duration;

	public FileWrapper() {
	}

	public String getFilePath() {
		if (filePath == null) {
			filePath = "";
		}
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}

	public String getPackageName() {
		if (packageName == null) {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * On success the stored value becomes the package name, a semicolon and then the app's label,
	 * so pkg becomes pkg;Label; an unknown package keeps the bare name and logs the error.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		try {
			ApplicationInfo appInfo = MyApplication.getAppContext()
					.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
			String appname = appInfo.loadLabel(MyApplication
					.getAppContext().getPackageManager()).toString();
			this.packageName += ";" + appname;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.error("FileWrapper", e.getMessage());
		}
	}

	public int getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		String str = "id:" + this.fileId + ":filepath" + this.filePath
				+ ":server_filename" + this.serverFileName + ":packagename"
				+ this.packageName;
		LogUtils.debug("FileWrapper", "toString: " + str);
		return str;
	}

	public String getCoverName() {
		if (coverName == null) {
			coverName = "";
		}
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}
}
