/*
 * Builds the app's storage paths under the SD card root: a visible kaka_screencap tree for
 * exported images and videos, and a hidden .kaka_screencap tree for screenshots, thumbnails, GIFs
 * and caches. It also provides file operations on those paths. The path helpers turn a base name
 * into a full path, and thumbnail and screenshot paths map onto each other by swapping the
 * sub-folder. The copy helpers feed syncPicToAlbum, which exports into the image folder and
 * triggers a media scan. getFileSize walks folders recursively and returns a rounded size in a
 * chosen unit.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/** 文件的管理 */
public class FileUtils {

    /** 图片和视频主目录 */
    public final static String screencapDirName = File.separator + "kaka_screencap" + File.separator;

    /** 图片保存目录 */
    public final static String imagesDirName = File.separator + "kaka_images" + File.separator;

    /** 视频保存目录 */
    public final static String videosDirName = File.separator + "kaka_videos" + File.separator;

    /** 隐藏目录 */
    public final static String hiddenScreencapDirName = File.separator + ".kaka_screencap" + File.separator;

    /** 视频或者图片缓存目录 */
    public final static String screencapSubName = File.separator + "screencap" + File.separator;

    /** GIF目录名称 */
    public static final String gifSubName = File.separator + "gif" + File.separator;

    /** 视频或者图片缩略图目录名称 */
    public static final String thumbSubName = File.separator + "thumb" + File.separator;

    /** 缓存图片目录 */
    public static final String cacheSubName = File.separator + "cache" + File.separator;

    /**
     * Sub-folder name for a second cache; cache2Folder joins it to the hidden root.
     */
    public static final String cache2SubName = File.separator + "cache2" + File.separator;

    /** 隐藏根路径 /mnt/sd/.kaka_screencap/ */
    public static final String hiddenRootDir = StorageHelper.getSdCardPath() + hiddenScreencapDirName;

    /** 缓存目录 */
    public static final String cacheFolder = hiddenRootDir + cacheSubName;

    /** 截的屏缓存目录 */
    public static final String screencapFolder = hiddenRootDir + screencapSubName;

    /** 截的Gif图目录 */
    public static final String gifFolder = hiddenRootDir + gifSubName;

    /** 图片和视频完整路径 /mnt/sd/kaka_screencap/ */
    public static final String screencapRootDir = StorageHelper.getSdCardPath() + screencapDirName;

    /** 导出图片目录 */
    public static final String exportImageDir = screencapRootDir + imagesDirName;

    /** 导出视频目录 */
    public static final String exportVideoDir = screencapRootDir + videosDirName;

    /** 缩略图目录 */
    public static final String thumbFolder = hiddenRootDir + thumbSubName;

    /**
     * Like the other folder constants, this path contains a doubled separator, since hiddenRootDir
     * ends with one and the sub-name starts with one; java.io.File collapses it.
     */
    public static final String cache2Folder = hiddenRootDir + cache2SubName;

    /** 录屏临时视频目录, relative to the sdcard path (the root recorder writes there): .kaka_screencap/ */
    public static final String tempVideoDir = ".kaka_screencap" + File.separator;

    /** 图片和视频主目录名, relative to the sdcard path: kaka_screencap */
    public static final String appDir = "kaka_screencap";

    /** 视频保存目录名, relative to appDir: kaka_videos/ (/sdcard/ + appDir/videoDir is exportVideoDir) */
    public static final String videoDir = "kaka_videos" + File.separator;

    /**
     * Returns the current time in milliseconds as decimal text. Two calls in the same millisecond
     * return the same string, and uniqueTimestamp works the same way.
     */
    public static String currentTimestamp() {
        return "" + Calendar.getInstance().getTimeInMillis();
    }

    public static String uniqueTimestamp() {
        Calendar calendar = Calendar.getInstance();

        return "" + calendar.getTimeInMillis();
    }

