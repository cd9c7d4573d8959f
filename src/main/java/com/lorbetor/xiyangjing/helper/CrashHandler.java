/*
 * Installs itself as the process-wide uncaught exception handler and remembers the previous one.
 * On a crash it starts a CrashReportUploader and gathers the app version and Build fields into
 * infoMap. It then writes those with the stack trace to a timestamped file in crashDir, waits two
 * seconds and kills the process. init must run first with a valid context, because handleCrash
 * relies on the stored context and on the crash folder existing.
 */
package com.lorbetor.xiyangjing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Shared across calls: later collections overwrite entries that have the same key, so a log
     * lists the latest values.
     */
    private Map infoMap = new HashMap();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    Context context;

    /**
     * screencapRootDir already ends with a separator, so the path ends in kaka_screencap/./crash/,
     * where ./ names the same folder.
     */
    static final String crashDir = FileUtils.screencapRootDir + "./crash/";

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept so that a crash this class declines still reaches the
        // earlier handling.
        Thread.setDefaultUncaughtExceptionHandler(this);
        File f = new File(crashDir);
        if (!f.exists()) {
            new File(crashDir).mkdirs();
        } else {
            // An existing folder is checked for size on a separate thread, so startup does not
            // wait on the recursive size walk.
            new Thread(new CrashDirCleaner(this)).start();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean result = handleCrash(ex);
        // handleCrash returns false only for a null throwable, so every real crash takes the else
        // branch and ends the process.
        if (!result && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause lets the thread started in handleCrash run before the process is
                // killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleCrash(Throwable ex) {
        if (ex == null)
            return false;
        new CrashReportUploader(this).start();
        collectDeviceInfo(context);
        saveCrashLog(ex);
        return true;
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build fields are static, so get(null) reads them. A field whose value is null
                // throws on toString, and the catch skips it.
                infoMap.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashLog(Throwable ex) {
        // The output is one key=value line per map entry, then the full trace of ex, then the
        // trace of each cause in its chain.
        StringBuffer sb = new StringBuffer();
        for (Iterator it = infoMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }

        printWriter.close();
        sb.append(writer.toString());
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Adding the millisecond timestamp to the second-precision time keeps two crashes in
            // the same second from sharing a file name.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            FileOutputStream fos = new FileOutputStream(crashDir + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        // Reached only when writing fails; handleCrash ignores the returned name in either case.
        return null;
    }
}
