package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareVideoActivity;
import com.lorbetor.xiyangjing.activity.SettingActivity;
import com.lorbetor.xiyangjing.activity.VideoPlayerActivity;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.service.RecordingService;
import com.lorbetor.xiyangjing.ui.view.MoreFloatView;
import com.lorbetor.xiyangjing.ui.view.RecordingFloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lorbetor.xiyangjing.ScreenshotTest.closed;
import static com.lorbetor.xiyangjing.ScreenshotTest.floatView;
import static com.lorbetor.xiyangjing.ScreenshotTest.isStarted;
import static com.lorbetor.xiyangjing.ScreenshotTest.open;
import static com.lorbetor.xiyangjing.ScreenshotTest.openStarted;
import static com.lorbetor.xiyangjing.ScreenshotTest.quickBar;
import static com.lorbetor.xiyangjing.ScreenshotTest.quickBarTicker;
import static com.lorbetor.xiyangjing.ScreenshotTest.runServices;
import static com.lorbetor.xiyangjing.ScreenshotTest.tap;
import static com.lorbetor.xiyangjing.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen recording from the app's start: the float button in record mode and the quick bar start
 * and stop it, the overlay shows the time, the recording settings choose the recorder's flags
 * (stubs/device/lib/libscr35.so records the stand-in screen into an MP4 file), and the Recordings
 * tab lists each video with its duration and opens it in the player. ScreenshotTest's helpers run
 * the app and its services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startApp() {
        main = ScreenshotTest.start();
    }

    @After
    public void endApp() {
        ScreenshotTest.end();
    }

    /** The recording overlay on the screen now, or null. */
    private static RecordingFloatView overlay() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof RecordingFloatView) {
                return (RecordingFloatView) view;
            }
        }
        return null;
    }

    /** The recorded videos of the recordfilelist rows, the first first. */
    private static List<String> recordings() {
        List<String> videos = new ArrayList<>();
        try (Cursor cursor = ExtendedDBHandler.getInstance().query2("recordfilelist",
                new String[]{"filename"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                videos.add(cursor.getString(0));
            }
        }
        return videos;
    }

    private static int storedDuration(String video) {
        try (Cursor cursor = ExtendedDBHandler.getInstance().query2("recordfilelist",
                new String[]{"duration"}, "filename=?", new String[]{video}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /** A 32-bit field of the MP4 video, the given bytes into the payload of its first box of the type. */
    private static int mp4(String video, String box, int at) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(video));
        return ByteBuffer.wrap(file).getInt(new String(file, StandardCharsets.ISO_8859_1).indexOf(box) + 4 + at);
    }

    /** The video's length in ms, as a phone's media framework reads it from the movie header. */
    private static int duration(String video) throws IOException {
        return (int) (mp4(video, "mvhd", 16) * 1000L / mp4(video, "mvhd", 12));
    }

    /** The video's length as mm:ss, whole seconds (recordings here are shorter than a minute). */
    private static String minutesAndSeconds(String video) throws IOException {
        return String.format("00:%02d", duration(video) / 1000);
    }

    /** Width, height, frames a second and bit rate of the video track. */
    private static String format(String video) throws IOException {
        return (mp4(video, "tkhd", 76) >> 16) + "x" + (mp4(video, "tkhd", 80) >> 16) + " "
                + mp4(video, "mdhd", 12) / mp4(video, "stts", 12) + " fps " + mp4(video, "btrt", 8);
    }

    /** The media framework knows each video's length from its file. */
    private static void scanned(String video) throws IOException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(duration(video), 0));
    }

    /** The recorder writes its video (into the hidden folder, when the sound is mixed in later). */
    private static int videosBeingRecorded() {
        return new File(FileUtils.hiddenRootDir).list((dir, name) -> name.endsWith(".mp4")).length;
    }

    /**
     * A recording of about the given time from the float button in record mode, stopped by it. The
     * button takes no second tap within 1.5 s.
     */
    private static String recordFromFloatButton(long ms) throws InterruptedException {
        Thread.sleep(1500);
        tap(floatView());
        runServices();
        waitFor(() -> videosBeingRecorded() == 1);
        Thread.sleep(ms);
        tap(floatView());
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        return recordings().get(recordings().size() - 1);
    }

    /** The main screen's Recordings tab. */
    private View openRecordings() {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        return main.getWindow().getDecorView();
    }

    /** The thumbnail of the video in the shown list. */
    private static View thumbnail(View view, String video) {
        if (view.getTag() instanceof FileRecordBean && view.isShown()
                && ((FileRecordBean) view.getTag()).getFileName().equals(video)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = thumbnail(((ViewGroup) view).getChildAt(i), video);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The duration label beside the thumbnail. */
    private static TextView durationLabel(View thumbnail) {
        ViewGroup slot = (ViewGroup) thumbnail.getParent();
        for (int i = 0; i < slot.getChildCount(); i++) {
            if (slot.getChildAt(i).getClass() == TextView.class) {
                return (TextView) slot.getChildAt(i);
            }
        }
        return null;
    }

    private static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floatButtonStartsARecordingWhoseOverlayCountsAndStopsItIntoASavedVideo() throws Exception {
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        tap(floatView());
        runServices();
        assertTrue(isStarted(RecordingService.class));
        RecordingFloatView overlay = overlay();
        TextView rec = overlay.findViewById(R.id.floatview_recording_rec_textview);
        TextView time = overlay.findViewById(R.id.floatview_recording_scrtime_textview);
        waitFor(() -> videosBeingRecorded() == 1);
        Thread.sleep(1600); // past the 1.5 s in which the overlay takes no tap after the float button's
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[1-5]"));

        tap(overlay);
        assertEquals(View.GONE, rec.getVisibility());
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        assertNull(overlay());
        assertFalse(isStarted(RecordingService.class));
        assertTrue(floatView() instanceof MoreFloatView);
        assertEquals("Recording saved", quickBarTicker());

        // the recorder's video (normal quality; the sound's mux fails here, so the silent video is kept)
        String video = recordings().get(0);
        assertEquals(new File(FileUtils.exportVideoDir), new File(video).getParentFile());
        assertEquals("378x672 20 fps 2000000", format(video));
        assertTrue(duration(video) >= 1000);
        waitFor(() -> videosBeingRecorded() == 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + video), scan.getData());
    }

    @Test
    public void aRecordingEndsByItselfAtTheRecordersThreeMinuteLimit() {
        long tapped = SystemClock.uptimeMillis();
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        runServices();
        waitFor(() -> videosBeingRecorded() == 1);
        ShadowLooper.idleMainLooper(tapped + 179000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertTrue(ScreenRecordHelper.getInstance().isRecording());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        assertNull(overlay());
        assertEquals(1, recordings().size());
    }

    @Test
    public void recordSettingsSetTheRecordersFlagsAndTheQuickBarRecordsAfterTheDelayUntilTappedAgain() throws Exception {
        quickBar().findViewById(R.id.notification_more_btn).performClick();
        SettingActivity settings = (SettingActivity) openStarted(SettingActivity.class).get();
        settings.findViewById(R.id.setting_recordsetting_layout).performClick();
        ActivityController<? extends Activity> recordSettings = open(shadowOf(settings).getNextStartedActivity());
        for (int row : new int[]{R.id.setting_record_superhigh_layout, R.id.setting_record_delay_layout,
                R.id.setting_record_voice_layout, R.id.setting_record_show_touches_layout}) {
            recordSettings.get().findViewById(row).performClick();
        }
        assertTrue(((CheckBox) recordSettings.get().findViewById(R.id.setting_record_delay_chk)).isChecked());
        assertFalse(((CheckBox) recordSettings.get().findViewById(R.id.setting_record_voice_chk)).isChecked());
        recordSettings.pause().stop().destroy();

        long tapped = System.currentTimeMillis();
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        runServices();
        assertTrue(isStarted(RecordingService.class));
        assertEquals("Recording starts in 5 seconds", quickBarTicker());
        assertFalse("no second tap during the countdown", quickBar().findViewById(R.id.notification_record_btn).isEnabled());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches"));

        // without the sound the recorder writes the video in its place at once
        waitFor(() -> recordings().isEmpty() && new File(FileUtils.exportVideoDir).list().length == 1);
        assertTrue(System.currentTimeMillis() - tapped >= 5000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Recording started", quickBarTicker());
        assertTrue(quickBar().findViewById(R.id.notification_record_btn).isEnabled());
        Thread.sleep(1000);

        quickBar().findViewById(R.id.notification_record_btn).performClick();
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        assertNull(overlay());
        assertEquals("Recording saved", quickBarTicker());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches"));
        String video = recordings().get(0);
        assertEquals("540x960 25 fps 4000000", format(video));
        assertTrue(duration(video) >= 1000);
    }

    @Test
    public void recordingsTabListsEachRecordingWithItsDurationAndATapOpensItInThePlayer() throws Exception {
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        String first = recordFromFloatButton(1600);
        String second = recordFromFloatButton(2600);
        scanned(first);
        scanned(second);
        View list = openRecordings();
        waitFor(() -> thumbnail(list, first) != null && thumbnail(list, second) != null);
        waitFor(() -> storedDuration(first) > 0 && storedDuration(second) > 0);
        assertEquals(duration(first), storedDuration(first));
        assertEquals(duration(second), storedDuration(second));
        assertEquals(minutesAndSeconds(first), durationLabel(thumbnail(list, first)).getText().toString());
        assertEquals(minutesAndSeconds(second), durationLabel(thumbnail(list, second)).getText().toString());

        // the newest comes first
        thumbnail(list, first).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("index", -1));
        VideoView videoView = open(play).get().findViewById(R.id.video_player_videoview);
        assertEquals(first, ((ShadowVideoView) Shadow.extract(videoView)).getVideoPath());
    }

    @Test
    public void playerPlaysTheRecordingHidesOrKeepsItsControllerSeeksSharesAndDeletesIt() throws Exception {
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        String recording = recordFromFloatButton(1600);
        View list = openRecordings();
        waitFor(() -> thumbnail(list, recording) != null);
        thumbnail(list, recording).performClick();
        ActivityController<? extends Activity> player = openStarted(VideoPlayerActivity.class);
        VideoView videoView = player.get().findViewById(R.id.video_player_videoview);
        SeekBar seekBar = player.get().findViewById(R.id.video_player_seekbar);
        View controller = player.get().findViewById(R.id.video_player_controller);
        // the media framework has read the file
        ShadowVideoView video = Shadow.extract(videoView);
        video.setDuration(duration(recording));
        video.getOnPreparedListener().onPrepared(null);
        ShadowLooper.idleMainLooper();
        assertTrue(videoView.isPlaying());
        assertEquals(duration(recording), seekBar.getMax());
        assertEquals(minutesAndSeconds(recording), ((TextView) player.get().findViewById(R.id.video_player_time_total)).getText().toString());

        // the controller hides after 3 s of playing; a tap shows it, and locked it stays
        waitFor(() -> controller.getVisibility() == View.GONE);
        View screen = player.get().getWindow().getDecorView();
        drag(screen, 10, 10);
        assertEquals(View.VISIBLE, controller.getVisibility());
        player.get().findViewById(R.id.video_player_lock).performClick();
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.getVisibility());

        // the video plays on from where the bar is dropped
        drag(seekBar, 0, seekBar.getWidth() * 3 / 4f);
        assertTrue(seekBar.getProgress() > seekBar.getMax() / 2);
        assertEquals(seekBar.getProgress(), videoView.getCurrentPosition());

        player.get().findViewById(R.id.video_player_share).performClick();
        Intent share = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(SNSShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(0, share.getIntExtra("index", -1));

        player.get().findViewById(R.id.video_player_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_common_confirm_btn).performClick();
        closed(player);
        assertTrue(recordings().isEmpty());
        assertFalse(new File(recording).exists());
    }
}
