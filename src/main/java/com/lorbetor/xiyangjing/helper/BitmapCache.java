/*
 * Loads bitmaps for image views, with a heap LRU cache in front of decoding or downloading.
 * loadImage answers a memory hit at once through the callback and hands a miss to ImageLoadTask on
 * VideoCatalog.executor. The package-private decodeLocalBitmap, getCachePath and downloadBitmap
 * produce a bitmap from a local file, a video thumbnail, a cached download or the network.
 * memCache is set only by initMemCache, which getInstance calls, so methods that touch it need
 * getInstance to have run first.
 */
package com.lorbetor.xiyangjing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapCache {

    /**
     * Keyed by URL or file path; BitmapLruCache receives an eighth of the heap limit as its
     * maximum size.
     */
    private LruCache<String, Bitmap> memCache;
    private DiskLruCache diskCache;

    private static BitmapCache sInstance;

    /**
     * Both init calls run on every call but act only while their field is null, so a disk cache
     * that failed to open is tried again each time.
     */
    public static BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }

        sInstance.initMemCache();
        sInstance.initDiskCache();

        return sInstance;
    }

    private void initMemCache() {
        if (memCache == null) {
            // Example: a heap limit of 268,435,456 bytes gives 33,554,432.
            int maxMemory = Math.round(Runtime.getRuntime().maxMemory() / 8);

            memCache = new BitmapLruCache(this, maxMemory);
        }
    }

    private void initDiskCache() {
        if (diskCache == null) {
            try {
                File cacheDir = StorageHelper.getCacheDirFile(MyApplication.getAppContext(), "bitmap");

                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // The version code is passed as the cache's app version, so DiskLruCache discards
                // entries written under another version; one value per entry, capped at 20,971,520
                // bytes.
                diskCache = DiskLruCache.open(cacheDir, ApplicationWrapper.getInstance().versionCode, 1, 20 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                memCache.put(key, bitmap);
            }
        }
    }

    /**
     * A null or empty key returns null without touching the cache. A recycled entry is removed so
     * the next load decodes a fresh bitmap instead of handing out an unusable one.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        Bitmap result = null;

        if (TextUtils.isEmpty(key)) {
            return result;
        }

        result = memCache.get(key);

        if (result == null || result.isRecycled()) {
            LogUtils.debug("AsyncURLImageLoaderHelper", "getBitmapFromMemCache : Bitmap is NULL or Recycled.");

            memCache.remove(key);

            result = null;
        }

        return result;
    }

    /**
     * A hit runs the callback on the calling thread before returning; a miss returns at once and
     * leaves delivery to the task.
     */
    public void loadImage(String url, ImageView imageView, ImageCallback callback) {
        Bitmap image = getBitmapFromMemCache(url);

        if (image != null && !image.isRecycled()) {
            callback.onImageLoaded(image, imageView, url);
        } else {
            new ImageLoadTask(this).executeOnExecutor(VideoCatalog.executor, url, imageView, callback);
        }

    }

    final String getCachePath(String url) {
        return FileUtils.cacheFolder + Md5Util.md5(url);
    }

    final Bitmap decodeLocalBitmap(String url) {

        Bitmap decodeThumbnail = null;

        // http URLs are never downloaded here, only read from their cache file; an undecodable
        // file is deleted so it is not found again.
        if (url.startsWith("http")) {
            File cacheFile = new File(getCachePath(url));

            if (cacheFile.exists()) {
                decodeThumbnail = BitmapFactory.decodeFile(getCachePath(url));

                if (decodeThumbnail == null) {
                    cacheFile.delete();
                }

            }
        } else {
            // Outside tab 2 the path is an image: one taller than the screen, unless its path
            // contains huanyingye, is decoded through decodeThumbnail at its own width and screen
            // height, and any other is decoded whole.
            if (MainActivity.getCurrentTab() != 2) {
                if (!url.contains("huanyingye") &&
                        ImageHelper.getImageHeight(url) > ScreenWrapper.getInstance().getScreenHeight()) {
                    decodeThumbnail = ImageHelper.decodeThumbnail(url, ImageHelper.getImageWidth(url),
                            ScreenWrapper.getInstance().getScreenHeight(), false);
                } else {
                    decodeThumbnail = BitmapFactory.decodeFile(url);
                }
            } else { // local video

                // The thumbnail is named after the last path segment, e.g. /sdcard/v/a.mp4 gives
                // a.mp4.
                String thumbPath = FileUtils.getThumbnailFilePath(url.substring(url.lastIndexOf(File.separator) + 1));

                File file = new File(thumbPath);
                if (file.exists()) {
                    decodeThumbnail = BitmapFactory.decodeFile(thumbPath);

                    if (decodeThumbnail == null) {
                        file.delete();
                    }
                } else {

                    // A missing thumbnail is extracted as a square of image_thumbnail_width pixels
                    // and saved as JPEG at quality 60 for later calls.
                    int mThumbnailWidth = (int) MyApplication.getAppContext().getResources().getDimension(R.dimen.image_thumbnail_width);

                    decodeThumbnail = ImageHelper.extractVideoThumbnail(url, mThumbnailWidth, mThumbnailWidth);
                    ImageHelper.saveBitmap(decodeThumbnail, thumbPath, false, Bitmap.CompressFormat.JPEG, 60);

                }
            }
        }
        return decodeThumbnail;
    }

    /**
     * GET with a 5000 ms connect timeout, whole body read before decoding; any exception is logged
     * and gives null, and a body that is not an image also decodes to null.
     */
    final Bitmap downloadBitmap(String url) {
        InputStream stream = null;
        Bitmap result = null;

        try {
            URL uri = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            stream = connection.getInputStream();
            byte[] data = readStream(stream);

            result = BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (Exception e) {

            LogUtils.error("AsyncURLImageLoaderHelper",
                    "Exception when get Image From Url " + " ,  " + e.getMessage());
        }

        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and closes the input stream itself.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        outStream.flush();

        return outStream.toByteArray();
    }
}
