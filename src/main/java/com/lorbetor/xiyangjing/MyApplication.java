/*
 * Sets up the application process at start and gives static access to shared state. The
 * constructor stores the context, onCreate runs initApp once, and onTerminate closes the database
 * and destroys the shell process that initApp created. Folder setup runs on a separate thread.
 * Defaults, the shell, its setup commands, the database and the first-run shortcut run in sequence
 * on the calling thread. Static helpers expose the context, the current activity, a shared window
 * LayoutParams and toasts.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorbetor.xiyangjing.activity.NavigateActivity;
import com.lorbetor.xiyangjing.activity.RecordSettingActivity;
import com.lorbetor.xiyangjing.broadcast.MainBroadcastReceiver;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.CrashHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.InputInjector;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.ScreenCapture;
import com.lorbetor.xiyangjing.shell.ShellProcess;
import com.lorbetor.xiyangjing.util.AppUtils;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ApplicationWrapper;

import java.io.File;

public class MyApplication extends Application {

    /**
     * Set in the constructor, so the static getter returns it from onCreate onward.
     */
    private static Context appContext = null;

    /**
     * Created in initShellProcess and destroyed in onTerminate.
     */
    private static ShellProcess shellProcess;              // Shell process

    /**
     * Changed only through setCurrentActivity; nothing in this class clears it.
     */
    private static Activity currentActivity;

    /**
     * A single instance for the whole process, so every caller of getWindowLayoutParams gets and
     * changes the same object.
     */
    private static final WindowManager.LayoutParams  windowLayoutParams = new WindowManager.LayoutParams();

    public static WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public MyApplication() {
        appContext = this;
        LogUtils.debug("MyApplication","MyApplication: ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
        LogUtils.debug("MyApplication","onCreate: ");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the database that initApp opened, and ends its shell.
        ExtendedDBHandler.getInstance().close();
        shellProcess.destroy();
        LogUtils.debug("MyApplication","onTerminate: ");
    }

    /**
     * Order matters here. The shell process must exist before registerServices sends commands to
     * it. Folder creation runs on its own thread, so it may still be running while the later steps
     * execute.
     */
    private void initApp() {

        (new Thread(new CreateFoldersTask(this))).start();
        ApplicationWrapper.getInstance().init(this);
        CrashHandler.getInstance().init(getApplicationContext());
        MainBroadcastReceiver.enableComponent();
        initDefaultSettings();
        initShellProcess();
        registerServices();
        ScreenRecordHelper.getInstance().stopRecording();
        ExtendedDBHandler.getInstance().openDatabase();
        // A missing key reads as 0, so a missing key and a stored 0 both add the launcher
        // shortcut.
        int versionCode = PreferenceHelper.getPreferences().getInt("version_code", 0);
        if (versionCode == 0) {
            AppUtils.addLauncherShortcut(this, NavigateActivity.class);
        }
        LogUtils.debug("MyApplication","init: ");
    }

    private void initShellProcess() {
        shellProcess = new ShellProcess(new ShellOutputLogger(this));
    }

    /**
     * Writes true for each key only when the key is absent, so values already stored survive
     * restarts.
     */
    private void initDefaultSettings() {

        if (!PreferenceHelper.getPreferences().contains("setting_open_floatview"))
            PreferenceHelper.putBoolean("setting_open_floatview", true);//悬浮窗
        if (!PreferenceHelper.getPreferences().contains("setting_screencap_sound"))
            PreferenceHelper.putBoolean("setting_screencap_sound", true);//截图音
        if (!PreferenceHelper.getPreferences().contains("setting_autostart"))
            PreferenceHelper.putBoolean("setting_autostart", true); //开机启动
        if (!PreferenceHelper.getPreferences().contains("setting_albumsync"))
            PreferenceHelper.putBoolean("setting_albumsync", true); // 素材库同步
        if (!PreferenceHelper.getPreferences().contains("setting_open_quickbar"))
            PreferenceHelper.putBoolean("setting_open_quickbar", true); //  快捷方式
        // Runs on every start, whatever the stored preference holds.
        RecordSettingActivity.setScreencapSound(false);
    }

    /*  异步任务  */
    final void createFolders() {
        // cache2Folder is deleted and then recreated by the loop below, so it starts empty on each
        // launch.
        FileUtils.deleteDirectory(FileUtils.cache2Folder);
        final String[] folders = new String[]{
                FileUtils.screencapFolder,
                FileUtils.gifFolder,
                FileUtils.exportImageDir,
                FileUtils.exportVideoDir,
                FileUtils.thumbFolder,
                FileUtils.cache2Folder,
                FileUtils.cacheFolder,
        };
        // mkdirs returns false when the folder already exists or cannot be made; the result is
        // only logged.
        for (String dirPath : folders)
            LogUtils.debug("MyApplication","createFolder: " + dirPath + ":" + (new File(dirPath)).mkdirs());
    }

    /**
     * Sends three setup commands in a fixed order: the ScreenCapture chmod command, the input
     * injector files, then the recording library.
     */
    private void registerServices() {

        shellProcess.sendCommand(ScreenCapture.chmodCommand());

        shellProcess.sendCommand(InputInjector.getInstance().installInputFiles(this));

        shellProcess.sendCommand(ScreenRecordHelper.getInstance().prepareLibrary());
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        MyApplication.currentActivity = currentActivity;
    }

    /**
     * Resolves the string through the application context, so no activity is needed.
     */
    public static void showToastResource(int resId) {
        showToast(getAppContext().getString(resId));
    }

    public static void showToast(String message) {
        Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
