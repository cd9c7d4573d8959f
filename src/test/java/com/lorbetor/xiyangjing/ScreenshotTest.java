/*
 * Drives the app's screenshot flows end to end under Robolectric with native graphics, through the
 * static helpers of RunningApp: each test gets a fresh MainActivity from start() and is torn down
 * by end(). Each click that changes the float button's mode is followed by runServices(), so that
 * the float view is rebuilt before it is inspected. Captures that finish later are awaited with
 * waitFor. Results are checked on disk (screenshots, thumbnails, album copies), in the saved rows,
 * in the sound count and in the preferences the buttons write.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorbetor.xiyangjing.activity.ImageCropperActivity;
import com.lorbetor.xiyangjing.activity.ImageSinglePreviewActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareActivity;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.ui.view.CropFloatView;
import com.lorbetor.xiyangjing.ui.view.FloatView;
import com.lorbetor.xiyangjing.ui.view.FullScreenFloatView;
import com.lorbetor.xiyangjing.ui.view.RecordFloatView;
import com.lorbetor.xiyangjing.ui.view.RollFloatView;
import com.lorbetor.xiyangjing.util.VideoCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.lorbetor.xiyangjing.RunningApp.band;
import static com.lorbetor.xiyangjing.RunningApp.closed;
import static com.lorbetor.xiyangjing.RunningApp.count;
import static com.lorbetor.xiyangjing.RunningApp.drag;
import static com.lorbetor.xiyangjing.RunningApp.end;
import static com.lorbetor.xiyangjing.RunningApp.floatView;
import static com.lorbetor.xiyangjing.RunningApp.isStarted;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.quickBarTicker;
import static com.lorbetor.xiyangjing.RunningApp.rows;
import static com.lorbetor.xiyangjing.RunningApp.runServices;
import static com.lorbetor.xiyangjing.RunningApp.sounds;
import static com.lorbetor.xiyangjing.RunningApp.start;
import static com.lorbetor.xiyangjing.RunningApp.tap;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots from the app's start: the float button in each mode (the capture each mode starts is
 * tested with its job: here, LongScreenshotTest, RecordingTest), full-screen captures with and
 * without the preview, and the crop screen. The root shell's screencap is stubs/device/screencap,
 * showing this display's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScreenshotTest {

    /**
     * The activity from start(), whose guide buttons switch the float button's mode; it is set
     * again before every test.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        main = start().get();
    }

    @After
    public void endApp() {
        // JUnit runs this after every test, passing or failing, so each test's start() follows the
        // previous test's end().
        end();
    }

    @Test
    public void floatButtonShowsTheChosenModeAndKeepsItsPlace() {
        // With no choice made yet, the float button starts in full-screen mode.
        assertTrue(floatView() instanceof FullScreenFloatView);
        main.findViewById(R.id.fragment_guide_iv_cropper).performClick();
        // The click only asks the service to change the button; runServices lets it run before the
        // new view is checked.
        runServices();
        assertTrue(floatView() instanceof CropFloatView);
        // Crop mode is stored as 1 under this key; the -1 default makes a missing key fail the
        // check instead of matching by chance.
        assertEquals(1, PreferenceHelper.getPreferences().getInt("setting_floatview_screencap_mode", -1));

        main.findViewById(R.id.fragment_guide_iv_roll).performClick();
        runServices();
        assertTrue(floatView() instanceof RollFloatView);

        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        assertTrue(floatView() instanceof RecordFloatView);

        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        assertTrue(floatView() instanceof FullScreenFloatView);
        FloatView button = floatView();
        // Grabs the button at its centre and drops it at screen point (200, 400).
        drag(button, button.getWidth() / 2f, button.getHeight() / 2f, 200, 400);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) floatView().getLayoutParams();
        // The window's x is the drop point minus half the button's width, so the centre stays
        // under the finger: a 60-pixel-wide button gives x = 200 - 30 = 170.
        assertEquals(200 - floatView().getWidth() / 2, moved.x);
        String kept = moved.x + ":" + moved.y;
        // Right after the drag, the position is already in preferences in the same "x:y" form
        // built above.
        assertEquals(kept, PreferenceHelper.getPreferences().getString("floatview_position", null));

        // the chosen mode's button again turns the float view off, then on, where it was
        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        // Turning the mode off removes the view, stops FloatViewService and records the float
        // button as off.
        assertNull(floatView());
        assertFalse(isStarted(FloatViewService.class));
        assertFalse(PreferenceHelper.getPreferences().getBoolean("setting_open_floatview", true));
        main.findViewById(R.id.fragment_guide_iv_full).performClick();
        runServices();
        WindowManager.LayoutParams restored = (WindowManager.LayoutParams) floatView().getLayoutParams();
        // Turned on again, the button reappears at the position saved by the drag, not at a
        // default.
        assertEquals(kept, restored.x + ":" + restored.y);
    }

    @Test
    public void fullScreenButtonSavesEachScreenshotWithRowThumbnailSoundAndAlbumCopy() {
        // Toasts are turned on so that the saved message can be read from ShadowToast.
        PreferenceHelper.putBoolean("setting_show_toast", true);
        for (int shot = 1; shot <= 2; shot++) {
            tap(floatView());
            // The lambda below needs an effectively final copy of the loop counter.
            final int shots = shot;
            // The thumbnail count reaching the shot number is the condition waited on before the
            // row, album and sound counts are checked.
            waitFor(() -> count(FileUtils.thumbFolder) == shots);
            assertEquals(shot, rows().size());
            assertEquals(shot, count(FileUtils.exportImageDir));
            assertEquals(shot, sounds());
            assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
            assertNotNull("the float button is back", floatView());
        }
        // Rows are kept in capture order (the share case below shows this), so index 1 is the
        // second shot.
        String screenshot = rows().get(1);
        Bitmap image = BitmapFactory.decodeFile(screenshot);
        // The stub screencap has the display's pixel size: 360dp by 640dp at hdpi's 1.5 scale
        // gives 540 by 960.
        assertEquals(540, image.getWidth());
        assertEquals(960, image.getHeight());
        // band gives the colour expected for a screen row, so matching the first and last rows
        // shows the capture is neither cropped nor shifted.
        assertEquals(band(0), image.getPixel(10, 10));
        assertEquals(band(959), image.getPixel(530, 959));
        Bitmap thumbnail = BitmapFactory.decodeFile(FileUtils.getScreencapThumbFilePath(screenshot));
        // The thumbnail is 150x150, whatever the capture's proportions.
        assertEquals(150, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());
        // The album copy has the same file name as the screenshot.
        assertTrue(new File(FileUtils.getExportFilePath(new File(screenshot).getName())).exists());
        assertTrue(quickBarTicker().startsWith("Screenshot saved"));
    }

    @Test
    public void withPreviewOnACaptureIsSavedDiscardedOrSharedFromThePreview() {
        // With the preview on, a capture waits in ImageSinglePreviewActivity for a choice before
        // it is kept.
        PreferenceHelper.putBoolean("setting_screencap_preview", true);
        tap(floatView());
        ActivityController<? extends Activity> preview = openStarted(ImageSinglePreviewActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.get().findViewById(R.id.singlepreview_imageview))
                .getDrawable()).getBitmap();
        assertEquals(768, shown.getHeight());
        // The shutter sound plays at capture time, before the user chooses anything.
        assertEquals(1, sounds());
        assertNull("the float button stays hidden", floatView());
        preview.get().findViewById(R.id.singlepreview_btn_save).performClick();
        closed(preview);
        assertEquals(1, rows().size());
        assertEquals(1, count(FileUtils.thumbFolder));
        assertNotNull(floatView());

        tap(floatView());
        preview = openStarted(ImageSinglePreviewActivity.class);
        // The preview's "imagePath" extra names the captured file.
        String discarded = preview.get().getIntent().getStringExtra("imagePath");
        preview.get().findViewById(R.id.singlepreview_btn_save_not).performClick();
        closed(preview);
        // Discarding deletes the captured file and adds no row.
        assertFalse(new File(discarded).exists());
        assertEquals(1, rows().size());

        tap(floatView());
        preview = openStarted(ImageSinglePreviewActivity.class);
        String shared = preview.get().getIntent().getStringExtra("imagePath");
        preview.get().findViewById(R.id.singlepreview_btn_share).performClick();
        // Sharing starts SNSShareActivity, with the capture as the only file in
        // VideoCatalog.selectedFiles.
        Intent share = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(SNSShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Collections.singleton(shared), VideoCatalog.selectedFiles);
        // Leaving the preview through the share, not through a button, still keeps the file and
        // appends its row after the first one.
        preview.pause().stop();
        assertTrue(new File(shared).exists());
        assertEquals(Arrays.asList(rows().get(0), shared), rows());
        // One sound for each capture: the saved, the discarded and the shared one.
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
        // These are the margins that centre the scaled image, and they turn capture coordinates
        // into view coordinates.
        float left = (crop.getWidth() - 540 * scale) / 2, top = (crop.getHeight() - 960 * scale) / 2;
        long down = SystemClock.uptimeMillis();
        // Presses the top edge at its middle: x 270 is half of 540, and y 96 is a tenth of 960.
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left + 270 * scale, top + 96 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, left + 270 * scale, top + 196 * scale, 0));
        // The buttons hide while the frame is being dragged and come back on release.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, left + 270 * scale, top + 196 * scale, 0));
        assertEquals(View.VISIBLE, buttons.getVisibility());
        cropper.get().findViewById(R.id.cropper_btn_ok).performClick();
        closed(cropper);

        String screenshot = rows().get(0);
        Bitmap cropped = BitmapFactory.decodeFile(screenshot);
        // The frame keeps its tenth margins left and right, so it is 540 - 2 x 54 = 432 wide. The
        // top moved from 96 to 196 and the bottom stays at 864, so it is 668 tall, with one pixel
        // of tolerance for scaling.
        assertEquals(432, cropped.getWidth());
        assertEquals(668, cropped.getHeight(), 1);
        // Pixel (10, 10) of the crop lies on capture row 196 + 10 = 206; each colour channel may
        // differ by 10 after resampling.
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
        // FileUtils turns the cropper's "filename" extra into the capture's path, so that its
        // deletion can be checked.
        String cancelled = FileUtils.getScreencapFilePath(cropper.get().getIntent().getStringExtra("filename"));
        cropper.get().findViewById(R.id.cropper_btn_cancel).performClick();
        closed(cropper);
        // Cancelling deletes the capture and leaves the row count at 1.
        assertFalse(new File(cancelled).exists());
        assertEquals(1, rows().size());
        assertNotNull(floatView());
    }
}
