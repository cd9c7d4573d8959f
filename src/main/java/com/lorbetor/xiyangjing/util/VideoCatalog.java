/*
 * Holds mutable static state read and written through public fields, such as selected files, save
 * flags, the loaded video list and a fixed pool of ten threads. It also offers three helpers.
 * countChars counts a text's characters. getAppName looks up the package name recorded for a file
 * in the filelist table, falling back to the app's own name. parseVideoList turns a server JSON
 * reply into OnlineVideoBean objects.
 */
package com.lorbetor.xiyangjing.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.bean.OnlineVideoBean;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoCatalog {
  /**
   * Insertion-ordered, so iteration follows the order in which paths were added; adding a path
   * twice keeps a single entry.
   */
  public static Set<String> selectedFiles = new LinkedHashSet<String>();
  public static String gifCoverPath;
  public static Set<String> rollSlicePaths;
  public static boolean newScreenshotSaved;
  public static boolean newRecordingSaved;
  /**
   * A two-element array that starts at 0,0.
   */
  public static float[] touchPosition;
  public static String currentKeyword;
  public static List<FileRecordBean> videos = new ArrayList<FileRecordBean>();
  public static boolean enabled = true;
  public static boolean rollInProgress = false;
  public static boolean pagerSwipeEnabled;
  public static boolean pagerTouchEnabled;
  public static long uploadContentLength;
  /**
   * Core and maximum size are both 10 and the queue is unbounded, so at most ten tasks run at once
   * and the rest wait. The 10-second keep-alive applies only to threads above core size, so idle
   * threads stay alive.
   */
  public static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10,
      10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  static {
    // Strings start empty rather than null, and both pager flags start enabled.
    gifCoverPath = "";
    currentKeyword = "";
    rollSlicePaths = new LinkedHashSet();
    newScreenshotSaved = false;
    newRecordingSaved = false;
    touchPosition = new float[2];
    pagerSwipeEnabled = true;
    pagerTouchEnabled = true;
  }

  /**
   * Adds one per char and rounds the sum, so the result equals text.length(), and a surrogate pair
   * counts as two. Null text throws NullPointerException.
   */
  public static long countChars(CharSequence text) {
    double d = 0.0;
    for (int i = 0; i < text.length(); i++)
      d += 1.0;
    return Math.round(d);
  }

  /**
   * Sorting by _id descending makes the newest matching row win: rows with _id 3 and 7 for "a.mp4"
   * give the package name from row 7. If there is no row or the value is empty, the app_name
   * string resource is returned.
   */
  public static String getAppName(String fileName) {
    String packagename = null;
    String[] selectionArgs = new String[1];
    selectionArgs[0] = fileName;
    String[] columns = new String[1];
    columns[0] = "packagename";
    String orderBy = "_id" + " desc";
    Cursor cursor = ExtendedDBHandler.getInstance().query("filelist",
        columns, "filename= ?", selectionArgs, orderBy);
    if (cursor.moveToFirst())
      packagename = cursor.getString(0);
    cursor.close();
    if (TextUtils.isEmpty(packagename))
      packagename = MyApplication.getAppContext().getResources().getString(R.string.app_name);
    return packagename;
  }

  /**
   * Builds a new list and leaves the static videos field untouched. It returns an empty list when
   * json fails to parse or parses to null.
   */
  public static List<OnlineVideoBean> parseVideoList(String json) {
    List<OnlineVideoBean> videos = new ArrayList<OnlineVideoBean>();
    JSONObject jsonRoot;
    try {
      jsonRoot = JSON.parseObject(json);
      if (jsonRoot == null) return videos;
    } catch (Exception e) {
      return videos;
    }

    // header fields are read but not used
    if (jsonRoot.containsKey("code")) {
      String code = jsonRoot.getString("code");
    }
    if (jsonRoot.containsKey("count")) {
      String count = jsonRoot.getString("count");
    }
    if (jsonRoot.containsKey("index")) {
      String index = jsonRoot.getString("index");
    }
    if (jsonRoot.containsKey("msg")) {
      String msg = jsonRoot.getString("msg");
    }

    // Each element of the data array becomes one bean, added to the list before its fields are
    // set. Only keys that are present are copied, so an absent key leaves the bean's default. The
    // key playcnt feeds setPlayCount and the key up feeds setUpCount.
    for (Object o : jsonRoot.getJSONArray("data")) {
      OnlineVideoBean video = new OnlineVideoBean();
      videos.add(video);
      // Each element is cast to JSONObject, so an element that is not an object throws
      // ClassCastException.
      JSONObject jsonObject = (JSONObject) o;
      if (jsonObject.containsKey("coverUrl")) {
        String coverUrl = jsonObject.getString("coverUrl");
        video.setCoverUrl(coverUrl);
      }
      if (jsonObject.containsKey("imgUrl")) {
        String imgUrl = jsonObject.getString("imgUrl");
        video.setImgUrl(imgUrl);
      }
      if (jsonObject.containsKey("name")) {
        String name = jsonObject.getString("name");
        video.setName(name);
      }
      if (jsonObject.containsKey("timeLength")) {
        String timeLength = jsonObject.getString("timeLength");
        video.setTimeLength(timeLength);
      }
      if (jsonObject.containsKey("playcnt")) {
        String playCount = jsonObject.getString("playcnt");
        video.setPlayCount(playCount);
      }
      if (jsonObject.containsKey("playCountStr")) {
        String playCountStr = jsonObject.getString("playCountStr");
        video.setPlayCountStr(playCountStr);
      }
      if (jsonObject.containsKey("up")) {
        String upCount = jsonObject.getString("up");
        video.setUpCount(upCount);
      }
      if (jsonObject.containsKey("upCountStr")) {
        String upCountStr = jsonObject.getString("upCountStr");
        video.setUpCountStr(upCountStr);
      }
      if (jsonObject.containsKey("vid")) {
        String vid = jsonObject.getString("vid");
        video.setVid(vid);
      }
      if (jsonObject.containsKey("videoUrl")) {
        String videoUrl = jsonObject.getString("videoUrl");
        video.setVideoUrl(videoUrl);
      }

    }
    return videos;
  }

}
