/*
 * Writes screenshots and GIFs to disk with RunningApp helpers and gif(), launches MainActivity,
 * and reaches the preview, editor and GIF maker by tapping thumbnails and menu items. Results are
 * checked through the pixel colour of drawn views or decoded files, the extras of the next started
 * activity, VideoCatalog.selectedFiles, and the filelist and giffilelist rows that files()
 * returns. After each action the tests either idle the main looper or use waitFor, because loading
 * and encoding happen off the main thread. drag feeds touch events through the activity so they
 * reach whatever view lies under the given point.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.lorbetor.xiyangjing.activity.GIFGeneratorActivity;
import com.lorbetor.xiyangjing.activity.ImageEditActivity;
import com.lorbetor.xiyangjing.activity.ImagePreviewActivity;
import com.lorbetor.xiyangjing.activity.LongImageEditActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareActivity;
import com.lorbetor.xiyangjing.activity.SNSShareGifActivity;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.gif.GifEncoder;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static com.lorbetor.xiyangjing.RunningApp.click;
import static com.lorbetor.xiyangjing.RunningApp.files;
import static com.lorbetor.xiyangjing.RunningApp.launch;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.screenshot;
import static com.lorbetor.xiyangjing.RunningApp.thumbnail;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image preview, the doodle editor and the GIF maker, each reached from the main screen's lists
 * as a user reaches it. The screen is 540x960 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PreviewEditGifTest {

    private static final int RED = 0xFFFE0000, GREEN = 0xFF00FF01, BLUE = 0xFF0000FE;

    /** A GIF as the GIF maker leaves it: the file in the GIF folder and its giffilelist row. */
    private static String gif(String name, String... frames) {
        String path = FileUtils.getGifFilePath(name);
        // Encodes the frame files into the GIF folder and records the file as a database row, with
        // the first frame as its cover and an empty package name.
        GifEncoder.getInstance().encode(path, Arrays.asList(frames), 500);
        FileWrapper fileWrapper = new FileWrapper();
        fileWrapper.setFilePath(path);
        fileWrapper.setCoverName(frames[0]);
        fileWrapper.setPackageName("");
        ExtendedDBHandler.getInstance().saveGifFile(fileWrapper);
        return path;
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) {
        // Each call takes the next started intent off the queue and fails if that activity is not
        // the expected class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ImagePreviewActivity openPreview(MainActivity main, int tab, String path) {
        // Finds the thumbnail on the given tab whose path matches and taps it.
        thumbnail(main, tab, path::equals).performClick();
        ImagePreviewActivity preview = openStarted(ImagePreviewActivity.class).get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        // The pager's adapter may be set after the activity starts; waiting for it and then idling
        // lets the pages be laid out.
        waitFor(() -> pager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return preview;
    }

    private static View currentPage(ImagePreviewActivity preview) {
        ViewPager pager = preview.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child at currentItem times the pager width; for item 2 in a
            // 540 px pager that is left = 1080. Returns null if that page is not laid out.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int colourAtCentre(View view) {
        // Draws the view into a bitmap of its own size and reads the centre, for example (270,
        // 480) for a 540x960 view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void previewOpensTheTappedScreenshotAndSharesEditsAndDeletesThePageShown() throws Exception {
        // A 3000 px tall screenshot, taller than the screen, which the preview shows in the scale
        // image view.
        String tall = screenshot("1000001", 3000, BLUE);
        String red = screenshot("1000002", 960, RED);
        String green = screenshot("1000003", 960, GREEN);
        MainActivity main = launch().get();
        // With the names given, green is page 0, red page 1 and the tall one page 2.
        ImagePreviewActivity preview = openPreview(main, 1, red);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals("newest first, on the tapped one", 1, pager.getCurrentItem());
        assertEquals(RED, colourAtCentre(currentPage(preview)));

        click(preview, R.id.titlebar_right_btn_share);
        nextStarted(preview, SNSShareActivity.class);
        // Share puts exactly the path of the page shown into VideoCatalog.selectedFiles.
        assertEquals(Collections.singleton(red), VideoCatalog.selectedFiles);
        click(preview, R.id.titlebar_right_btn_edit);
        assertEquals(red, nextStarted(preview, ImageEditActivity.class).getStringExtra("imagePath"));

        StartApp.swipeLeft(preview);
        assertEquals(2, pager.getCurrentItem());
        View tallPage = currentPage(preview);
        // The tall page uses the scale image view, and editing it opens LongImageEditActivity
        // instead of ImageEditActivity.
        assertEquals(View.VISIBLE, tallPage.findViewById(R.id.preview_item_scaleimageview).getVisibility());
        assertEquals(BLUE, colourAtCentre(tallPage));
        click(preview, R.id.titlebar_right_btn_edit);
        assertEquals(tall, nextStarted(preview, LongImageEditActivity.class).getStringExtra("imagePath"));

        click(preview, R.id.titlebar_right_btn_delete);
        // Confirming the dialog removes the file, its thumbnail and its filelist row; the pager
        // drops to two pages and shows red.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_common_confirm_btn);
        assertFalse(new File(tall).exists());
        assertFalse(new File(FileUtils.getScreencapThumbFilePath(tall)).exists());
        assertFalse(files("filelist").contains(tall));
        assertTrue(new File(red).exists() && new File(green).exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(RED, colourAtCentre(currentPage(preview)));

        // a screenshot removed meanwhile by another app opens the preview on its first page
        new File(green).delete();
        ImagePreviewActivity first = openPreview(main, 1, green);
        // Only red is left, so the preview opens on it and shares it.
        click(first, R.id.titlebar_right_btn_share);
        nextStarted(first, SNSShareActivity.class);
        assertEquals(Collections.singleton(red), VideoCatalog.selectedFiles);
    }

    @Test
    public void previewPlaysTheTappedGifAndSharesAndDeletesThePageShown() throws Exception {
        String red = screenshot("1000001", 960, RED);
        String green = screenshot("1000002", 960, GREEN);
        String older = gif("2000001", red, green);
        // The two GIFs have their frames in opposite orders, so each one's first frame tells them
        // apart.
        String newer = gif("2000002", green, red);
        MainActivity main = launch().get();
        // Tab 4 lists GIFs newest first, so the newer GIF is on screen.
        ImagePreviewActivity preview = openPreview(main, 4, newer);
        View gifView = currentPage(preview).findViewById(R.id.preview_item_gifview);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        assertEquals(GREEN, colourAtCentre(gifView));
        // The first frame is green; waiting for red shows the GIF is animating.
        waitFor(() -> colourAtCentre(gifView) == RED);
        // GIFs cannot be edited, so the edit button is hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.titlebar_right_btn_edit).getVisibility());

        StartApp.swipeLeft(preview);
        click(preview, R.id.titlebar_right_btn_share);
        // Sharing a GIF opens SNSShareGifActivity with the file in the filePath extra.
        assertEquals(older, nextStarted(preview, SNSShareGifActivity.class).getStringExtra("filePath"));

        click(preview, R.id.titlebar_right_btn_delete);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_common_confirm_btn);
        assertFalse(new File(older).exists());
        assertFalse(files("giffilelist").contains(older));
        // Deleting a GIF leaves the screenshots it was made from and their rows in place.
        assertTrue(files("giffilelist").contains(newer) && files("filelist").contains(red) && new File(red).exists());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** A finger drag across the middle of the view, between two fractions of its width. */
    private static void drag(Activity activity, View view, float fromX, float toX) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The y coordinate is the view's vertical centre in window coordinates, because the events
        // go through the activity.
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // With a 540 px view from 0.1 to 0.9, x starts at 54 and moves 43.2 px per step up to
            // 486.
            float x = at[0] + view.getWidth() * (fromX + (toX - fromX) * step / 10);
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, at[0] + view.getWidth() * toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editorDrawsErasesAndSavesANewRecordedScreenshotThenOffersToShareIt() throws Exception {
        // A 600 px tall screenshot, shorter than the 960 px screen.
        String green = screenshot("1000001", 600, GREEN);
        MainActivity main = launch().get();
        ImagePreviewActivity preview = openPreview(main, 1, green);
        click(preview, R.id.titlebar_right_btn_edit);
        ImageEditActivity edit = openStarted(ImageEditActivity.class).get();
        View palette = edit.findViewById(R.id.edit_paletteview);
        View save = edit.findViewById(R.id.titlebar_right_btn_delete);
        // Save is disabled until something has been drawn.
        assertFalse(save.isEnabled());

        click(edit, R.id.edit_btn_paint);
        click(edit, R.id.edit_color_red);
        // A red stroke across the middle of the palette, from a tenth to nine tenths of its width.
        drag(edit, palette, 0.1f, 0.9f);
        assertTrue(save.isEnabled());
        // Going back with unsaved drawing opens a dialog; its confirm button keeps the editor
        // open.
        edit.onBackPressed();
        Dialog notSaved = ShadowDialog.getLatestDialog();
        assertTrue(notSaved.isShowing());
        click(notSaved, R.id.dialog_common_confirm_btn);
        assertFalse("keeps editing", notSaved.isShowing() || edit.isFinishing());

        click(edit, R.id.edit_btn_eraser);
        // The eraser runs from the centre to near the right edge, over the right half of the red
        // stroke.
        drag(edit, palette, 0.5f, 0.95f);
        // The editor's save button uses the titlebar_right_btn_delete id.
        click(edit, R.id.titlebar_right_btn_delete);
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotEquals(notSaved, share);
        assertTrue(share.isShowing());
        click(share, R.id.dialog_common_confirm_btn);
        nextStarted(edit, SNSShareActivity.class);
        assertTrue(edit.isFinishing());
        assertEquals(1, VideoCatalog.selectedFiles.size());
        String saved = VideoCatalog.selectedFiles.iterator().next();
        assertNotEquals(green, saved);
        assertTrue(files("filelist").contains(saved));
        assertTrue(new File(FileUtils.getScreencapThumbFilePath(saved)).exists());
        // the image is 540 px wide in a 540 px wide palette: the stroke's left half stays, its right half is erased
        Bitmap image = BitmapFactory.decodeFile(saved);
        // The stroke spans x 54 to 486 and the eraser starts at 270: x 162 is still red and x 378
        // is back to green. y 300 is the middle of the 600 px image, and y 200 lies off the
        // stroke.
        assertEquals(RED, image.getPixel(162, 300));
        assertEquals(GREEN, image.getPixel(378, 300));
        assertEquals(GREEN, image.getPixel(162, 200));
    }

    /** Selects the given screenshots in the screenshots tab (a long press, then taps) and opens the GIF maker. */
    private static ActivityController<GIFGeneratorActivity> openGifMaker(MainActivity main, String... paths) {
        for (int i = 0; i < paths.length; i++) {
            View thumbnail = thumbnail(main, 1, paths[i]::equals);
            // The long press starts selection mode and the later taps add to it; called with no
            // paths, it keeps the existing selection.
            assertTrue(i == 0 ? thumbnail.performLongClick() : thumbnail.performClick());
        }
        shadowOf(main).clickMenuItem(R.id.menu_main_gif);
        return openStarted(GIFGeneratorActivity.class);
    }

    /** Each frame's delay in ms, as the JDK's own GIF reader reads it, after checking its size and colour. */
    private static List<Integer> delaysOfFrames(String gif, int... colours) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(gif)));
        // getNumImages(true) reads the whole file, so the frame count is exact.
        assertEquals(colours.length, reader.getNumImages(true));
        List<Integer> delays = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            java.awt.image.BufferedImage frame = reader.read(i);
            assertEquals(540, frame.getWidth());
            assertEquals(960, frame.getHeight());
            // Each frame must fill 540x960 and have the expected colour at its centre, (270, 480).
            assertEquals(colours[i], frame.getRGB(270, 480));
            Element tree = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            Element control = (Element) tree.getElementsByTagName("GraphicControlExtension").item(0);
            // GIF delays are stored in hundredths of a second, so a stored 50 gives 500 ms.
            delays.add(Integer.parseInt(control.getAttribute("delayTime")) * 10);
        }
        return delays;
    }

    @Test
    public void gifMakerEncodesThreeScreenshotsAtEachSpeedAndTheGifTabListsThem() throws Exception {
        String red = screenshot("1000001", 960, RED);
        String green = screenshot("1000002", 600, GREEN);
        String blue = screenshot("1000003", 3000, BLUE);
        ActivityController<MainActivity> main = launch();
        int[] speeds = {R.id.gif_switch_slow, R.id.gif_switch_middle, R.id.gif_switch_fast};
        // Slow, middle and fast give frame delays of 2000, 1000 and 500 ms.
        int[] delays = {2000, 1000, 500};
        List<String> gifs = new ArrayList<>();
        for (int i = 0; i < speeds.length; i++) {
            // the selection stays on the main screen for the next GIF
            ActivityController<GIFGeneratorActivity> maker = i == 0 ? openGifMaker(main.get(), red, green, blue)
                    : openGifMaker(main.get());
            click(maker.get(), speeds[i]);
            shadowOf(maker.get()).clickMenuItem(R.id.menu_other_share);
            // Encoding runs off the main thread, so the test waits until the share screen is
            // started.
            waitFor(() -> shadowOf(maker.get()).peekNextStartedActivity() != null);
            String gif = nextStarted(maker.get(), SNSShareGifActivity.class).getStringExtra("filePath");
            // the cropped and the long screenshot are fitted to the screen, centred on white
            assertEquals(Collections.nCopies(3, delays[i]), delaysOfFrames(gif, RED, GREEN, BLUE));
            assertTrue(files("giffilelist").contains(gif));
            gifs.add(gif);
            // Each maker is destroyed before the next one is opened.
            maker.pause().stop().destroy();
        }
        // Pausing and resuming the main screen makes the GIF tab list the new files.
        main.pause().resume();
        for (String gif : gifs) {
            assertNotNull(thumbnail(main.get(), 4, gif::equals));
        }
    }

    @Test
    public void cancellingTheGifMakerDeletesThePartialGifAndAFailedOneOpensNoShareScreen() throws Exception {
        String first = screenshot("1000001", 960, 0);
        String second = screenshot("1000002", 960, 0);
        GIFGeneratorActivity maker = openGifMaker(launch().get(), first, second).get();
        File gifFolder = new File(FileUtils.gifFolder);
        shadowOf(maker).clickMenuItem(R.id.menu_other_share);
        Dialog progress = ShadowDialog.getLatestDialog();
        // cancelled while the noise frames are encoded, before the task's result can reach the main looper
        for (int i = 0; i < 1000 && gifFolder.list().length == 0; i++) {
            Thread.sleep(2);
        }
        // Exactly one partial file exists while encoding is under way.
        assertEquals("encoding", 1, gifFolder.list().length);
        progress.cancel();
        // Cancelling removes the partial file, starts no share screen and adds no giffilelist row.
        waitFor(() -> gifFolder.list().length == 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(maker).getNextStartedActivity());
        assertTrue(files("giffilelist").isEmpty());

        // the GIF folder can't be written: the encoder makes no file
        HostApp.delete(gifFolder);
        // A plain file now stands where the GIF folder was, so nothing can be created inside it.
        assertTrue(gifFolder.createNewFile());
        shadowOf(maker).clickMenuItem(R.id.menu_other_share);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failed encoding closes its dialog and opens no share screen.
        assertNull(shadowOf(maker).getNextStartedActivity());
    }
}
