/*
 * Sends the app's multipart POST requests through the inherited HttpSender. It can upload a video
 * or GIF with its cover, register an externally hosted video by file id, or post arbitrary text
 * fields. The two upload paths build the body, send it and, on HTTP 200, parse the JSON reply for
 * its rsid; any other status, a missing rsid or any exception gives null. postText returns the raw
 * body instead, and the Simple variants only fill in empty text fields.
 */
package com.lorbetor.xiyangjing.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class ApiClient extends HttpSender {


    /**
     * 上传视频，封面图等
     *
     * @param filePath
     * @param coverPath
     * @param packageName
     * @param appName
     * @param listener
     * @return 服务器返回的 rsid，失败时为 null
     */
    public String uploadVideoSimple(String filePath, String coverPath,
                                    String packageName, String appName, UploadListener listener) {

        // Title and description are sent as empty strings, not left out.
        return uploadVideo(filePath, coverPath, packageName, appName, "", "",
                listener);
    }


    /**
     * Uploads filePath in one multipart request whose parts depend on the file type, and reports
     * progress to listener while the body streams out. Returns the server's rsid, or null when
     * filePath is empty, the status is not 200, the reply has no rsid, or anything throws.
     */
    public String uploadVideo(String filePath, String coverPath,
                              String packageName, String appName, String title, String desc,
                              UploadListener listener) {
        String rslt = null;


        // An empty or null path skips the request entirely and returns null.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                String url = ServerUrls.getUploadServer();

                HttpPost httpPost = null;
                httpPost = new HttpPost(url);

                // 构建请求
                ProgressEntity requestEntity = buildGlobalEntity(listener);
                // buildGlobalEntity(listener) returns a ProgressEntity, so when these parts are
                // written out later they drive listener.onProgress.
                requestEntity.addPart("title", new StringBody(title,
                        charset));
                requestEntity.addPart("desc", new StringBody(desc, charset));

                // 1张图片
                requestEntity.addPart("count", new StringBody("1", charset));
                requestEntity.addPart("app_pkg",
                        new StringBody(packageName, charset));
                requestEntity.addPart("app_cnname",
                        new StringBody(appName, charset));


                // The file type decides the parts. A video sends only the file under video; a .gif
                // sends the image plus a cover; any other file adds no file, dstype or format
                // part, yet the request is still sent. The .gif test is case-sensitive, so x.GIF
                // does not match it.
                if (AppUtils.isVideoFile(filePath)) {
                    // 视频
                    requestEntity.addPart("video", new FileBody(new File(
                            filePath)));
                    requestEntity.addPart("dstype", new StringBody("3",
                            charset));
                } else if (filePath.endsWith(".gif")) {
                    requestEntity.addPart("dstype", new StringBody("0",
                            charset));
                    // gif图
                    requestEntity.addPart("format", new StringBody("gif",
                            charset));
                    // coverPath is read only in this branch; video uploads ignore it.
                    requestEntity.addPart("img_0", new FileBody(new File(
                            filePath)));
                    // 封面
                    requestEntity.addPart("cover", new FileBody(new File(
                            coverPath)));
                }

                // Stored before sending, so code that reads VideoCatalog.uploadContentLength can
                // compare it with the running byte count passed to onProgress.
                VideoCatalog.uploadContentLength = requestEntity.getContentLength();

                httpPost.setEntity(requestEntity);

                // 发送请求
                setRetryCount(1);

                // 获取结果
                HttpResponse response = sendHttpRequest(httpPost);

                // If sendHttpRequest returns null, this dereference throws and the catch turns it
                // into a null result.
                int statusCode = response.getStatusLine().getStatusCode();

                LogUtils.debug("PostRequest", "postFile: statusCode="
                        + statusCode);

                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity responseEntity = response.getEntity();

                    // With no charset argument, EntityUtils uses the charset declared by the
                    // entity and falls back to ISO-8859-1.
                    String strResult = EntityUtils.toString(responseEntity);

                    LogUtils.debug("PostRequest", "postVideo: " + strResult);

                    // Releases the response content so the underlying connection can go back to
                    // the pool.
                    responseEntity.consumeContent();

                    // Malformed JSON throws and ends in the catch; a reply such as {"rsid":"abc"}
                    // yields "abc".
                    JSONObject json = JSON.parseObject(strResult);

                    // A 200 reply without an rsid key still returns null.
                    if (json.containsKey("rsid")) {
                        rslt = json.getString("rsid");
                    }
                }


            } catch (Exception e) {
                LogUtils.error("PostRequest", "postFile: " + e.toString());
            }
        }

        return rslt;
    }

    /**
     * 更新爱奇艺视频信息（视频描述为空）
     * @param fileId 爱奇艺视频Id
     * @param packageName  包名
     * @param appName        软件名
     * @param title         视频标题
     * @param videoDuration          视频长度
     * @return 服务器返回的 rsid，失败时为 null
     */
    public String postFileIdSimple(String fileId, String packageName,
                              String appName, String title, String videoDuration) {
        return postFileId(fileId,packageName,appName,title,"",videoDuration);
    }

    /**
     * 更新爱奇艺视频信息
     * @param fileId 爱奇艺视频Id
     * @param packageName  包名
     * @param appName        软件名
     * @param title         视频标题
     * @param desc          视频描述
     * @param videoDuration          视频长度
     * @return 服务器返回的 rsid，失败时为 null
     */
    public String postFileId(String fileId, String packageName,
                             String appName, String title, String desc, String videoDuration) {
        String rslt = null;

        // Every argument is logged before the check, so calls with an empty fileId are recorded
        // too.
        LogUtils.debug("PostRequest","postFileId    fileId = "+fileId+"   packageName = "+packageName +"   appName = "+appName +
                "   title = "+title +"   description = "+desc +"   videoDuration = "+videoDuration);


        // Without a file id nothing is sent and null is returned.
        if (!TextUtils.isEmpty(fileId)) {
            try {
                String url = ServerUrls.getUploadServer();

                HttpPost httpPost = null;
                httpPost = new HttpPost(url);

                // 构建请求
                MultipartEntity requestEntity = buildGlobalEntity();
                // Unlike uploadVideo, this uses the plain buildGlobalEntity(), so no progress is
                // reported and no file parts are attached.
                requestEntity.addPart("title", new StringBody(title,
                        charset));
                requestEntity.addPart("desc", new StringBody(desc, charset));

                requestEntity.addPart("count", new StringBody("1", charset));
                // String concatenation turns a null videoDuration into the text "null".
                requestEntity.addPart("video_len", new StringBody( ""+videoDuration, charset));
                requestEntity.addPart("app_pkg",
                        new StringBody(packageName, charset));
                requestEntity.addPart("app_cnname",
                        new StringBody(appName, charset));
                // 爱奇艺
                requestEntity.addPart("dstype", new StringBody("4",
                        charset));

                // The already hosted video is identified by its id; no file content is sent.
                requestEntity.addPart("qiyi_fid", new StringBody(fileId, charset));

                httpPost.setEntity(requestEntity);

                // 发送请求
                // 获取结果
                HttpResponse response = sendHttpRequest(httpPost);

                // Status check, response decoding and rsid extraction work as in uploadVideo.
                int statusCode = response.getStatusLine().getStatusCode();

                LogUtils.debug("PostRequest", "postFile: statusCode="
                        + statusCode);

                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity responseEntity = response.getEntity();

                    String strResult = EntityUtils.toString(responseEntity);

                    LogUtils.debug("PostRequest", "postFileId: " + strResult);

                    responseEntity.consumeContent();

                    JSONObject json = JSON.parseObject(strResult);

                    if (json.containsKey("rsid")) {
                        rslt = json.getString("rsid");
                    }
                }


            } catch (Exception e) {
                LogUtils.error("PostRequest", "postFileId: " + e.toString());
            }
        }

        return rslt;
    }

    /**
     * Posts each map entry as a text part of a multipart body to the given url. Returns the
     * response body on HTTP 200, or null for any other status, a null response or an exception.
     */
    public String postText(String url, Map<String, String> data){
        // 构建请求类型的对象
        String strResult = null;
        HttpPost httpPost = null;
        LogUtils.debug("PostRequest", "postText   url : " + url);
        try {
            httpPost = new HttpPost(url);
            MultipartEntity kv = buildGlobalEntity();

            // 提交所有的数据
            if (data != null && !data.isEmpty()) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Map keys become part names and values are encoded with the inherited
                    // charset; parts follow the map's iteration order.
                    kv.addPart(entry.getKey(),
                            new StringBody(entry.getValue(), charset));
                }
            }

            httpPost.setEntity(kv);

            HttpResponse httpResponse = sendHttpRequest(httpPost);
            // Unlike the upload methods, this checks for a null response before reading the
            // status.
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                LogUtils.debug("PostRequest", "postData: " + statusCode);

                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity responseEntity = httpResponse.getEntity();
                    // UTF-8 is only the fallback; a charset declared in the response's
                    // Content-Type still wins.
                    strResult = EntityUtils.toString(responseEntity, "UTF-8");

                    responseEntity.consumeContent();
                }
            }

        } catch (Exception e) {
            LogUtils.error("PostRequest", "postData: " + e.toString());
        }
        return strResult;
    }

}
