/*
 * Sends Apache HttpClient requests with fixed headers, browser-style cookies and 5-second
 * timeouts. A failed attempt is retried after a pause that grows each time. It also builds
 * multipart bodies that carry a "globalparam" text part describing the device and app. Subclasses
 * pass in a request they built, often around an entity from buildGlobalEntity, and get back the
 * response or null.
 */
package com.lorbetor.xiyangjing.network;

import android.os.Build;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.lorbetor.xiyangjing.helper.DeviceIdentifier;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpSender {

    public static final Charset charset = Charset.forName("UTF-8");

    /**
     * Static, so setRetryCount changes the attempt limit for every HttpSender, not only the one it
     * is called on.
     */
    private static int retryCount = 6;

    /**
     * Returns null when request is null or when every attempt threw. Only an exception leads to a
     * retry; a response with an error status is returned as is.
     */
    protected HttpResponse sendHttpRequest(HttpRequestBase request) {
        HttpResponse httpResponse = null;
        if (request != null) {
            request.addHeader("Connection", "keep-alive");
            request.addHeader("Charset", "UTF-8");
            HttpClient httpClient = HttpClientFactory.create();
            HttpParams httpParams = httpClient.getParams();
            HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
            ConnManagerParams.setTimeout(httpParams, 5000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            if (httpClient != null) {
                // 请求失败时重试，等待时间逐次递增
                int count = 0;
                while (httpResponse == null && count < retryCount) {
                    try {
                        httpResponse = httpClient.execute(request);
                    } catch (Exception e) {
                        LogUtils.error("RequestBase", "sendHttpRequest: Exception   " + e.toString());
                        httpResponse = null;
                    }

                    if (httpResponse == null) {
                        try {
                            // Waits count+1 seconds after a failed attempt. With the default of 6
                            // attempts the waits are 1, 2, 3, 4, 5 and 6 seconds, 21 seconds in
                            // all on top of the timeouts.
                            Thread.sleep(1000 * (count + 1));
                        } catch (InterruptedException e) {
                        }
                    }
                    count++;
                }
            }
        }
        return httpResponse;
    }

    /**
     * Zero or negative values are ignored and the old limit stays.
     */
    protected void setRetryCount(int retryCount) {
        if (retryCount > 0)
            this.retryCount = retryCount;
    }

    /**
     * If UTF-8 encoding fails, the error is logged and the entity is returned without the
     * globalparam part.
     */
    protected MultipartEntity buildGlobalEntity() {
        MultipartEntity globalEntity = new MultipartEntity();
        try {
            globalEntity.addPart("globalparam", new StringBody(getGlobalParam(), charset));
        } catch (UnsupportedEncodingException e) {
            LogUtils.error("RequestBase", "addGlobalEntity: " + e.toString());
        }
        return globalEntity;
    }

    protected ProgressEntity buildGlobalEntity(UploadListener listener) {
        ProgressEntity globalEntity = new ProgressEntity(listener);
        try {
            globalEntity.addPart("globalparam", new StringBody(getGlobalParam(), charset));
        } catch (UnsupportedEncodingException e) {
            LogUtils.error("RequestBase", "addGlobalEntity: " + e.toString());
        }
        return globalEntity;
    }

    /**
     * Fields are separated by semicolons: device id, versionName-versionCode, channel, brand,
     * model and ANDROID-release-sdk. For example, versionName 1.2, versionCode 12 and Android 9 on
     * SDK 28 give id;1.2-12;channel;brand;model;ANDROID-9-28.
     */
    protected String getGlobalParam() {
        String param = DeviceIdentifier.getDeviceUniqueId() + ";" +
                ApplicationWrapper.getInstance().versionName + "-" + ApplicationWrapper.getInstance().versionCode + ";" +
                ApplicationWrapper.getInstance().channel + ";" +
                Build.BRAND + ";" + Build.MODEL + ";" +
                "ANDROID-" + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
        LogUtils.debug("RequestBase", "getGlobalParam: " + param);
        return param;
    }

}
