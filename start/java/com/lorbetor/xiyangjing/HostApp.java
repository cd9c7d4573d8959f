/*
 * Prepares the host's filesystem before handing over to MyApplication.onCreate. install() mounts
 * external storage at /sdcard, wipes what an earlier run left, recreates a fresh install's folders
 * and copies every file from stubs/device/lib into DATA_DIR/lib with its attributes. onCreate then
 * writes the real display's pixel size and density into SCREEN_DIR, and only after that runs the
 * app's own startup.
 */
package com.lorbetor.xiyangjing;

import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The app's own MyApplication, started on this host the way a phone's first launch starts it. Only
 * the host's part comes first: the sdcard mounted at /sdcard (the path the root tools write to),
 * a fresh install's folders under /data/data/com.lorbetor.xiyangjing, and the device's native
 * executables (stand-ins from stubs/device) in its lib folder, where a phone's installer puts them,
 * and the stand-in screen that stubs/device/screencap shows and stubs/device/input scrolls: this
 * display's size and density, scrolled to the top.
 */
public class HostApp extends MyApplication {

    public static final String DATA_DIR = "/data/data/com.lorbetor.xiyangjing";
    private static final String SDCARD = "/sdcard";
    public static final String SCREEN_DIR = "/data/local/tmp/screen";

    @Override
    public void onCreate() {
        install();
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);
        try {
            // e.g. a 540x960 display at density 1.5 writes "540x960" to size and "1.5" to density.
            Files.write(Paths.get(SCREEN_DIR, "size"), (screen.widthPixels + "x" + screen.heightPixels).getBytes());
            Files.write(Paths.get(SCREEN_DIR, "density"), String.valueOf(screen.density).getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so the folders, copied files and screen files already exist when the app's
        // startup runs.
        super.onCreate();
    }

    private static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
        // Deleting these on every start makes each run a first launch, with no preferences, cache
        // or earlier captures.
        delete(new File(DATA_DIR));
        delete(new File(SDCARD, ".kaka_screencap"));
        delete(new File(SDCARD, "kaka_screencap"));
        delete(new File(SCREEN_DIR));
        new File(SDCARD).mkdirs();
        new File(SCREEN_DIR).mkdirs();
        for (String dir : new String[]{"cache", "lib", "shared_prefs"}) {
            new File(DATA_DIR, dir).mkdirs();
        }
        File[] executables = new File("stubs/device/lib").listFiles();
        // listFiles gives null when stubs/device/lib is missing, which is treated as an empty
        // folder.
        for (File executable : executables == null ? new File[0] : executables) {
            try {
                // COPY_ATTRIBUTES keeps file permissions such as the executable bit;
                // REPLACE_EXISTING overwrites files already in lib.
                Files.copy(executable.toPath(), Paths.get(DATA_DIR, "lib", executable.getName()),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Deletes depth first, children before their folder, because File.delete fails on a non-empty
     * folder; a plain file or a missing path has null children, and a failed delete is ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
