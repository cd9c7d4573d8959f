/*
 * Starts an APK download for every download that a WebViewActivity page triggers, naming the file
 * after the url's appname query parameter.
 */
package com.lorbetor.xiyangjing.activity;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.lorbetor.xiyangjing.helper.ApkDownloader;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.File;

class WebViewDownloadListener implements DownloadListener {
    final WebViewActivity activity;

    WebViewDownloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // This name is used when no appname parameter is found, giving root.apk.
        String apkname = "root";
        LogUtils.debug("WebViewActivity", Uri.encode(url));
        LogUtils.debug("WebViewActivity", "url = <" + url + ">   userAgent = <" + userAgent + ">" + "   contentDisposition = <" + contentDisposition + ">" + "   mimetype = <" + mimetype + ">" + "   contentLength = <" + contentLength + ">");
        // The apk file name comes from the "appname" query parameter
        String args = url.substring(url.indexOf("?") + 1);
        // With no question mark, indexOf gives -1 and the whole url is parsed as the query. For
        // a?appname=x&b=y the pairs are appname=x and b=y, and a later appname overrides an
        // earlier one.
        for (String item : args.split("&")) {
            String[] items = item.split("=");
            if (items.length > 1 && items[0].equalsIgnoreCase("appname")) {
                // getName keeps only the last path segment, so appname=dir/game yields game.
                apkname = new File(items[1]).getName();
            }
        }
        ApkDownloader.getInstance().downloadApk(this.activity, url, apkname + ".apk");
    }
}
