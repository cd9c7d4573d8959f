/*
 * Runs on its own thread after a crash. run first waits for the crashed thread to sleep or end,
 * because only then is that crash's log on disk. It then lists the crash folder and posts each
 * .log file in turn through one ApiClient. A log is removed only after a non-null reply, so unsent
 * logs build up until a later run gets through.
 */
package com.lorbetor.xiyangjing.helper;

import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the crash logs found in the crash folder to the feedback server, one post per log with
 * feedtype "crash" and the log text as feeddata, and deletes each log once its post gets a reply.
 * The log of the crash that starts it is among them.
 */
class CrashReportUploader extends Thread {
    final CrashHandler crashHandler;

    /**
     * The crashed thread: it starts this one, then writes its log and sleeps before the process
     * ends.
     */
    private final Thread crashedThread = Thread.currentThread();

    /**
     * Must run on the crashed thread, because the crashedThread initializer records whichever
     * thread runs this constructor.
     */
    CrashReportUploader(CrashHandler handler) {
        crashHandler = handler;
    }

    @Override
    public void run() {
        // Its own crash's log is written once the crashed thread sleeps (or has ended).
        while (crashedThread.isAlive() && crashedThread.getState() != State.TIMED_WAITING) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the logs present at that moment are sent.
                break;
            }
        }
        // Null when the folder is missing or unreadable; then there is nothing to send.
        File[] logs = new File(CrashHandler.crashDir).listFiles();
        if (logs == null) {
            return;
        }
        ApiClient client = new ApiClient();
        for (File log : logs) {
            if (!log.isFile() || !log.getName().endsWith(".log")) {
                continue;
            }
            Map<String, String> feedMap = new HashMap<String, String>();
            feedMap.put("feedtype", "crash");
            // The whole file goes into one form field.
            feedMap.put("feeddata", readLog(log));
            feedMap.put("contact", "");
            // A failed post leaves the log in place, so it is sent again after the next crash.
            if (client.postText(ServerUrls.getFeedbackServer(), feedMap) != null) {
                log.delete();
            }
        }
    }

    private String readLog(File log) {
        try {
            return AppUtils.readStreamToString(new FileInputStream(log));
        } catch (FileNotFoundException e) {
            LogUtils.error("CrashHandler", "readLog: " + e.toString());
            // A log that vanishes between listing and reading is posted with empty feeddata, and
            // its delete then finds nothing.
            return "";
        }
    }
}
