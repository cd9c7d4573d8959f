/*
 * Stand-in for the video-cloud upload SDK, written for this project. The upload client: it is
 * authorised when it is given an app key and secret (a missing or expired token is replaced by a
 * new one), and an upload copies the file, on a thread of its own, into a local store folder: the
 * folder named by the system property "upload.store", else "upload-store" in java.io.tmpdir. A
 * stored upload is the file <store>/<fileId><original extension>; storedFile(fileId) finds it.
 */
package com.b.a.a.a.a;

import android.os.Bundle;
import android.text.TextUtils;

import com.b.a.a.a.b.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class f {

    private static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    /**
     * Pause after each quarter of a file, so the upload takes a little while as a real one does.
     */
    private static final long STEP_PAUSE = 50;

    /**
     * Uploads not yet finished, failed or cancelled, in every client of the process.
     */
    private static final List<com.b.a.a.a.e.d> pending = new ArrayList<>();

    private final AuthState state;
    private final a_2 token;

    public f(String appKey, String appSecret, a_2 token) {
        state = new AuthState(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret));
        if (state.c() && (token == null || token.b() < System.currentTimeMillis())) {
            token = new a_2(UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_LIFETIME);
        }
        this.token = token;
    }

    /**
     * Whether this client is authorised.
     */
    public AuthState a() {
        return state;
    }

    /**
     * The token this client is authorised with: the one it was given unless that was missing or
     * expired.
     */
    public a_2 c() {
        return token;
    }

    /**
     * Starts uploading the file at path and returns its new file id at once. The callback gets the
     * progress (0, 25, 50, 75, 100), then the finish with code "A00000", or an error (404 when the
     * file is missing, 500 when it cannot be copied). A cancelled or deleted upload reports
     * nothing more. The attributes are accepted and unused.
     */
    public String a(String path, Map<String, String> attrs, final d callback) {
        final File source = new File(path);
        final com.b.a.a.a.e.d task = new com.b.a.a.a.e.d(UUID.randomUUID().toString().replace("-", ""), path);
        synchronized (pending) {
            pending.add(task);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(task, source, callback);
            }
        }, "upload-" + task.j()).start();
        return task.j();
    }

    /**
     * Deletes the upload: cancels it if it is pending, and removes its stored file.
     */
    public void a(String fileId) {
        b(fileId);
        File stored = storedFile(fileId);
        if (stored != null) {
            stored.delete();
        }
    }

    /**
     * Cancels the pending upload with this file id; its partly stored file is removed.
     */
    public void b(String fileId) {
        synchronized (pending) {
            for (com.b.a.a.a.e.d task : pending) {
                if (task.j().equals(fileId)) {
                    pending.remove(task);
                    break;
                }
            }
        }
    }

    /**
     * A copy of the list of pending uploads.
     */
    public List<com.b.a.a.a.e.d> b() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    /**
     * The stored file of a finished upload, or null when there is none.
     */
    public static File storedFile(String fileId) {
        File[] files = storeFolder().listFiles();
        if (fileId == null || files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().equals(fileId) || file.getName().startsWith(fileId + ".")) {
                return file;
            }
        }
        return null;
    }

    /**
     * The store folder: the system property "upload.store", else "upload-store" in java.io.tmpdir.
     */
    private static File storeFolder() {
        String folder = System.getProperty("upload.store");
        return folder != null ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "upload-store");
    }

    private static boolean isPending(com.b.a.a.a.e.d task) {
        synchronized (pending) {
            return pending.contains(task);
        }
    }

    /**
     * Takes the upload off the pending list; false when it was cancelled or deleted already.
     */
    private static boolean finish(com.b.a.a.a.e.d task) {
        synchronized (pending) {
            return pending.remove(task);
        }
    }

    private static void upload(com.b.a.a.a.e.d task, File source, d callback) {
        String fileId = task.j();
        if (!source.isFile()) {
            if (finish(task)) {
                callback.a(new g(404));
            }
            return;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File folder = storeFolder();
        folder.mkdirs();
        // Copied under a hidden name first, so storedFile finds only whole files.
        File part = new File(folder, "." + fileId + ".part");
        File target = new File(folder, fileId + (dot > 0 ? name.substring(dot) : ""));
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        callback.a(fileId, 0);
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(part);
            try {
                for (int step = 1; step <= 4; step++) {
                    long end = total * step / 4;
                    while (done < end) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, end - done));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                    }
                    try {
                        Thread.sleep(STEP_PAUSE);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    if (!isPending(task)) {
                        break;
                    }
                    if (step < 4) {
                        callback.a(fileId, step * 25);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            part.delete();
            if (finish(task)) {
                callback.a(new g(500));
            }
            return;
        }
        boolean wasPending;
        boolean stored = false;
        synchronized (pending) {
            wasPending = pending.remove(task);
            if (wasPending) {
                stored = part.renameTo(target);
            }
        }
        if (!stored) {
            part.delete();
            if (wasPending) {
                callback.a(new g(500));
            }
            return;
        }
        callback.a(fileId, 100);
        Bundle rsp = new Bundle();
        rsp.putString("code", "A00000");
        rsp.putString("file_id", fileId);
        callback.a(fileId, rsp);
    }
}
