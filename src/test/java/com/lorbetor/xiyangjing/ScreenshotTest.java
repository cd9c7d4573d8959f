package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.activity.ImageCropperActivity;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.NavigateActivity;
import com.lorbetor.xiyangjing.activity.SNSShareActivity;
import com.lorbetor.xiyangjing.activity.UserGuideActivity;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.NotificationHelper;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.service.RecordingService;
import com.lorbetor.xiyangjing.service.SelectRollAreaService;
import com.lorbetor.xiyangjing.ui.view.CropFloatView;
import com.lorbetor.xiyangjing.ui.view.FloatView;
import com.lorbetor.xiyangjing.ui.view.FullScreenFloatView;
import com.lorbetor.xiyangjing.ui.view.MoreFloatView;
import com.lorbetor.xiyangjing.ui.view.RollFloatView;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots from the app's start: the float button in each mode, full-screen captures with and
 * without the preview, and the crop screen. The root shell's screencap is stubs/device/screencap,
 * showing this display's size. The helpers here run the app and its services for SettingsTest too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScreenshotTest {

    /** The services the app started, as the system runs them, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every sound player the app made. */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private MainActivity main;
    /** The main screen the last start() opened. */
    static ActivityController<? extends Activity> mainScreen;

    @Before
    public void startApp() {
        main = start();
    }

    @After
    public void endApp() {
        end();
    }

    /**
     * The app as a user starts it: the launcher, past the guide, the main screen and the services
     * the launcher starts. Sounds play for 100 ms.
     */
    static MainActivity start() {
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NavigateActivity launcher = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(UserGuideActivity.class.getName())) {
            shadowOf(launcher).receiveResult(next, Activity.RESULT_CANCELED, null);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        mainScreen = open(next);
        runServices();
        return (MainActivity) mainScreen.get();
    }

    /**
     * The process ends: its services stop. The next test starts as a fresh install, so the
     * settings the app keeps in memory go too.
     */
    static void end() {
        NotificationHelper.getInstance().stopQuickBar();
        FloatViewService.stopFloatViewService();
        runServices();
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();
        }
        services.clear();
        PreferenceHelper.getPreferences().edit().clear().commit();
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
    static ActivityController<? extends Activity> openStarted(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** The screen finished itself: the system pauses and destroys it. */
    static void closed(ActivityController<? extends Activity> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Stops the services the app stopped and runs those it started, as the system would. */
    static void runServices() {
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> running = it.next();
            if (shadowOf(running.get()).isStoppedBySelf()) {
                running.destroy();
                it.remove();
            }
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(stop.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), start).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            services.get(name).withIntent(start).startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    static boolean isStarted(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** The float button on the screen now, or null. */
    static FloatView floatView() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    /** A finger put down at one point of the view and moved to another screen point, or lifted. */
    static void touch(View view, float toRawX, float toRawY) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toRawX, toRawY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toRawX, toRawY, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Lets the main thread run until the condition holds (background work posts to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The screenshot files, thumbnails or album copies (by folder). */
    static int count(String folder) {
        String[] names = new File(folder).list();
        return names == null ? 0 : names.length;
    }

    /** The filelist rows. */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = ExtendedDBHandler.getInstance().query2("filelist",
                new String[]{"filename"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /** The success sounds started so far. */
    static int sounds() {
        int started = 0;
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == R.raw.success && player.getState() != ShadowMediaPlayer.State.PREPARED) {
                started++;
            }
        }
        return started;
    }

    /** The quick bar's notification as posted, its buttons laid out. */
    static View quickBar() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.notification_open);
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    static String quickBarTicker() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.notification_open).tickerText.toString();
    }

    /** The band colour stubs/device/screencap paints at page row y. */
    static int band(int y) {
        int k = y / 20;
        return Color.rgb(67 * k % 256, (29 * k + 90) % 256, (45 * (k / 8) + 30) % 256);
    }

    @Test
    public void floatButtonShowsTheChosenModeStartsItsCaptureAndKeepsItsPlace() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(floatView() instanceof FullScreenFloatView);
        main.findViewById(R.id.fragment_guide_iv_cropper).performClick();
        runServices();
        assertTrue(floatView() instanceof CropFloatView);

        main.findViewById(R.id.fragment_guide_iv_roll).performClick();
        runServices();
        assertTrue(floatView() instanceof RollFloatView);
        tap(floatView());
        assertNull("hidden while the long screenshot's area is chosen", floatView());
        assertEquals(SelectRollAreaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        assertTrue(floatView() instanceof MoreFloatView);
        tap(floatView());
        assertTrue(ScreenRecordHelper.getInstance().isActive());
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> ScreenRecordHelper.getInstance().isRecording());
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());

        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        assertTrue(floatView() instanceof FullScreenFloatView);
        touch(floatView(), 200, 400);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) floatView().getLayoutParams();
        assertEquals(200 - floatView().getWidth() / 2, moved.x);
        String kept = moved.x + ":" + moved.y;
        assertEquals(kept, PreferenceHelper.getPreferences().getString("floatview_position", null));

        // the chosen mode's button again turns the float view off, then on, where it was
        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        assertNull(floatView());
        assertFalse(isStarted(FloatViewService.class));
        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        WindowManager.LayoutParams restored = (WindowManager.LayoutParams) floatView().getLayoutParams();
        assertEquals(kept, restored.x + ":" + restored.y);
    }

    @Test
    public void fullScreenButtonSavesEachScreenshotWithRowThumbnailSoundAndAlbumCopy() {
        PreferenceHelper.putBoolean("setting_show_toast", true);
        for (int shot = 1; shot <= 2; shot++) {
            tap(floatView());
            final int shots = shot;
            waitFor(() -> count(FileUtils.thumbFolder) == shots);
            assertEquals(shot, rows().size());
            assertEquals(shot, count(FileUtils.exportImageDir));
            assertEquals(shot, sounds());
            assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
            assertNotNull("the float button is back", floatView());
        }
        String screenshot = rows().get(1);
        Bitmap image = BitmapFactory.decodeFile(screenshot);
        assertEquals(540, image.getWidth());
        assertEquals(960, image.getHeight());
        assertEquals(band(0), image.getPixel(10, 10));
        assertEquals(band(959), image.getPixel(530, 959));
        Bitmap thumbnail = BitmapFactory.decodeFile(FileUtils.getScreencapThumbFilePath(screenshot));
        assertEquals(150, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());
        assertTrue(new File(FileUtils.getExportFilePath(new File(screenshot).getName())).exists());
        assertTrue(quickBarTicker().startsWith("Screenshot saved"));
    }

    @Test
    public void withPreviewOnACaptureIsSavedDiscardedOrSharedFromThePreview() {
        PreferenceHelper.putBoolean("setting_screencap_preview", true);
        tap(floatView());
        ActivityController<? extends Activity> preview = openStarted(ImageSinglePreviewActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.get().findViewById(R.id.singlepreview_imageview))
                .getDrawable()).getBitmap();
        assertEquals(768, shown.getHeight());
        assertEquals(1, sounds());
        assertNull("the float button stays hidden", floatView());
        preview.get().findViewById(R.id.singlepreview_btn_save).performClick();
        closed(preview);
        assertEquals(1, rows().size());
        assertEquals(1, count(FileUtils.thumbFolder));
        assertNotNull(floatView());

        tap(floatView());
        preview = openStarted(ImageSinglePreviewActivity.class);
        String discarded = preview.get().getIntent().getStringExtra("imagePath");
        preview.get().findViewById(R.id.singlepreview_btn_save_not).performClick();
        closed(preview);
        assertFalse(new File(discarded).exists());
        assertEquals(1, rows().size());

        tap(floatView());
        preview = openStarted(ImageSinglePreviewActivity.class);
        String shared = preview.get().getIntent().getStringExtra("imagePath");
        preview.get().findViewById(R.id.singlepreview_btn_share).performClick();
        Intent share = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Collections.singleton(shared), VideoCatalog.packageNames);
        preview.pause().stop();
        assertTrue(new File(shared).exists());
        assertEquals(Arrays.asList(rows().get(0), shared), rows());
        assertEquals(3, sounds());
    }

    @Test
    public void cropButtonOpensTheCropperWhoseOkWritesTheDraggedCropOverTheCapture() throws InterruptedException {
        main.findViewById(R.id.fragment_guide_iv_cropper).performClick();
        runServices();
        tap(floatView());
        ActivityController<? extends Activity> cropper = openStarted(ImageCropperActivity.class);
        View crop = cropper.get().findViewById(R.id.cropper_CropImageView);
        View buttons = cropper.get().findViewById(R.id.cropper_btn_layout);
        // the crop frame starts a tenth inside the 540x960 capture; its top edge is dragged 100 rows down
        float scale = Math.min(crop.getWidth() / 540f, crop.getHeight() / 960f);
        float left = (crop.getWidth() - 540 * scale) / 2, top = (crop.getHeight() - 960 * scale) / 2;
        long down = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left + 270 * scale, top + 96 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, left + 270 * scale, top + 196 * scale, 0));
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, left + 270 * scale, top + 196 * scale, 0));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        cropper.get().findViewById(R.id.cropper_btn_ok).performClick();
        closed(cropper);

        String screenshot = rows().get(0);
        Bitmap cropped = BitmapFactory.decodeFile(screenshot);
        assertEquals(432, cropped.getWidth());
        assertEquals(668, cropped.getHeight(), 1);
        int expected = band(206), pixel = cropped.getPixel(10, 10);
        assertEquals(Color.red(expected), Color.red(pixel), 10);
        assertEquals(Color.green(expected), Color.green(pixel), 10);
        assertEquals(Color.blue(expected), Color.blue(pixel), 10);
        assertEquals(1, count(FileUtils.thumbFolder));
        assertEquals(1, sounds());
        assertNotNull(floatView());

        Thread.sleep(1500); // the crop button takes no second tap within 1.5 s
        tap(floatView());
        cropper = openStarted(ImageCropperActivity.class);
        String cancelled = FileUtils.getScreencapFilePath(cropper.get().getIntent().getStringExtra("filename"));
        cropper.get().findViewById(R.id.cropper_btn_cancel).performClick();
        closed(cropper);
        assertFalse(new File(cancelled).exists());
        assertEquals(1, rows().size());
        assertNotNull(floatView());
    }
}
