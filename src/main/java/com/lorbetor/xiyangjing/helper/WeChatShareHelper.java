/*
 * Sends content to WeChat through a single lazily created api object: webpage links with a
 * thumbnail, single images through an SDK request, and several images through an explicit share
 * intent. Every SDK share builds a WXMediaMessage and wraps it in a request. The request's first
 * field is the current time in milliseconds and its third field is 1 when isFriends is set, 0
 * otherwise. The request is then passed to the api. Thumbnails come from two loops that shrink the
 * requested size until the encoded bytes fall below 32 thousand.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * @brief 微信分享帮助类
 */
public class WeChatShareHelper {

    /**
     * Created on the first getInstance call and returned by every later call; the constructor is
     * private.
     */
    private static WeChatShareHelper instance;
    private com.tencent.mm.sdk.openapi.b_2 api;

    public static WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    /**
     * Builds the api with MyApplication's context and logs the boolean result of the follow-up
     * call.
     */
    private WeChatShareHelper() {
        if (api == null) {
            api = com.tencent.mm.sdk.openapi.e.a(MyApplication.getAppContext(), "YOUR_WECHAT_APP_ID", true);
            boolean isSuccess = api.a("YOUR_WECHAT_APP_ID");
            LogUtils.debug("WxHelper", "WxManager: " + isSuccess);
        }
    }

    public boolean isAppInstalled() {
        return api.a();
    }

    public boolean isTimelineSupported() {
        return api.b();
    }

    /**
     * @brief 分享网页
     */
    public void shareWebpage(String shortImagePath, String webUrl, String title, String description, boolean isFriends) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        // The thumbnail is read from the screencap thumb path derived from shortImagePath. Its
        // requested size is 100 times the screen density on each side, so 200x200 at density 2.
        msg.thumbData = this.createThumbBytes(FileUtils.getScreencapThumbFilePath(shortImagePath),
                (int) (ScreenWrapper.getInstance().getDensity() * 100), (int) (100 * ScreenWrapper.getInstance().getDensity()));

        com.tencent.mm.sdk.openapi.d req = new com.tencent.mm.sdk.openapi.d();
        // A time-based string, so calls made in different milliseconds get different values.
        req.a = String.valueOf(System.currentTimeMillis());
        req.b = msg;
        req.c = isFriends ? 1 : 0;
        api.a(req);
    }

    /**
     * @brief 分享网页
     */
    public void shareVideoWebpage(String videoPath, String webUrl, String title, String description, boolean isFriends) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
       // Unlike shareWebpage, this extracts a video frame from videoPath itself and encodes
       // it as JPEG.
       msg.thumbData = this.createThumbBytesJpeg(videoPath,
               (int) (ScreenWrapper.getInstance().getDensity() * 100), (int) (100 * ScreenWrapper.getInstance().getDensity()));

        com.tencent.mm.sdk.openapi.d req = new com.tencent.mm.sdk.openapi.d();
        req.a = String.valueOf(System.currentTimeMillis());
        req.b = msg;
        req.c = isFriends ? 1 : 0;
        api.a(req);
    }

    /**
     * @brief 分享一张或多张图片
     */
    public void shareImages(Context context, Set<String> images,
                            String title, String description, boolean isFriends)
    {
        if (images == null || images.isEmpty()) {
            LogUtils.error("WxHelper", "shareImages:  images is null");
            return;
        }

        ArrayList<Uri> imageUriList = new ArrayList<>();
        for (String image : images) {
            imageUriList.add(Uri.parse("file://" + image));
        }

        // A single image goes through shareImage, with getPath recovering the plain path from the
        // file URI. Several images go to a WeChat activity named directly.
        if (imageUriList.size() == 1) {
            shareImage(imageUriList.get(0).getPath(), title, description, isFriends);
        }
        else {
            Intent intent = new Intent();
            // isFriends picks the timeline activity; otherwise the plain image share activity is
            // used.
            intent.setComponent((isFriends)
                    ? new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                    : new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
            // NEW_TASK lets this call start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * @brief 分享图片
     */
    public void shareImage(String imagePath, String title, String description, boolean isFriends) {
        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();

        imgObj.setImagePath(imagePath);

        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = description;
        // Uses a fixed 100x200 request, not scaled by density as in the webpage shares.
        msg.thumbData = this.createThumbBytes(imagePath, 100, 200);

        com.tencent.mm.sdk.openapi.d req = new com.tencent.mm.sdk.openapi.d();
        req.a = String.valueOf(System.currentTimeMillis());
        req.b = msg;
        req.c = isFriends ? 1 : 0;
        boolean ret = api.a(req);
        LogUtils.debug("WxHelper", "shareImage: " + ret);
    }

    /**
     * Decodes the image at width x height, encodes it, and halves both sizes until the byte count
     * divided by 1000 is below 32. For example, 200x200 giving 50000 bytes retries at 100x100. A
     * failed decode or encode ends the loop and returns the last encoded bytes, or null if none
     * were produced.
     */
    private byte[] createThumbBytes(String imagePath, int width, int height) {
        byte[] thumbData = null;

        while (true) {
            Bitmap thumb = ImageHelper.decodeThumbnail(imagePath, width, height, false);
            if (thumb == null) {
                break;
            }

            thumbData = ImageHelper.bitmapToByteArray(thumb, true);
            if (thumbData == null) {
                break;
            }

            // Integer division: 31999 bytes counts as 31 and stops the loop, while 32000 counts as
            // 32 and shrinks again.
            int thumbSize = thumbData.length / 1000;
            LogUtils.debug("WxHelper", "getThumbBytes size: " + thumbSize + "k");
            if (thumbSize < 32) {
                break;
            }
            width /= 2;
            height /= 2;
        }

        return thumbData;
    }

    /**
     * Same shrinking loop as createThumbBytes, but each pass extracts a video frame at the current
     * size and compresses it into a fresh stream.
     */
    private byte[] createThumbBytesJpeg(String videoPath, int width, int height) {
        byte[] thumbData = null;

        while (true) {

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Bitmap thumb = ImageHelper.extractVideoThumbnail(videoPath, width, height);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, output);
            thumbData = output.toByteArray();
            try {
                output.close();
            }
            catch (Exception e) {
                LogUtils.error("WxHelper", "bmpToByteArray: " + e.toString());
            }

            if (thumbData == null) {
                break;
            }

            int thumbSize = thumbData.length / 1000;
            LogUtils.debug("WxHelper", "getThumbBytes size: " + thumbSize + "k");
            if (thumbSize < 32) {
                break;
            }
            width /= 2;
            height /= 2;
        }

        return thumbData;
    }
}
