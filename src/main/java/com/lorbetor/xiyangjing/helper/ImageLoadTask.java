/*
 * Loads a bitmap for a URL off the main thread and hands it to a callback. The background step
 * first tries a local decode. If that fails and the URL starts with "http", it downloads the image
 * and writes it to disk as quality-100 JPEG. Any bitmap it obtains is added to the memory cache.
 * The post-execute step calls the callback only when a bitmap was obtained.
 */
package com.lorbetor.xiyangjing.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * @brief Async image load task used in BitmapCache
 */
public class ImageLoadTask extends AsyncTask<Object, Bitmap, Bitmap> {

    final BitmapCache loader;
    private String url;
    private ImageView imageView;
    private ImageCallback callback;

    public ImageLoadTask(BitmapCache loader) {
        this.loader = loader;
    }

    @Override
    protected Bitmap doInBackground(Object[] params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    /**
     * Expects params in the order URL string, ImageView, ImageCallback. An empty URL returns null,
     * so nothing is delivered.
     */
    protected Bitmap loadBitmap(Object... params) {
        url = (String) params[0];
        imageView = (ImageView) params[1];
        callback = (ImageCallback) params[2];

        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            return bitmap;
        }

        // Check decode Local
        bitmap = loader.decodeLocalBitmap(url);
        // Load from remote
        if (bitmap == null && url.startsWith("http")) {
            bitmap = loader.downloadBitmap(url);
            // Save to local disk cache : Bitmap save as jpeg, high-quality
            String savePath = loader.getCachePath(url);
            ImageHelper.saveBitmap(bitmap, savePath, false, Bitmap.CompressFormat.JPEG, 100);
        }
        // Add to memory cache
        if (bitmap != null) {
            loader.addBitmapToMemCache(url, bitmap);
        }

        return bitmap;
    }

    /**
     * Runs on the main thread and reads the fields that loadBitmap set on the background thread.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onImageLoaded(bitmap, imageView, url);
        }
    }
}
