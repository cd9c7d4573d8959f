/*
 * Keeps named integer counters in memory, merges them into a text file under the app's
 * shared_prefs directory, and uploads that file to the statistics server. Callers change counters
 * with add or update. After 30 changes the counters are merged into the file, and once the file
 * reaches 10 KiB it is uploaded. checkBackground schedules a BackgroundCheckTask, which flushes
 * after a minute if the app has left the foreground. Uploads run on their own thread through
 * StatisticsUploadTask, and StatisticsUploadCallback clears the uploading flag and, on code "0",
 * deletes the file.
 */
package com.lorbetor.xiyangjing.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsManager {
  private static final String sharedPrefsDir = "/data/data/" + ApplicationWrapper.getInstance().packageName + "/shared_prefs";
  /**
   * Holds one line of key=value pairs, each followed by a colon, such as "open=3:play=5:".
   * writeCounters reads and rewrites it, uploadFile sends it, and a successful upload deletes it.
   */
  static final String statsFilePath = sharedPrefsDir + "/statisticsmutilfields.ini";
  private static StatisticsManager instance = null;
  /**
   * Counts add and update calls since the last write; writeCounters resets it to zero as its first
   * step.
   */
  private int pendingCount = 0;
  /**
   * Set by StatisticsUploadCallback.onUploadStart and cleared on finish or error. While it is
   * true, apply skips its threshold write.
   */
  boolean uploading = false;
  private boolean uploadEnabled = true;

  /**
   * Guards the counter map and reads and writes of the stats file. StatisticsUploadCallback also
   * takes it when deleting the file.
   */
  Object lock = new Object();
  /**
   * Holds changes not yet merged into the file, keyed by counter name; writeCounters empties it
   * after a successful write.
   */
  private Map counters = new HashMap();

  private final int checkIntervalMs = 60 * 1000;
  boolean checking = false;
  UploadCallback uploadCallback = new StatisticsUploadCallback(this);

  /**
   * Makes sure the directory and the stats file exist. A failed create is only logged, and
   * writeCounters then reads nothing and creates the file when it writes.
   */
  private StatisticsManager() {
    File file = new File(sharedPrefsDir);
    if (!file.exists()) {
      file.mkdirs();
    }
    file = new File(statsFilePath);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        LogUtils.error("StatisticsLog", "StatisticsLog: " + e.toString());
      }
    }
  }

  /**
   * Synchronized so that two first callers cannot each build an instance.
   */
  public static synchronized StatisticsManager getInstance(){
    StatisticsManager statisticsManager = instance;
    if(statisticsManager == null){
      statisticsManager = new StatisticsManager();
      instance = statisticsManager;
    }
    return instance;
  }

  public void add(String key) {
    add(key, 1);
  }

  public void add(String key, int value) {
    if (TextUtils.isEmpty(key)) {
      LogUtils.error("StatisticsLog", "add: key is null");
      return;
    }
    apply(key, value, false);
  }

  /**
   * Replaces only the in-memory value. A count already saved in the file is still added by the
   * next writeCounters: with file "open=3:", update("open", 5) later writes open=8.
   */
  public void update(String key, int value){
    if (TextUtils.isEmpty(key)) {
      LogUtils.error("StatisticsLog", "update: key is null");
      return;
    }
    apply(key, value, true);
  }

  /**
   * Counts one pending change, then replaces (isSet) or adds to the current value; a new key just
   * stores value. Example: with a counter at 4, add 2 gives 6 and update 2 gives 2.
   */
  private void apply(String key, int value, boolean isSet){
    synchronized (lock) {
      pendingCount++;

      if (counters.containsKey(key)) {
        int oldValue = (Integer) counters.get(key);
        int newValue = isSet ? value : oldValue + value;

        LogUtils.debug("StatisticsLog", "update: key=" + key + "; oldValue=" + oldValue + "; newValue=" + value + "; value=" + newValue);

        counters.put(key, newValue);
      } else {

        counters.put(key, value);

        LogUtils.debug("StatisticsLog", "update: key=" + key + "; value=" + value);
      }
    }

    // Once 30 changes are pending and no upload is running, the counters are merged into the file.
    // If the file is then 10 KiB or larger, it is uploaded straight away.
    if(pendingCount >= 30 && !uploading){
      boolean success = writeCounters(statsFilePath);
      if(!success){
        LogUtils.debug("StatisticsLog", "dump error");
      } else {
        File file = new File(statsFilePath);
        if(null != file && file.length() >= 10*1024){
          flush();
        }
      }

    }
  }

  /**
   * Ignores the call while a check is waiting, so repeated app switches within that minute lead to
   * a single check.
   */
  public void checkBackground(){
    if(checking){
      LogUtils.debug("StatisticsLog", "检测进行中，忽略本次切换");
    } else {
      AppUtils.getSingleThreadExecutor().execute(new BackgroundCheckTask(this));
    }
  }

  /**
   * Package-visible entry point used by BackgroundCheckTask; it writes the counters and then
   * uploads.
   */
  final void flush(){
    saveAndUpload();
  }

  /**
   * The upload starts only when the write reports success. An empty map also counts as success, so
   * the existing file is then sent unchanged.
   */
  private void saveAndUpload(){
    boolean success = writeCounters(statsFilePath);
    if(!success){
      LogUtils.error("StatisticsLog", "dump failure");
    } else {
      startUpload();
      LogUtils.debug("StatisticsLog", "doUpdate: " );
    }
  }

  /**
   * Adds each key=value read from the file into the map, overwrites the file with the whole map,
   * then empties the map. Example: file "a=2:" with memory a=3 and b=1 gives a file holding a=5
   * and b=1, in map order, and an empty map. Reading stops at the first empty line.
   */
  private boolean writeCounters(String filepath){
    LogUtils.debug("StatisticsLog", "dump: " + filepath);
    pendingCount = 0;
    String sLine;
    BufferedReader fileReader = null;
    FileWriter fileWriter = null;
    boolean success = false;
    String line;
    String[] keyArray;
    try{
      // read statistics log from file
      synchronized(lock){
        fileReader = new BufferedReader(new FileReader(filepath));
        while ((line = fileReader.readLine()) != null && !TextUtils.isEmpty(line)) {
          // A piece without '=' or with nothing after it is skipped. A non-numeric value throws
          // NumberFormatException, which ends the reading, but the write below still runs with
          // what was merged so far.
          keyArray = line.split(":");
          int i = keyArray.length;
          for (int ii = 0; ii < i; ++ii) {
            String keyValue = keyArray[ii];
            String[] kv = keyValue.split("=");

            if(kv.length > 1){
              String key = kv[0];
              int value = Integer.parseInt(kv[1]);
              if(counters.containsKey(key)){
                int newvalue = (Integer)counters.get(key) + value;
                counters.put(kv[0], newvalue);
              } else {
                counters.put(kv[0], value);
              }
            }

          }
        }
      }
    } catch(FileNotFoundException e){
      LogUtils.error("StatisticsLog", e.toString());
    } catch(NumberFormatException e){
      LogUtils.error("StatisticsLog", e.toString());
    } catch(IOException e){
      LogUtils.error("StatisticsLog", e.toString());
    } finally {
      if(fileReader != null){
        try {
          fileReader.close();
        } catch (IOException e) {
          LogUtils.error("StatisticsLog", e.toString());
        }
      }
    }
    // write statistics log to storage
    try{
      synchronized(lock){
        sLine = serialize(counters);
        // An empty map leaves the file as it was.
        if(TextUtils.isEmpty(sLine)){
          // nothing to write counts as success
          return true;
        }

        LogUtils.debug("StatisticsLog", "START READ FILE");
        sLine = serialize(counters);
        // Opening with append set to false truncates the file, so afterwards it holds exactly the
        // merged map.
        fileWriter = new FileWriter(filepath, false);
        fileWriter.write(sLine);
        fileWriter.flush();
        // clear statistics log after dump
        counters.clear();
        success = true;
      }
    } catch (FileNotFoundException e) {
      LogUtils.error("StatisticsLog", e.toString());
    } catch (IOException e) {
      LogUtils.error("StatisticsLog", e.toString());
    } finally {
      if(fileWriter != null)
        try {
          fileWriter.close();
        } catch (IOException e) {
          LogUtils.error("StatisticsLog", e.toString());
        }
    }
    return success;
  }

  /**
   * Returns null for an empty map. Otherwise it writes each entry as key=value followed by ':',
   * the format that writeCounters parses back.
   */
  private String serialize(Map maps){
    if(maps == null || maps.isEmpty()){
      return null;
    }
    StringBuffer buffer = new StringBuffer();
    Iterator it = maps.entrySet().iterator();
    while (it != null && it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      buffer.append((String)entry.getKey());
      buffer.append("=");
      buffer.append(entry.getValue());
      buffer.append(":");
    }
    return buffer.toString();
  }

  /**
   * The upload runs on a new thread; nothing happens when uploadEnabled is false.
   */
  private void startUpload() {
    if (uploadEnabled) {
      (new Thread(new StatisticsUploadTask(this))).start();
      }
  }

  /**
   * A missing or empty file sends nothing and ends the upload at once.
   */
  final void uploadFile(String filepath) {
    String data = readFile(filepath);
    if (!TextUtils.isEmpty(data)) {
      uploadData(data);
    } else {
      uploading = false;
    }
  }

  /**
   * Returns null when the file is missing and joins all lines without separators. On a read error
   * it calls onUploadError but still returns the text read so far.
   */
  private String readFile(String filePath) {
    String line;
    StringBuilder stringBuilder = new StringBuilder();
    BufferedReader bufferedReader = null;
    synchronized (lock) {
      File file = new File(filePath);
      if (file == null || !file.exists()) {
        return null;
      }
      try {
        bufferedReader = new BufferedReader(new FileReader(file));
        while ((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line);
        }
        LogUtils.debug("StatisticsLog", "readStringFromFile: " + stringBuilder.toString());
      } catch (IOException e) {
        LogUtils.error("StatisticsLog", e.toString());
        uploadCallback.onUploadError();
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException e) {
            LogUtils.error("StatisticsLog", "readStringFromFile: " + e.toString());
          }
        }
      }
      return stringBuilder.toString();
    }
  }

  /**
   * Posts the data as the form field actdata and succeeds only when the JSON reply has code "0"; a
   * missing code field counts as "". An empty reply, unparseable JSON or any other code calls
   * onUploadError, which clears uploading. Example: {"code":"0"} calls onUploadFinish("0"), which
   * deletes the file.
   */
  private boolean uploadData(String data) {
    if (TextUtils.isEmpty(data)) {
      LogUtils.debug("StatisticsLog", "uploadData: data is empty");
      return false;
    }
    Map params = new HashMap();
    params.put("actdata", data);

    String response = new ApiClient().postText(ServerUrls.getStatisticsServer(), params);
    if (TextUtils.isEmpty(response)) {
      uploadCallback.onUploadError();
      return false;
    }

    JSONObject jsonRoot;
    try {
      jsonRoot = JSON.parseObject(response);
    } catch (Exception e) {
      LogUtils.error("StatisticsLog", "uploadData: " + e.toString());
      uploadCallback.onUploadError();
      return false;
    }
    String code = "";
    if (jsonRoot.containsKey("code")) {
      code = jsonRoot.getString("code");
    }
    LogUtils.debug("StatisticsLog", "uploadData: " + code);
    if (code.equals("0")) {
      uploadCallback.onUploadFinish(code);
    } else {
      uploadCallback.onUploadError();
      return false;
    }
    return true;
  }
}
