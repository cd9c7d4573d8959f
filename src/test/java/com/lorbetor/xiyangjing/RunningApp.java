/*
 * Robolectric neither runs started services nor crosses between screens by itself, so these
 * helpers do it: start and launch build the launcher and the main screen, runServices turns the
 * start and stop requests the app queued into ServiceControllers kept in a static map, and end
 * destroys them and clears preferences and the database. The static services and players
 * collections are shared by every test in the JVM, so start must run before a test and end after
 * it. Finders read overlays from the shadow WindowManager, the quick bar from the shadow
 * NotificationManager and rows straight from the app's database; waitFor advances the main looper
 * and sleeps so background threads can post their results.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.NavigateActivity;
import com.lorbetor.xiyangjing.activity.UserGuideActivity;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.screencap.ScreenCapture;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.ui.view.FloatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do with the app as a user and the system would: start it from the launcher past
 * the guide, run the services it starts, find and touch its views and overlays, wait for its
 * background work, and leave screenshots as a capture does. Shared by the test classes.
 */
final class RunningApp {

    /** The services the app started, as the system runs them, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every sound player the app made. */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Only static helpers; never instantiated.
     */
    private RunningApp() {
    }

    /** The launcher, past the guide when it shows, to the main screen. */
    static ActivityController<MainActivity> launch() {
        // setup runs create, start and resume.
        NavigateActivity launcher = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        // One second of app time lets the launcher's delayed move to the next screen run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The guide shows only on a first run; a cancelled result makes the launcher move on to
        // the main screen.
        if (next.getComponent().getClassName().equals(UserGuideActivity.class.getName())) {
            shadowOf(launcher).receiveResult(next, Activity.RESULT_CANCELED, null);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built with the launcher's intent so any extras it set reach the main screen.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * The app as a user starts it: the launcher, past the guide, the main screen and the services
     * the launcher starts. Sounds play for 100 ms. end() ends it.
     */
    static ActivityController<MainActivity> start() {
        // Drops players from the previous test so sounds() counts only this one.
        players.clear();
        // Every source reports 100 ms with no preparation delay, so sounds finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<MainActivity> main = launch();
        runServices();
        return main;
    }

    /** The quick bar and the float button are turned off: their services stop. */
    static void stopServices() {
        NotificationHelper.getInstance().stopQuickBar();
        FloatViewService.stopFloatViewService();
        runServices();
    }

    /**
     * The process ends: its services stop and its database closes. The next test starts as a
     * fresh install, so the settings the app keeps in memory go too, and its database is a new
     * one.
     */
    static void end() {
        // Services stopped normally go first; any still running are destroyed in the loop, and the
        // map is cleared so isStarted sees none of them in the next test.
        stopServices();
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();
        }
        services.clear();
        // commit writes synchronously, so the next test reads empty preferences.
        PreferenceHelper.getPreferences().edit().clear().commit();
        ExtendedDBHandler.getInstance().close();
    }

    /** Stops the services the app stopped and runs those it started, as the system would. */
    static void runServices() {
        // Lets posted work make its start and stop requests before they are read.
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> running = it.next();
            // A service that called stopSelf is destroyed and forgotten, as the system would.
            if (shadowOf(running.get()).isStoppedBySelf()) {
                running.destroy();
                it.remove();
            }
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stop for a service never started here is ignored.
            ServiceController<? extends Service> running = services.remove(stop.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            // A service is created only once; a repeat start sends a new command to the same
            // instance, as on a device.
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), start).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Flags 0 and start id 1 on every command.
            services.get(name).withIntent(start).startCommand(0, 1);
        }
        // Runs what the services posted while starting.
        ShadowLooper.idleMainLooper();
    }

    static boolean isStarted(Class<? extends Service> service) {
        // True only from the runServices that started the service until the one that destroyed it.
        return services.containsKey(service.getName());
    }

    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next screen the app started (from any context), once it has started one. */
    static <T extends Activity> ActivityController<T> openStarted(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Some screens are started from background work, so this waits; peek leaves the intent in
        // the queue for the next line.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The screen finished itself: the system pauses and destroys it. */
    static void closed(ActivityController<? extends Activity> screen) {
        // Fails when the screen did not finish itself.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main thread run until the condition holds (background work posts to it). */
    static void waitFor(BooleanSupplier condition) {
        // A real-time budget of 30 s for the condition.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the app clock by 50 ms so delayed posts fire, and sleeps 20 ms of
            // real time for background threads.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Also runs any work posted right after the condition came true.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The views the app shows over other apps (its float button and overlays). */
    static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // Every view the app added through the WindowManager, in the order added.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The overlay of this kind on the screen now, or null. */
    static <T extends View> T overlay(Class<T> kind) {
        // The first match in that order wins.
        for (View view : overlays()) {
            if (kind.isInstance(view)) {
                return kind.cast(view);
            }
        }
        return null;
    }

    /** The float button on the screen now, or null. */
    static FloatView floatView() {
        return overlay(FloatView.class);
    }

    /** A finger put down on the view at one point, moved to another and lifted (view coordinates). */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time and are 50 ms apart; they go straight to the view,
        // so coordinates are relative to it.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        // A drag that never moves, at the view's centre.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view on screen, below this one, whose tag matches. */
    private static View find(View view, Predicate<Object> tag) {
        // A matching tag counts only on a shown view, so pages the pager keeps off screen are
        // skipped; search is depth first, first match wins.
        if (tag.test(view.getTag()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the main screen's tab and returns the thumbnail in its list whose tag matches. */
    static View thumbnail(MainActivity main, int tab, Predicate<Object> tag) {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(tab);
        // The whole window, so the search reaches the tab's list wherever it sits.
        View root = main.getWindow().getDecorView();
        // The list fills asynchronously, so the thumbnail may appear only later.
        waitFor(() -> find(root, tag) != null);
        return find(root, tag);
    }

    /** A JPEG of one colour at path (colour 0: noise, slow to encode). */
    static String jpeg(String path, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (color == 0) {
            // Seeded with 1, so the noise is the same every run; the OR makes each pixel fully
            // opaque.
            int[] pixels = new Random(1).ints(width * height).map(pixel -> pixel | 0xFF000000).toArray();
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            bitmap.eraseColor(color);
        }
        // Creates missing folders so the file can be written.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** A screenshot as a capture leaves it: a 540 px wide JPEG in the screenshot folder, its row and thumbnail. */
    static String screenshot(String name, int height, int color) throws IOException {
        String path = jpeg(FileUtils.getScreencapFilePath(name), 540, height, color);
        // Records the capture as the app would after a real one, writing its row and thumbnail.
        ScreenCapture.onCaptureSucceeded(name, "com.example.app");
        return path;
    }

    /** The files of the table's rows (filelist, recordfilelist, giffilelist), the first first. */
    static List<String> files(String table) {
        List<String> files = new ArrayList<>();
        // Only the filename column, ordered by _id so insertion order is kept.
        try (Cursor cursor = ExtendedDBHandler.getInstance().query(table,
                new String[]{"filename"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                files.add(cursor.getString(0));
            }
        }
        return files;
    }

    /** A column of the file's row in the table, or null when it has no row. */
    static String field(String table, String file, String column) {
        try (Cursor cursor = ExtendedDBHandler.getInstance().query(table, new String[]{column},
                "filename=?", new String[]{file}, null)) {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The screenshots of the filelist rows, the first first. */
    static List<String> rows() {
        return files("filelist");
    }

    /** The files in the folder (screenshots, thumbnails, album copies). */
    static int count(String folder) {
        String[] names = new File(folder).list();
        // A missing folder counts as 0 files.
        return names == null ? 0 : names.length;
    }

    /** The success sounds started so far. */
    static int sounds() {
        int started = 0;
        for (ShadowMediaPlayer player : players) {
            // Counts each success player whose state is anything but PREPARED.
            if (player.getSourceResId() == R.raw.success && player.getState() != ShadowMediaPlayer.State.PREPARED) {
                started++;
            }
        }
        return started;
    }

    /** The quick bar's notification as posted, its buttons laid out. */
    static View quickBar() {
        Application app = RuntimeEnvironment.getApplication();
        // The quick bar is posted with the id R.string.notification_open.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.notification_open);
        // Inflates the posted RemoteViews into real views so tests can find and click its buttons;
        // null when the bar is not posted.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    static String quickBarTicker() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the ticker of the same notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.notification_open).tickerText.toString();
    }

    /** The band colour stubs/device/screencap paints at page row y. */
    static int band(int y) {
        // k is the row's 20-pixel band, so every band has one colour; e.g. y = 45 gives k = 2 and
        // rgb(134, 148, 30), and blue only changes every 8 bands.
        int k = y / 20;
        return Color.rgb(67 * k % 256, (29 * k + 90) % 256, (45 * (k / 8) + 30) % 256);
    }
}
