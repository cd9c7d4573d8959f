/*
 * Robolectric tests of the long-screenshot flow, driven through RunningApp's static helpers. Each
 * test starts the app from the guide's roll button and picks a band on the cropper overlay. It
 * then feeds proximity readings through a shadow SensorManager to start and stop the swipes.
 * Results are checked through VideoCatalog's static fields, the file-list rows, the offset file
 * the screen writes, and pixels of saved JPEGs compared band by band against RunningApp.band.
 * startApp and endApp bracket every test, so each test begins from a freshly started app in roll
 * mode.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorbetor.xiyangjing.activity.ImagePreviewActivity;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.activity.LongImageEditActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareActivity;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ProximitySensorHelper;
import com.lorbetor.xiyangjing.service.SelectRollAreaService;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.lorbetor.xiyangjing.RunningApp.band;
import static com.lorbetor.xiyangjing.RunningApp.closed;
import static com.lorbetor.xiyangjing.RunningApp.count;
import static com.lorbetor.xiyangjing.RunningApp.end;
import static com.lorbetor.xiyangjing.RunningApp.floatView;
import static com.lorbetor.xiyangjing.RunningApp.isStarted;
import static com.lorbetor.xiyangjing.RunningApp.launch;
import static com.lorbetor.xiyangjing.RunningApp.open;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.overlays;
import static com.lorbetor.xiyangjing.RunningApp.quickBarTicker;
import static com.lorbetor.xiyangjing.RunningApp.rows;
import static com.lorbetor.xiyangjing.RunningApp.runServices;
import static com.lorbetor.xiyangjing.RunningApp.sounds;
import static com.lorbetor.xiyangjing.RunningApp.start;
import static com.lorbetor.xiyangjing.RunningApp.tap;
import static com.lorbetor.xiyangjing.RunningApp.thumbnail;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long screenshots from the app's start, the float button in roll mode: the band chosen over the
 * screen, the proximity sensor that starts and stops the swipes (the app's input tool hands them
 * to stubs/device/input, which scrolls the page that stubs/device/screencap shows), the stitched
 * image, and the long-image editor. The screen is 540x960 px; the phone has a proximity sensor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LongScreenshotTest {

    /**
     * The single sensor instance used both when registering and in cover(), so events reach the
     * listener the app registered for it.
     */
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private ShadowSensorManager sensors;

    @Before
    public void startApp() {
        // The sensor is added before the app starts, so it is present whenever the app asks for a
        // proximity sensor.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(proximity);
        // The guide's roll button puts the float button into roll mode. runServices then lets the
        // services started by the click run.
        start().get().findViewById(R.id.fragment_guide_iv_roll).performClick();
        runServices();
    }

    @After
    public void endApp() {
        end();
    }

    /** The view with this id on the overlay the app shows now, or null. */
    private static View overlay(int id) {
        // Overlays are searched in the order overlays() returns them, and the first match wins.
        for (View view : overlays()) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    private static void click(int id) {
        // If no overlay has the id, overlay returns null and this throws, failing the test at that
        // step.
        overlay(id).performClick();
        runServices();
    }

    /** The roll button, past the help pages when they show: the band is the one first offered. */
    private static void chooseBand() {
        // Each help page is dismissed only if it shows, so this works both on a first run and
        // after the help preference has been turned off.
        tap(floatView());
        runServices();
        if (overlay(R.id.floatview_msg_btn) != null) {
            click(R.id.floatview_msg_btn);
        }
        // Accepts the band as first offered, without moving its edges.
        click(R.id.cropper_btn_ok);
        if (overlay(R.id.floatview_msg_btn) != null) {
            click(R.id.floatview_msg_btn);
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String overlayText() {
        return ((TextView) overlay(R.id.floatview_msg_content)).getText().toString();
    }

    /** The hand covers (near, 0 cm) or uncovers (far, 5 cm) the proximity sensor. */
    private void cover(boolean near) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{near ? 0f : 5f}).build());
        // The event reaches the listeners directly. Idling the main looper then runs anything they
        // posted in response.
        ShadowLooper.idleMainLooper();
    }

    /** The page row at the top of the stand-in screen. */
    private static int scrolled() throws Exception {
        // A missing file reads as 0, no swipe yet; otherwise the content is parsed as a decimal
        // integer.
        File offset = new File(HostApp.SCREEN_DIR, "offset");
        return offset.exists() ? Integer.parseInt(new String(Files.readAllBytes(offset.toPath()))) : 0;
    }

    /** The pixel shows the colour within the JPEG's error. */
    private static void assertColour(String where, int expected, int pixel) {
        // Each of red, green and blue may differ by up to 24 of 255, and alpha is not compared.
        // For example, 0xff0000 passes for 0xe81010 (differences 23, 16, 16) but not for 0xe01010
        // (31).
        assertTrue(where + ": " + Integer.toHexString(pixel) + " for " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(pixel)) <= 24
                        && Math.abs(Color.green(expected) - Color.green(pixel)) <= 24
                        && Math.abs(Color.blue(expected) - Color.blue(pixel)) <= 24);
    }

    /** Down the image, the middle row of each band shows the page from the given page row on. */
    private static void assertPage(Bitmap image, int pageRow, int fromY, int toY) {
        for (int y = fromY; y < toY; y++) {
            // Only page rows that are 10 mod 20 are checked, the middle of each 20-row band, away
            // from edges where JPEG blurs colours. For example, pageRow 150 checks y = 0, 20, 40
            // and so on, always at column 40.
            if ((pageRow + y) % 20 == 10) {
                assertColour("row " + y, band(pageRow + y), image.getPixel(40, y));
            }
        }
    }

    @Test
    public void rollButtonShowsTheHelpTheBandToChooseAndTheSensorHelpUntilOnceThroughAndAnUncoveredSensorCancels() throws Exception {
        // The first tap on a fresh install shows the select help before any band.
        tap(floatView());
        runServices();
        assertTrue(VideoCatalog.rollInProgress);
        assertEquals(text(R.string.floatview_message_content_select), overlayText());
        click(R.id.floatview_msg_btn);

        // the offered band is the screen below the status bar less a tenth at each end; its top
        // edge is dragged 100 rows down
        View crop = overlay(R.id.cropper_CropImageView);
        int statusBar = ScreenWrapper.getInstance().getStatusBarHeight();
        // screen is the height below the status bar. edge is the band's top within the cropper
        // view: the cropper's extra height split evenly, plus a tenth of screen.
        float screen = 960 - statusBar, edge = (crop.getHeight() - screen) / 2 + screen / 10;
        long down = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 270, edge, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 270, edge + 100, 0));
        // Checked between the move and the up, so the buttons' hidden state during the drag is
        // seen.
        assertEquals(View.INVISIBLE, overlay(R.id.cropper_btn_layout).getVisibility());
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 270, edge + 100, 0));
        assertEquals(View.VISIBLE, overlay(R.id.cropper_btn_layout).getVisibility());
        click(R.id.cropper_btn_ok);
        // touchPosition holds the band's top and bottom in screen rows, status bar included. For
        // example, a 36 px bar leaves 924 rows, giving 36 + 92.4 + 100 = 228.4 and 36 + 831.6 =
        // 867.6.
        assertEquals(statusBar + screen / 10 + 100, VideoCatalog.touchPosition[0], 0.01);
        assertEquals(statusBar + screen * 9 / 10, VideoCatalog.touchPosition[1], 0.01);

        assertEquals(text(R.string.floatview_message_content_sensor), overlayText());
        click(R.id.floatview_msg_btn);
        assertNull(overlay(R.id.floatview_msg_btn));
        // Dismissing the last help page ends the band selection and its service.
        assertFalse(isStarted(SelectRollAreaService.class));
        // The help flag is now stored false, which is why the later tap goes straight to the band.
        assertFalse(PreferenceHelper.getPreferences().getBoolean("screencap_roll_show_help", true));
        assertTrue(sensors.hasListener(ProximitySensorHelper.getInstance(), proximity));
        assertNull("hidden until the long screenshot ends", floatView());

        // the sensor's first reading on registering says far; no hand covers it for 5 s: the long
        // screenshot is cancelled
        cover(false);
        // The 5 s timeout is probed at 4900 ms and again 100 ms later, pinning it to within 100
        // ms.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(floatView());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(sensors.hasListener(ProximitySensorHelper.getInstance()));
        assertNotNull(floatView());
        assertFalse(VideoCatalog.rollInProgress);
        assertEquals(text(R.string.notification_screen_roll_autocancel), quickBarTicker());
        // Cancelled before any swipe, so no offset was written.
        assertEquals(0, scrolled());

        // once through, the band shows at once; its cancel brings the float button back
        tap(floatView());
        runServices();
        assertNull(overlay(R.id.floatview_msg_btn));
        click(R.id.cropper_btn_cancel);
        assertNull(overlay(R.id.cropper_CropImageView));
        assertNotNull(floatView());
        assertFalse(VideoCatalog.rollInProgress);
        // A cancel from the cropper saves nothing, so no row was added.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void coveringTheSensorSwipesTheScreenUpBandByBandUntilUncoveredThenTheBandsAreStitchedAndSaved() throws Exception {
        // The test waits for the app to finish copying its input tool into its cache directory
        // before choosing a band.
        File input = new File(HostApp.DATA_DIR, "cache/input");
        waitFor(() -> new File(input, "input").canExecute());
        assertTrue(new File(input, "input.jar").exists() && new File(input, "input.odex").exists());
        chooseBand();
        int top = (int) VideoCatalog.touchPosition[0];
        // The casts drop any fraction, e.g. 228.4 becomes 228, so top and slice are whole rows.
        int slice = (int) (VideoCatalog.touchPosition[1] - VideoCatalog.touchPosition[0]);

        cover(true);
        // Three slices saved means two swipes between them.
        waitFor(() -> VideoCatalog.rollSlicePaths.size() == 3);
        assertEquals("two swipes, each the band's height", 2 * slice, scrolled());
        assertNull(floatView());
        // No row yet, because the stitched image is recorded only after the sensor is uncovered.
        assertTrue(rows().isEmpty());
        cover(false);
        assertFalse(sensors.hasListener(ProximitySensorHelper.getInstance()));
        waitFor(() -> rows().size() == 1);
        // The number of shots is the number of swipes plus one. More may have come between the
        // checks above, hence at least 3 rather than exactly 3.
        int shots = scrolled() / slice + 1;
        assertTrue(shots >= 3);
        // Five more seconds with the sensor uncovered must leave the offset where it was.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("no more swipes", (shots - 1) * slice, scrolled());
        assertTrue("not cancelled", quickBarTicker().startsWith(text(R.string.notification_screencap_succeed_ticker)));

        Bitmap image = BitmapFactory.decodeFile(rows().get(0));
        assertEquals(540, image.getWidth());
        // The height is exactly shots times the band height, so the slices are joined with no
        // overlap and no cut.
        assertEquals(shots * slice, image.getHeight());
        // With no overlap, image row y shows page row top + y across the whole height.
        assertPage(image, top, 0, image.getHeight());
        // Only the stitched image is left in the screenshot folder, because the slices were
        // deleted.
        assertEquals("the shots are gone", 1, count(FileUtils.screencapFolder));
        assertTrue(VideoCatalog.rollSlicePaths.isEmpty());
        assertEquals(1, count(FileUtils.thumbFolder));
        // One capture sound for the whole long screenshot, not one per slice.
        assertEquals(1, sounds());
        assertNotNull(floatView());
        assertFalse(VideoCatalog.rollInProgress);
    }

    @Test
    public void aLongScreenshotKeptFromItsPreviewIsEditedScrolledDrawnOnSavedAsANewOneAndShared() throws Exception {
        // With preview on, the stitched image opens in the single preview and becomes a row only
        // once kept there.
        PreferenceHelper.putBoolean("setting_screencap_preview", true);
        chooseBand();
        int top = (int) VideoCatalog.touchPosition[0];
        cover(true);
        // Two slices, so one swipe.
        waitFor(() -> VideoCatalog.rollSlicePaths.size() == 2);
        cover(false);
        ActivityController<? extends Activity> preview = openStarted(ImageSinglePreviewActivity.class);
        String stitched = preview.get().getIntent().getStringExtra("imagePath");
        preview.get().findViewById(R.id.singlepreview_btn_save).performClick();
        closed(preview);
        // Keeping it from the preview records the stitched path itself as the only row.
        assertEquals(Collections.singletonList(stitched), rows());

        // the app opened again: the screenshot list, its preview, edit
        MainActivity main = launch().get();
        thumbnail(main, 1, stitched::equals).performClick();
        ImagePreviewActivity list = (ImagePreviewActivity) open(shadowOf(main).getNextStartedActivity()).get();
        // The edit button is pressed only once the pager has its adapter.
        waitFor(() -> ((ViewPager) list.findViewById(R.id.viewPager)).getAdapter() != null);
        list.findViewById(R.id.titlebar_right_btn_edit).performClick();
        ActivityController<? extends Activity> editor = open(shadowOf(list).getNextStartedActivity());
        LongImageEditActivity edit = (LongImageEditActivity) editor.get();
        // In this screen the title bar's delete id is the save button.
        View save = edit.findViewById(R.id.titlebar_right_btn_delete);
        View up = edit.findViewById(R.id.edit_long_btn_scroll_up);
        View down = edit.findViewById(R.id.edit_long_btn_scroll_down);
        View paint = edit.findViewById(R.id.edit_long_paintview);
        Bitmap shown = shot(paint);
        // Before any scroll, the paint view's row y shows page row top + y.
        assertPage(shown, top, 0, paint.getHeight());
        assertFalse(save.isEnabled());
        assertFalse("at the top", up.isEnabled());

        // one page down, a red line across
        clickEnabled(down);
        clickEnabled(edit.findViewById(R.id.edit_long_btn_paint));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_long_color_layout).getVisibility());
        clickEnabled(edit.findViewById(R.id.edit_long_color_red));
        long downTime = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int x = 150; x <= 400; x += 50) {
            paint.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 500, MotionEvent.ACTION_UP, 400, 300, 0));
        shown = shot(paint);
        // One page down starts the view 200 rows further into the image. Rows from 290 on are not
        // checked because the red line at 300 covers them.
        assertPage(shown, top + 200, 0, 290);
        assertColour("the line", Color.RED, shown.getPixel(250, 300));
        assertTrue(up.isEnabled() && down.isEnabled() && save.isEnabled());

        // leaving asks first; continuing keeps the editor
        edit.onBackPressed();
        Dialog notSaved = ShadowDialog.getLatestDialog();
        assertTrue(notSaved.isShowing());
        notSaved.findViewById(R.id.dialog_common_confirm_btn).performClick();
        // Confirming here means continue editing: the dialog closes and the activity stays open.
        assertFalse(notSaved.isShowing() || edit.isFinishing());

        clickEnabled(save);
        waitFor(() -> rows().size() == 2);
        // The dialog that follows the save marks its end, and it is the share offer confirmed
        // below.
        waitFor(() -> ShadowDialog.getLatestDialog() != notSaved);
        String saved = rows().get(1);
        Bitmap image = BitmapFactory.decodeFile(saved);
        // The saved image is full length. Rows above 490 and below 510 show the page, and row 500
        // (300 in view plus the 200 scrolled) shows the line.
        assertPage(image, top, 0, 490);
        assertColour("the line, one page down", Color.RED, image.getPixel(250, 500));
        assertPage(image, top, 510, image.getHeight());
        assertEquals(2, count(FileUtils.thumbFolder));
        assertFalse(save.isEnabled());
        // Saving as new leaves the stitched original on disk.
        assertTrue(new File(stitched).exists());

        // Confirming the post-save dialog opens the share screen with the new file as the only
        // selection, and the editor finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_btn).performClick();
        assertEquals(SNSShareActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singleton(saved), VideoCatalog.selectedFiles);
        assertTrue(edit.isFinishing());
    }

    /** A tap on the view, which takes it only while enabled. */
    private static void clickEnabled(View view) {
        // Asserting first makes a disabled button fail the test instead of being clicked to no
        // effect.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs what the click posted before the caller's next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The view as the screen shows it, with what lies under it. */
    private static Bitmap shot(View view) {
        View root = view.getRootView();
        // The whole root is drawn, so anything behind the target view shows through its
        // transparent parts.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's offset in the root, used to crop exactly its
        // rectangle from the full drawing.
        return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
    }
}
