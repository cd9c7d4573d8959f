package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Locates writable external storage and cache directories.
 */
public class StorageHelper {

    private static String sdcardPath = null;

    /**
     * The result is kept in sdcardPath and reused while it is non-null.
     */
    public static String getSdCardPath() {

        if (sdcardPath == null) {
            // The matched device models get the fixed path /sdcard/ instead of the lookup.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                    && (Build.MODEL.startsWith("MI 3") || Build.MODEL.startsWith("MI 4"))) {
                sdcardPath = "/sdcard/";
            } else {
                sdcardPath = findSdCardDir();
            }

            // If the shell cannot enter the path, every "/0" segment is rewritten, e.g.
            // /storage/emulated/0 becomes /storage/emulated/legacy. With no storage found the path
            // stays null.
            if (sdcardPath != null && !ShellExecutor.execute("cd " + sdcardPath)) {
                LogUtils.debug("StorageHelper", "API取得的路径shell下不可用");

                if (sdcardPath.contains(File.separator + "0")) {
                    sdcardPath = sdcardPath.replace(File.separator + "0", File.separator + "legacy");
                }
            }
        }

        LogUtils.debug("StorageHelper", "getSdCardPath   sdcardPath = " + sdcardPath);
        return sdcardPath;
    }

    /**
     * get the sdcard directory
     *
     * @return path of sdcard
     */
    public static String findSdCardDir() {
        // Tries primary external storage first, then vold.fstab mount points. Returns null if none
        // is writable. The primary path has no trailing separator; the fallback always has one.
        String sdcardPath = null;

        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());

        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
            if (sdDir.exists() && sdDir.canWrite()) {
                return sdDir.getAbsolutePath();
            }
        }

        ArrayList<String> devMountList = readMountPoints();

        if (devMountList == null || devMountList.isEmpty()) {
            return sdcardPath;
        }

        String storagePath = null;
        // An existing writable entry counts only when its probe directory can be created; the
        // last such entry wins.
        for (String path : devMountList) {
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                File test = new File(file.getAbsolutePath(), "test_"
                        + System.currentTimeMillis());
                // The probe name includes the current time so it does not collide with an existing
                // entry.
                if (test.mkdirs()) {
                    test.delete();
                    storagePath = file.getAbsolutePath();
                }

            }
        }

        if (storagePath != null) {
            sdcardPath = new File(storagePath).getAbsolutePath();
            if (!sdcardPath.endsWith(File.separator)) {
                sdcardPath += File.separator;
            }
        }

        return sdcardPath;
    }

    /**
     * Returns null when /etc/vold.fstab is absent. Otherwise it collects the third field of each
     * dev_mount line, e.g. "dev_mount sdcard /mnt/sdcard auto" gives /mnt/sdcard.
     */
    private static ArrayList<String> readMountPoints() {

        ArrayList<String> list = null;

        if (!new File("/etc/vold.fstab").exists()) {
            return list;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(
                    "/etc/vold.fstab"));
        } catch (FileNotFoundException e1) {
            // A table that exists but cannot be opened gives no mount points.
            LogUtils.error("StorageHelper", e1.getMessage());
            return list;
        }

        String line = null;
        list = new ArrayList<String>();

        try {
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("dev_mount")) { //$NON-NLS-1$

                    // Fields are split on any run of spaces or tabs; a line without a third field
                    // gives no mount point.
                    String[] lineElements = line.split("\\s+"); //$NON-NLS-1$
                    if (lineElements.length > 2) {
                        String mountPath = lineElements[2];
                        list.add(mountPath);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.error("StorageHelper", e.getMessage());
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                LogUtils.error("StorageHelper", e.getMessage());
            }
        }
        return list;
    }

    /**
     * Prefers the external cache dir when storage is mounted or non-removable and the dir is there,
     * else the internal one. The returned directory is not created here.
     */
    public static File getCacheDirFile(Context context, String uniqueName) {

        String path = null;

        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }

        File cacheDir = new File(path + File.separator + uniqueName);

        return cacheDir;
    }

}
