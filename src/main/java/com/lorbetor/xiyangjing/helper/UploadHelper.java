/*
 * Keeps one shared client of type f, built on first use from a token that Java serialization reads
 * back from accessToken.o in the app's cache directory. A stored token is dropped when half of its
 * b() value is below the current time in milliseconds. resetUploadClient makes the next call
 * rebuild the client. cancelAllUploadTask hands cancelling to CancelUploadRunnable on a new thread
 * and returns at once.
 */
package com.lorbetor.xiyangjing.helper;

import com.b.a.a.a.a.f;
import com.b.a.a.a.b.a_2;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UploadHelper {

    private static f uploadClient;

    private static final String cachePath = "/data/data/" +
            ApplicationWrapper.getInstance().packageName +
            "/cache/";

    public static f getUploadClient() {

        a_2 accessToken = null;

        if (uploadClient == null) {

            accessToken = readAccessToken();

            if (accessToken != null && accessToken.b() / 2 < System.currentTimeMillis()) {
                    accessToken = null;
            }

            uploadClient = new f("YOUR_APP_KEY", "YOUR_APP_SECRET", accessToken);

            // Tokens are compared by reference, so a token that was read is written again whenever
            // c() returns a different object.
            if (uploadClient.a().c()) {
                if (accessToken == null || accessToken != uploadClient.c()) {
                    saveAccessToken(uploadClient.c());
                }
            }
        }

        return uploadClient;
    }

    public static void resetUploadClient() {
        uploadClient = null;
    }

    public static void cancelAllUploadTask() {

        LogUtils.debug("UploadHelper", "cancelAllUploadTask()");

        new Thread(new CancelUploadRunnable()).start();

    }

    /**
     * A missing or unreadable file gives null, so the client is then built without a token.
     */
    private static a_2 readAccessToken() {

        a_2 result = null;
        ObjectInputStream ois = null;

        try {
            File file = new File(cachePath + "accessToken.o");
            // The file is closed when reading it fails too.
            try (FileInputStream fis = new FileInputStream(file)) {
                ois = new ObjectInputStream(fis);
                result = (a_2) ois.readObject();
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The old file is deleted before writing; any exception is swallowed, so the token may be left
     * unsaved.
     */
    private static void saveAccessToken(a_2 accessToken) {
        try {
            File folder = new File(cachePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(cachePath + "accessToken.o");
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            // The file is closed when writing it fails too.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(accessToken);
                oos.flush();
                oos.close();
            }

        } catch (Exception e) {
        }
    }

}
