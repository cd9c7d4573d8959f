/*
 * Sends content to Weibo through an SDK api object built for each helper instance. create replaces
 * the static instance every time and keeps the given context, which createWebpageObject later uses
 * to load the app icon. Single images, bitmaps and files are wrapped in a message and sent through
 * sendMessage. Several images instead go to the Weibo edit activity by intent, with a toast when
 * it cannot be started. The image and webpage builders log and return null when their bitmap
 * cannot be obtained.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.h;
import com.sina.weibo.sdk.api.a.g;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * @brief 微博分享帮助类
 */
public class WeiboShareHelper {

    private static WeiboShareHelper instance;
    private com.sina.weibo.sdk.api.a.f api = null;
    /**
     * Package-visible; set by the constructor and read for resources in createWebpageObject.
     */
    Context context = null;

    private WeiboShareHelper(Context context) {
        this.context = context;

        // Builds the api, then calls its b method only when isSupported reports true.
        if (api == null) {
            api = com.sina.weibo.sdk.api.a.m.a(context, "YOUR_WEIBO_APP_KEY", false);

            if (isSupported()) {
                api.b();
            }
        }
    }

    /**
     * Always constructs a new helper and replaces any earlier instance, so each call builds a
     * fresh api.
     */
    public static WeiboShareHelper create(Context context) {
        instance = new WeiboShareHelper(context);
        return instance;
    }

    public boolean isSupported() {
        return api.a();
    }

    private void sendMessage(h message)
    {
        g req = new g();
        // A time-based string, as in the WeChat helper; the send status is only logged, never
        // returned.
        req.a = String.valueOf(System.currentTimeMillis());
        req.b = message;

        // 发送请求消息到微博
        boolean status = api.a(req);
        LogUtils.debug("WbHelper", "sendMessage: 消息发送状态=" + status);
    }

    /**
     * @brief 分享一张或多张图片
     */
    public void shareImages(Context context, Set<String> images,
                            String title, String description, boolean isFriends)
    {
        if (images == null || images.isEmpty()) {
            LogUtils.error("WbHelper", "shareImages:  images is null");
            return;
        }

        ArrayList<Uri> imageUriList = new ArrayList<>();
        for (String image : images) {
            imageUriList.add(Uri.parse("file://" + image));
        }

        // A single image is sent through the SDK with a text object holding the app-name formatted
        // description and an image decoded from the path that getPath recovers.
        if (imageUriList.size() == 1) {
            h message = new h();
            TextObject textObject = createTextObject(String.format(
                    context.getResources().getString(R.string.share_text_description_image),
                    context.getResources().getString(R.string.app_name)), title, description, false);
            message.a = textObject;
            ImageObject imageObject = createImageObject(imageUriList.get(0).getPath(), title, description, false);
            message.b = imageObject;
            sendMessage(message);
        }
        else {
            Intent intent = new Intent();
            // Names the Weibo activity explicitly; if that app or activity is absent, the user is
            // told Weibo is missing.
            intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // Attaches the same formatted description used in the single-image branch as the share
            // text.
            intent.putExtra(Intent.EXTRA_TEXT,
                    String.format(context.getResources().getString(R.string.share_text_description_image),
                            context.getResources().getString(R.string.app_name)));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.share_to_weibo_noapp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @brief 发送图片
     */
    public void sendImageFile(String imagePath, String title, String extInfo, String description, boolean isCompressed) {
        h message = new h();
        ImageObject imageObject = new ImageObject();

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            LogUtils.error("WbHelper", "sendImage: bitmap is null");
            return;
        }

        imageObject.b(bitmap);
        message.b = imageObject;
        WebpageObject webObject = createWebpageObject(imagePath, title, extInfo, description, isCompressed);
        message.c = webObject;

        this.sendMessage(message);
    }

    /**
     * @brief 发送图片
     */
    public void sendImageBitmap(Bitmap bitmap, String title, String extInfo, String description, boolean isCompressed) {
        h message = new h();
        ImageObject imageObject = new ImageObject();

        if (bitmap == null) {
            LogUtils.error("WbHelper", "sendImage: bitmap is null");
            return;
        }

        imageObject.b(bitmap);
        message.b = imageObject;
        WebpageObject webObject = createWebpageObjectFromBitmap(bitmap, title, extInfo, description, isCompressed);
        message.c = webObject;

        this.sendMessage(message);
    }

    public TextObject createTextObject(String text, String title, String description, boolean isCompressed) {
        TextObject res = new TextObject();
        res.g = text;
        return res;
    }

    /**
     * The thumbnail comes from the app icon scaled to 150x150 with filtering. Title and
     * description each fill two fields of the object.
     */
    public WebpageObject createWebpageObject(String srcImagePath, String title, String extInfo, String description, boolean isCompressed) {
        WebpageObject res = new WebpageObject();
        res.c = com.sina.weibo.sdk.b.c_2.a();

        {
            res.d = title;
            res.e = description;

            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            if (src == null) {
                LogUtils.error("WbHelper", "sendUrl: bitmap is null");
                return null;
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(src, 150, 150, true);
            // Frees the decoded icon after scaling, since only the scaled bitmap is attached.
            src.recycle();

            res.a(bitmap);
            res.a = title;
            res.g = description;
        }

        return res;
    }

    /**
     * Scales src to 150x150 for the thumbnail, then recycles src, so the caller must not draw that
     * bitmap afterwards.
     */
    public WebpageObject createWebpageObjectFromBitmap(Bitmap src, String title, String extInfo, String description, boolean isCompressed) {
        WebpageObject res = new WebpageObject();
        res.c = com.sina.weibo.sdk.b.c_2.a();

        {
            res.d = title;
            res.e = description;

            if (src == null) {
                LogUtils.error("WbHelper", "sendUrl: bitmap is null");
                return null;
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(src, 150, 150, true);
            src.recycle();

            res.a(bitmap);
            res.a = title;
            res.g = description;
        }

        return res;
    }

    /**
     * Decodes the full file at its original size; logs and returns null when decoding fails.
     */
    public ImageObject createImageObject(String imagePath, String title, String description, boolean isCompressed) {
        ImageObject res = new ImageObject();

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            LogUtils.error("WbHelper", "sendImage: bitmap is null");
            return null;
        }

        res.b(bitmap);

        return res;
    }
}
