/*
 * Exercises the quick bar's buttons, the settings screens and the boot receiver through
 * RunningApp's helpers, with the app started before each test and ended after it. Each click that
 * changes a service is followed by runServices, so the float button and quick bar are rebuilt
 * before they are checked, and captures are awaited through the row count. openSettings reaches
 * SettingActivity through the quick bar's more button, and restart imitates a reboot. A setting
 * toggled in one step carries into the next, so the order of clicks within a test matters.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.View;

import com.lorbetor.xiyangjing.activity.ImageCropperActivity;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.activity.ScreencapSettingActivity;
import com.lorbetor.xiyangjing.activity.SettingActivity;
import com.lorbetor.xiyangjing.broadcast.BootCompletedReceiver;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.service.NotificationService;
import com.lorbetor.xiyangjing.service.SelectRollAreaService;
import com.lorbetor.xiyangjing.ui.view.CropFloatView;
import com.lorbetor.xiyangjing.ui.view.FullScreenFloatView;
import com.lorbetor.xiyangjing.ui.view.RecordFloatView;
import com.lorbetor.xiyangjing.ui.view.RollFloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.lorbetor.xiyangjing.RunningApp.closed;
import static com.lorbetor.xiyangjing.RunningApp.count;
import static com.lorbetor.xiyangjing.RunningApp.end;
import static com.lorbetor.xiyangjing.RunningApp.floatView;
import static com.lorbetor.xiyangjing.RunningApp.isStarted;
import static com.lorbetor.xiyangjing.RunningApp.open;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.quickBar;
import static com.lorbetor.xiyangjing.RunningApp.quickBarTicker;
import static com.lorbetor.xiyangjing.RunningApp.rows;
import static com.lorbetor.xiyangjing.RunningApp.runServices;
import static com.lorbetor.xiyangjing.RunningApp.sounds;
import static com.lorbetor.xiyangjing.RunningApp.start;
import static com.lorbetor.xiyangjing.RunningApp.stopServices;
import static com.lorbetor.xiyangjing.RunningApp.tap;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick bar's buttons, the settings screens and the start after a boot, from the app's start.
 * The quick bar's record button is tested in RecordingTest; its more button opens the settings here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SettingsTest {

    /**
     * The Robolectric application, whose shadow records started services and whose managers give
     * notification, vibration and component state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        start();
    }

    @After
    public void endApp() {
        end();
    }

    /** The settings screen, as the quick bar's "more" button opens it. */
    private static SettingActivity openSettings() {
        // The quick bar must be showing, since the settings are reached only through its more
        // button.
        quickBar().findViewById(R.id.notification_more_btn).performClick();
        return openStarted(SettingActivity.class).get();
    }

    private String nextStartedService() {
        // Each call takes the next service start recorded on the shadow application, so successive
        // calls read the starts in order.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void quickBarButtonsCaptureCropAndChooseTheLongScreenshot() {
        View bar = quickBar();
        bar.findViewById(R.id.notification_screencap_btn).performClick();
        // The screencap button saves without a preview; once the first row exists, the quick bar's
        // ticker can be read.
        waitFor(() -> rows().size() == 1);
        assertTrue(quickBarTicker().startsWith("Screenshot saved"));

        // The switch button opens the cropper; its OK adds the second row.
        bar.findViewById(R.id.notification_switch_btn).performClick();
        ActivityController<? extends Activity> cropper = openStarted(ImageCropperActivity.class);
        cropper.get().findViewById(R.id.cropper_btn_ok).performClick();
        closed(cropper);
        assertEquals(2, rows().size());

        bar.findViewById(R.id.notification_manage_floatview_btn).performClick();
        // Idles the main looper so that any work the click queued has run before the float view is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(floatView());
        // The long screenshot begins with SelectRollAreaService, with the float button hidden.
        assertEquals(SelectRollAreaService.class.getName(), nextStartedService());
    }

    @Test
    public void settingsSwitchTheFloatButtonItsModeAndTheQuickBar() {
        SettingActivity settings = openSettings();
        // Each pair holds a mode row's id and the float view class it should bring up; because the
        // array is Object[], the id is cast back to Integer.
        Object[][] modes = {{R.id.setting_floatview_cropper_layout, CropFloatView.class},
                {R.id.setting_floatview_roll_layout, RollFloatView.class},
                {R.id.setting_floatview_record_layout, RecordFloatView.class},
                {R.id.setting_floatview_fullscreen_layout, FullScreenFloatView.class}};
        for (Object[] mode : modes) {
            settings.findViewById((Integer) mode[0]).performClick();
            runServices();
            // Checks the exact class, so a subclass of the expected view would fail here.
            assertEquals(mode[1], floatView().getClass());
        }
        settings.findViewById(R.id.setting_open_floatview_layout).performClick();
        runServices();
        assertNull(floatView());
        // While the float button is off, the mode rows are disabled.
        assertFalse(settings.findViewById(R.id.setting_floatview_cropper_layout).isEnabled());
        settings.findViewById(R.id.setting_open_floatview_layout).performClick();
        runServices();
        // Turned on again, it returns in full-screen mode, the last mode chosen in the loop.
        assertTrue(floatView() instanceof FullScreenFloatView);

        settings.findViewById(R.id.setting_open_quickbar_layout).performClick();
        runServices();
        assertNull(quickBar());
        // without the quick bar a capture is told in a plain notification
        tap(floatView());
        waitFor(() -> rows().size() == 1);
        // Notification id 1 carries the saved message in its ticker.
        assertEquals("Screenshot saved", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).tickerText.toString());
        settings.findViewById(R.id.setting_open_quickbar_layout).performClick();
        runServices();
        assertNotNull(quickBar());
        // The quick bar comes back with its ready message as the ticker.
        assertEquals("Screenshot tools are ready", quickBarTicker());
    }

    @Test
    public void bootStartsTheQuickBarAndTheFloatButtonAsTheSettingsSay() {
        PackageManager packageManager = app.getPackageManager();
        ComponentName boot = new ComponentName(app, BootCompletedReceiver.class);
        SettingActivity settings = openSettings();
        // The boot receiver starts out enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(boot));
        // Turns the float button off before the first restart.
        settings.findViewById(R.id.setting_open_floatview_layout).performClick();
        restart();
        // After the boot, the quick bar's NotificationService runs but no float button shows.
        assertTrue(isStarted(NotificationService.class));
        assertNull(floatView());

        openSettings().findViewById(R.id.setting_open_floatview_layout).performClick();
        restart();
        assertTrue(isStarted(NotificationService.class));
        assertTrue(floatView() instanceof FullScreenFloatView);
        // no screen of the app is open yet when the quick bar's crop comes
        quickBar().findViewById(R.id.notification_switch_btn).performClick();
        ActivityController<? extends Activity> cropper = openStarted(ImageCropperActivity.class);
        cropper.get().findViewById(R.id.cropper_btn_ok).performClick();
        closed(cropper);
        assertEquals(1, rows().size());

        // Turning autostart off disables BootCompletedReceiver itself, so the next boot broadcast
        // starts nothing.
        openSettings().findViewById(R.id.setting_autostart_layout).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(boot));
        restart();
        assertFalse(isStarted(NotificationService.class));
        assertNull(floatView());
    }

    /** The phone restarts: the app's services end, then the boot broadcast comes. */
    private void restart() {
        // Stopping first means isStarted afterwards shows only what the boot started.
        stopServices();
        // No screen is current, as after a real reboot; the quick bar's crop in the test above
        // relies on this.
        MyApplication.setCurrentActivity(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast only asks for services to start; runServices makes them run.
        runServices();
    }

    @Test
    public void toastsAndAlbumSyncFollowTheirSettings() {
        SettingActivity settings = openSettings();
        // Album sync starts on, so this click turns it off and the capture below leaves the album
        // empty.
        settings.findViewById(R.id.setting_albumsync_layout).performClick();
        // Turns toasts on, so that the capture's saved message shows as a toast.
        settings.findViewById(R.id.setting_show_toast_layout).performClick();
        tap(floatView());
        waitFor(() -> rows().size() == 1);
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(FileUtils.exportImageDir));

        // Turning sync back on copies the screenshot already taken into the album, with a toast at
        // its start and another at its end.
        settings.findViewById(R.id.setting_albumsync_layout).performClick();
        assertEquals("Syncing the album…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "The album is synced".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(FileUtils.exportImageDir));
    }

    @Test
    public void screencapSettingsTurnThePreviewTheSoundAndTheVibration() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_screencapsetting_layout).performClick();
        ScreencapSettingActivity screencapSettings = (ScreencapSettingActivity) open(
                shadowOf(settings).getNextStartedActivity()).get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Turning vibration on plays a sample vibration at once.
        screencapSettings.findViewById(R.id.setting_screencap_vibration_layout).performClick();
        assertTrue("a sample", shadowOf(vibrator).isVibrating());
        // Advances the main looper one second, so the sample is over before the capture's own
        // vibration is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // These two clicks turn the sound off and the preview on.
        screencapSettings.findViewById(R.id.setting_screencap_sound_layout).performClick();
        screencapSettings.findViewById(R.id.setting_screencap_preview_layout).performClick();
        tap(floatView());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The capture vibrates for 250 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        ActivityController<? extends Activity> preview = openStarted(ImageSinglePreviewActivity.class);
        // With the sound off, the capture plays no shutter sound.
        assertEquals("silent", 0, sounds());
        preview.get().findViewById(R.id.singlepreview_btn_save).performClick();
        closed(preview);

        screencapSettings.findViewById(R.id.setting_screencap_sound_layout).performClick();
        // Turning the sound back on plays a sample, which is the first sound counted.
        assertEquals("a sample", 1, sounds());
        // With the preview off again, the capture saves directly and the row count reaches 2.
        screencapSettings.findViewById(R.id.setting_screencap_preview_layout).performClick();
        tap(floatView());
        waitFor(() -> rows().size() == 2);
        // The sample and the second capture make two sounds.
        assertEquals(2, sounds());
    }
}