    /**
     * 缩略图路径(本地路径) eg:/mnt/sd/.kaka_screencap/thumb/ + unique_timestamp_jpg
     */
    public static String getThumbnailFilePath(String filename) {
        // An empty or null name logs an error and gives an empty path, not null; the other path
        // helpers follow the same rule.
        if (TextUtils.isEmpty(filename)) {
            LogUtils.error("FileHelper", "getThumbnailFilePath:  filename is empty");
            return "";
        }
        // For filename 1500 this yields thumbFolder + 1500_jpg; the _jpg is part of the name, not
        // an extension.
        String filePath = thumbFolder + filename + "_jpg";
        LogUtils.debug("FileHelper", "getThumbnailFilePath: " + filePath);

        return filePath;
    }

    /** 截的屏路径(本地路径)eg:/mnt/sd/.kaka_screencap/screencap/+ unique_timestamp_jpg */
    public static String getScreencapFilePath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            LogUtils.error("FileHelper", "getScreencapFilePath:  filename is empty");
            return "";
        }
        // Screenshots use the same _jpg naming as thumbnails, so one base name maps into both
        // folders.
        String filePath = screencapFolder + filename + "_jpg";
        LogUtils.debug("FileHelper", "getScreencapFilePath: " + filePath);

        return filePath;
    }

    /**
     * 根据文件名获取导出到相册的截屏路径，文件名中的_jpg替换为.jpg
     */
    public static String getExportFilePath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            LogUtils.error("FileHelper", "getExportFilePath:  filename is empty");
            return "";
        }
        // replaceAll treats _jpg as a pattern and changes every match, so 1500_jpg becomes
        // 1500.jpg in the export image folder.
        String filePath = exportImageDir + filename.replaceAll("_jpg", ".jpg");
        LogUtils.debug("FileHelper", "getExportFilePath: " + filePath);

        return filePath;
    }

    /** GIF文件路径(本地路径) eg:/mnt/sd/.kaka_screencap/gif/+ unique_timestamp.gif */
    public static String getGifFilePath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            LogUtils.error("FileHelper", "getGIFFilePath:  filename is empty");
            return "";
        }
        // GIF names get a real .gif extension, unlike the _jpg screenshot names.
        String filePath = gifFolder + filename + ".gif";
        LogUtils.debug("FileHelper", "getGIFFilePath: " + filePath);

        return filePath;
    }

    /**
     * 截的屏缩略图路径(本地路径)eg:/mnt/sd/.kaka_screencap/thumb/+
     * unique_timestamp_jpg
     */
    public static String getScreencapThumbFilePath(String screencapNormalFilePath) {
        if (TextUtils.isEmpty(screencapNormalFilePath)) {
            LogUtils.error("FileHelper", "getScreencapThumbFilePath:  screencapNormalFilePath is empty");
            return "";
        }
        // Only the separator-wrapped sub-folder matches. In
        // /mnt/sd/.kaka_screencap//screencap/7_jpg, the root's screencap follows an underscore, so
        // only the second one becomes /thumb/.
        String filePath = screencapNormalFilePath.replaceAll(screencapSubName, thumbSubName);
        LogUtils.debug("FileHelper", "getScreencapThumbFilePath: " + filePath);

        return filePath;
    }

    /**
     * 截的屏原图路径(本地路径)eg:/mnt/sd/.kaka_screencap/screencap/+
     * unique_timestamp_jpg
     */
    public static String getScreencapNormalFilePath(String screencapThumbnailFilePath) {
        if (TextUtils.isEmpty(screencapThumbnailFilePath)) {
            LogUtils.error("FileHelper", "getScreencapNormalFilePath:  screencapThumbnailFilePath is empty");
            return "";
        }
        // The reverse swap, from thumb to screencap; a path without the thumb sub-folder comes
        // back unchanged.
        String filePath = screencapThumbnailFilePath.replaceAll(thumbSubName, screencapSubName);
        LogUtils.debug("FileHelper", "getScreencapNormalFilePath: " + filePath);

        return filePath;
    }

    /** 删除本地文件 */
    public static boolean deleteLocalFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error("FileHelper", "deleteLocalFile:  filePath is empty");
            return false;
        }
        boolean isSuccess = false;
        File file = new File(filePath);
        if (file.exists()) {
            // The result is false for an empty path, a missing file or a failed delete.
            isSuccess = file.delete();
        }
        LogUtils.debug("FileHelper", "deleteLocalFile: " + isSuccess);

        return isSuccess;
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteDirectory(String dir) {
        boolean success = false;
        try {
            File file = new File(dir);
            // 如果文件夹存在，则进行清空(递归)
            if (file.exists()) {
                if (file.isDirectory()) {
                    // listFiles returns null if the folder cannot be read; the resulting exception
                    // is caught and the method returns false.
                    if (file.listFiles().length == 0) {
                        file.delete();
                    } else {
                        // 递归的方式删除文件夹
                        File delFile[] = file.listFiles();

                        for (int i = 0; i < delFile.length; i++) {
                            if (delFile[i].isDirectory()) {
                                // Sub-folders are cleared first so that the delete on the next
                                // line can remove them, because a folder must be empty to be
                                // deleted.
                                deleteDirectory(delFile[i].getAbsolutePath());
                            }
                            delFile[i].delete();
                        }
                    }
                }
            }
            // Removes the now-empty folder, or a plain file if dir named one. success only reports
            // that no exception occurred, not that anything was deleted.
            file.delete();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /** 根据文件路径拷贝文件 */
    public static void copyFileByPath(String srcFilePath, String descFilePath) {
        // Empty paths are logged and ignored, and no exception reaches the caller.
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(descFilePath)) {
            LogUtils.error("FileHelper", "copyFile:  srcFile or destFile is empty");
            return;
        }
        File fileSrc = new File(srcFilePath);
        File fileDesc = new File(descFilePath);
        copyFile(fileSrc, fileDesc);
    }

    /** 拷贝文件 */
    public static void copyFile(File srcFile, File desFile) {
        if (!srcFile.exists()) {
            LogUtils.error("FileHelper", "copyFile:  srcFile is not exist");
            return;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            // writeStreamToFile closes only its output, so the input opened here is closed in
            // finally.
            writeStreamToFile(inputStream, desFile);
            LogUtils.debug("FileHelper", "copyFile: " + srcFile.getAbsolutePath() + "=" + desFile.getAbsoluteFile());
        } catch (IOException e) {
            LogUtils.error("FileHelper", "copyFile: " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.error("FileHelper", "copyFile: " + e.toString());
                }
            }
        }
    }

    /** 将输入流写入文件 */
    public static void writeStreamToFile(InputStream inputStream, File desFile) {
        FileOutputStream outputStream = null;
        try {
            int byteread = 0;
            byte[] buffer = new byte[1024];
            // Opening the output truncates an existing destination, so a copy overwrites it.
            outputStream = new FileOutputStream(desFile);
            // read returns -1 at the end of the stream, which ends the loop. I/O errors are only
            // logged, so callers cannot tell a partial copy from a full one.
            while ((byteread = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, byteread);
            }
            LogUtils.debug("FileHelper", "copyFile finish");
        } catch (IOException e) {
            LogUtils.error("FileHelper", "copyFile: " + e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.error("FileHelper", "copyFile: " + e.toString());
                }
            }
        }
    }

    /**
     * 同步图片到相册
     */
    public static void syncPicToAlbum(Context context, String srcFilePath, String albumFileName) {
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(albumFileName)) {
            LogUtils.error("FileHelper", "syncPic2Album:  srcFilePath or albumFileName is empty");
            return;
        }
        // For albumFileName 7_jpg the copy goes to the export image folder as 7.jpg, and the scan
        // makes it visible to gallery apps.
        String albumFilePath = getExportFilePath(albumFileName);
        copyFileByPath(srcFilePath, albumFilePath);
        mediaScan(context, albumFilePath);
        LogUtils.debug("FileHelper", "syncPic2Album: ");

    }

    /**
     * 同步文件夹到相册
     */
    public static void syncFolderToAlbum(Context context, String srcFileFolder, String desFileFolder) {
        if (TextUtils.isEmpty(srcFileFolder) || TextUtils.isEmpty(desFileFolder)) {
            LogUtils.error("FileHelper", "syncFolder2Album:  srcFileFolder or desFileFolder is empty");
            return;
        }
        File folder = new File(srcFileFolder);
        // list returns null when the source is not a readable folder, and then nothing is copied.
        String filenames[] = folder.list();
        if (filenames != null) {
            for (String fileName : filenames) {
                String srcFilePath = srcFileFolder + File.separator + fileName;
                // Each entry's own name becomes its album name, so any _jpg in it turns into .jpg.
                syncPicToAlbum(context, srcFilePath, fileName);
            }
        }
        LogUtils.debug("FileHelper", "syncFolder2Album: ");
    }

    /**
     * 使其在媒体库立即生效
     * 
     * @param filePath (eg:/mnt/sd/kaka/data.jpg)
     */
    public static void mediaScan(Context context, String filePath) {
        LogUtils.debug("FileHelper", "mediaScan:()");

        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error("FileHelper", "filePath  is empty");
        } else {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
            context.sendBroadcast(scanIntent);
        }
    }

    /**
     * 取得文件或文件夹大小，type: 1 B, 2 KB, 3 MB, 4 GB
     */
    public static double getFileSize(String path, int type) {
        File file = new File(path);
        long blockSize = 0;
        try {
            // A missing path is not a folder, so it goes to getSingleFileSize, which creates an
            // empty file there.
            if (file.isDirectory()) {
                blockSize = getFolderSize(file);
            } else {
                blockSize = getSingleFileSize(file);
            }
        } catch (Exception e) {
            // Any failure leaves blockSize at 0, so the result reads as an empty size.
            e.printStackTrace();
        }
        return formatSize(blockSize, type);
    }

    /** 取得文件大小，文件不存在时创建 */
    private static long getSingleFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            // The size comes from the stream's available count.
            size = fis.available();
            fis.close();
        } else {
            // Side effect: asking for the size of a missing file creates it empty, and the size
            // stays 0.
            file.createNewFile();
        }
        return size;
    }

    /** 取得文件夹大小 */
    private static long getFolderSize(File file) throws IOException {
        long size = 0;
        File fileList[] = file.listFiles();
        // Sums file sizes depth first. If listFiles returns null, the exception propagates to
        // getFileSize, which reports 0.
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + getSingleFileSize(fileList[i]);
            }
        }
        return size;
    }

    /** 将byte转换成字节KB 等单位 */
    private static double formatSize(long size, int type) {
        // 格式化小数, with a decimal point in every locale, as Double.valueOf reads it back
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // resultSize stays 0 for a type outside 1 to 4.
        double resultSize = 0;
        String fileSize = "";

        switch (type) {
            case 1: // Byte
                fileSize = df.format((double)size);
                resultSize = Double.valueOf(fileSize);
                break;
            case 2: // KB
                fileSize = df.format((double)size / 1024);
                resultSize = Double.valueOf(fileSize);
                break;
            case 3: // MB
                // Example: 15,728,640 bytes / 1,048,576 = 15, formatted as 15.00 and read back as
                // 15.0. A value under 1 formats without a leading zero, such as .50, which
                // Double.valueOf still reads.
                fileSize = df.format((double)size / 1048576);
                resultSize = Double.valueOf(fileSize);
                break;
            case 4: // GB
                fileSize = df.format((double)size / 1073741824);
                resultSize = Double.valueOf(fileSize);
                break;

            default:
                break;
        }

        return resultSize;
    }

    /**
     * 根据后缀名删除文件
     * 
     * @param path 删除目录
     * @param suffix 后缀名
     */
    public static void deleteFilesWithSuffix(String path, String suffix) {
        try {
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                return;
            }

            File[] files = file.listFiles();
            if (files.length == 0) {
                return;
            }
            for (File f : files) {
                // Only the folder's direct files are checked, with a plain endsWith on the full
                // path, so a suffix of .tmp removes a.tmp but nothing in sub-folders.
                if (f.isFile() && f.getPath().endsWith(suffix)) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            // Errors, including a null listing, are logged at debug level, and the remaining files
            // are left in place.
            LogUtils.debug("FileHelper", e.getMessage());
        }
    }
}
