/*
 * Drives screen recording end to end: each test starts the app through RunningApp.start, acts
 * through taps on the float button, its overlay, the quick bar notification and the settings
 * screens, and runs the services the app asks for with runServices. Real recorder threads write
 * files, so the tests wait with waitFor and let real time pass before checking. Results are read
 * back from the recordfilelist rows, the broadcasts and notifications the shadows keep, and by
 * parsing the saved MP4's boxes directly. end() after every test destroys the services and clears
 * preferences and the database, so each test begins from a fresh app.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareVideoActivity;
import com.lorbetor.xiyangjing.activity.SettingActivity;
import com.lorbetor.xiyangjing.activity.VideoPlayerActivity;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.ScreenRecordHelper;
import com.lorbetor.xiyangjing.service.RecordingService;
import com.lorbetor.xiyangjing.ui.view.RecordFloatView;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lorbetor.xiyangjing.RunningApp.closed;
import static com.lorbetor.xiyangjing.RunningApp.drag;
import static com.lorbetor.xiyangjing.RunningApp.end;
import static com.lorbetor.xiyangjing.RunningApp.field;
import static com.lorbetor.xiyangjing.RunningApp.files;
import static com.lorbetor.xiyangjing.RunningApp.floatView;
import static com.lorbetor.xiyangjing.RunningApp.isStarted;
import static com.lorbetor.xiyangjing.RunningApp.open;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.overlay;
import static com.lorbetor.xiyangjing.RunningApp.quickBar;
import static com.lorbetor.xiyangjing.RunningApp.quickBarTicker;
import static com.lorbetor.xiyangjing.RunningApp.runServices;
import static com.lorbetor.xiyangjing.RunningApp.start;
import static com.lorbetor.xiyangjing.RunningApp.tap;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen recording from the app's start: the float button in record mode and the quick bar start
 * and stop it, the overlay shows the time, the recording settings choose the recorder's flags
 * (stubs/device/lib/libscr35.so records the stand-in screen into an MP4 file), and the Recordings
 * tab lists each video with its duration and opens it in the player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RecordingTest {

    /**
     * Used to read the broadcasts, started screens and system settings the app leaves behind.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew before each test; tests click its guide record image and read its Recordings tab.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        // start() has already run the services the launcher started, so the quick bar and float
        // button exist when a test body begins.
        main = start().get();
    }

    @After
    public void endApp() {
        // Without it, the static service map and stored preferences of RunningApp would carry into
        // the next test.
        end();
    }

    /** The recordings of the recordfilelist rows, the first first. */
    private static List<String> recordings() {
        // Rows come ordered by _id, so the last element is the most recently saved recording.
        return files("recordfilelist");
    }

    private static int storedDuration(String video) {
        // field gives null both when there is no row and when the column is empty; -1 lets a
        // waitFor on > 0 keep waiting instead of failing in parseInt.
        String duration = field("recordfilelist", video, "duration");
        return duration == null ? -1 : Integer.parseInt(duration);
    }

    /** A 32-bit field of the MP4 video, the given bytes into the payload of its first box of the type. */
    private static int mp4(String video, String box, int at) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(video));
        // ISO-8859-1 turns each byte into exactly one char, so the string index of the four-letter
        // box type is its byte offset; +4 steps past the type to the payload, then at more bytes.
        // getInt reads big-endian, the byte order of MP4. Only the first place the type's text
        // occurs is used.
        return ByteBuffer.wrap(file).getInt(new String(file, StandardCharsets.ISO_8859_1).indexOf(box) + 4 + at);
    }

    /** The video's length in ms, as a phone's media framework reads it from the movie header. */
    private static int duration(String video) throws IOException {
        // In the movie header's payload the timescale sits at 12 and the duration, in timescale
        // units, at 16; the long product keeps the ×1000 from overflowing. Example: timescale 1000
        // and duration 2480 give 2480 ms.
        return (int) (mp4(video, "mvhd", 16) * 1000L / mp4(video, "mvhd", 12));
    }

    /** The video's length as mm:ss, whole seconds (recordings here are shorter than a minute). */
    private static String minutesAndSeconds(String video) throws IOException {
        // Integer division truncates: 2480 ms prints as "00:02".
        return String.format("00:%02d", duration(video) / 1000);
    }

    /** Width, height, frames a second and bit rate of the video track. */
    private static String format(String video) throws IOException {
        // Track header width and height are 16.16 fixed point, so >>16 keeps whole pixels; the
        // media header timescale divided by the first stts sample delta gives frames a second,
        // e.g. 90000 / 4500 = 20; the bit-rate box holds the average rate at 8.
        return (mp4(video, "tkhd", 76) >> 16) + "x" + (mp4(video, "tkhd", 80) >> 16) + " "
                + mp4(video, "mdhd", 12) / mp4(video, "stts", 12) + " fps " + mp4(video, "btrt", 8);
    }

    /** The media framework knows each video's length from its file. */
    private static void scanned(String video) throws IOException {
        // Ties the file's path to its real length read from the header, with no preparation delay,
        // so a MediaPlayer the app opens on it reports this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(duration(video), 0));
    }

    /** The recorder writes its video (into the hidden folder, when the sound is mixed in later). */
    private static int videosBeingRecorded() {
        // 1 means the recorder has opened its output; 0 means that file has been moved out or
        // removed.
        return new File(FileUtils.hiddenRootDir).list((dir, name) -> name.endsWith(".mp4")).length;
    }

    /**
     * A recording of about the given time from the float button in record mode, stopped by it. The
     * button takes no second tap within 1.5 s.
     */
    private static String recordFromFloatButton(long ms) throws InterruptedException {
        // Also spaces this start from the previous call's stop tap when recordings are made back
        // to back.
        Thread.sleep(1500);
        tap(floatView());
        // The tap asks for RecordingService; runServices creates and starts it.
        runServices();
        // The time counts from when the recorder's file appears, not from the tap, so the
        // recording really lasts about ms.
        waitFor(() -> videosBeingRecorded() == 1);
        Thread.sleep(ms);
        tap(floatView());
        // isActive turns false once the recorder thread has finished; the row read below is only
        // there after this and the following runServices.
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        return recordings().get(recordings().size() - 1);
    }

    /** Lets real time pass, with the app's clock kept in step with it, until the overlay shows the time. */
    private static void recordUntil(TextView time, String shown) throws InterruptedException {
        // Real sleeps give the recorder thread time, and each round advances the main looper by
        // exactly the real time passed, so the overlay's posted timer ticks fire in step; after 30
        // s of real time the assertion fails.
        long start = System.currentTimeMillis();
        long last = start;
        while (!time.getText().toString().equals(shown)) {
            assertTrue("the overlay never showed " + shown + ", last " + time.getText(), last - start < 30000);
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    /** The thumbnail of the video in the main screen's Recordings tab. */
    private View thumbnail(String video) {
        // Rows' filename values are full paths, so the bean's file name is compared with the same
        // path the database returns.
        return RunningApp.thumbnail(main, 2,
                tag -> tag instanceof FileRecordBean && ((FileRecordBean) tag).getFileName().equals(video));
    }

    /** The duration label beside the thumbnail. */
    private static TextView durationLabel(View thumbnail) {
        ViewGroup slot = (ViewGroup) thumbnail.getParent();
        for (int i = 0; i < slot.getChildCount(); i++) {
            // Exact class match skips TextView subclasses in the slot; null when the slot has
            // none.
            if (slot.getChildAt(i).getClass() == TextView.class) {
                return (TextView) slot.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void floatButtonStartsARecordingWhoseOverlayCountsAndStopsItIntoASavedVideo() throws Exception {
        // Switches the float button into record mode, so the next tap on it starts recording.
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        // The tap starts RecordingService, whose overlay then replaces the float button.
        tap(floatView());
        runServices();
        assertTrue(isStarted(RecordingService.class));
        RecordingFloatView overlay = overlay(RecordingFloatView.class);
        TextView rec = overlay.findViewById(R.id.floatview_recording_rec_textview);
        TextView time = overlay.findViewById(R.id.floatview_recording_scrtime_textview);
        waitFor(() -> videosBeingRecorded() == 1);
        Thread.sleep(1600); // past the 1.5 s in which the overlay takes no tap after the float button's
        // Advances the app clock so the overlay timer runs; the pattern accepts 1 to 5 s because
        // the real time that passed varies.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[1-5]"));

        // The REC label hides at once, before the recorder has finished writing.
        tap(overlay);
        assertEquals(View.GONE, rec.getVisibility());
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        // After the stop the overlay is gone, the service stopped itself and the float button is
        // back in record mode.
        assertNull(overlay(RecordingFloatView.class));
        assertFalse(isStarted(RecordingService.class));
        assertTrue(floatView() instanceof RecordFloatView);
        assertEquals("Recording saved", quickBarTicker());

        // the recorder's video (normal quality; the sound's mux fails here, so the silent video is kept)
        String video = recordings().get(0);
        assertEquals(new File(FileUtils.exportVideoDir), new File(video).getParentFile());
        // Width, height, frame rate and bit rate of the default quality, parsed from the file's
        // own boxes.
        assertEquals("378x672 20 fps 2000000", format(video));
        assertTrue(duration(video) >= 1000);
        // The hidden folder empties once the kept video has been moved out.
        waitFor(() -> videosBeingRecorded() == 0);
        // The last broadcast asks the media scanner to index the saved file by its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + video), scan.getData());
    }

    @Test
    public void aRecordingEndsByItselfAtTheRecordersThreeMinuteLimit() {
        // With default settings the quick bar's record button starts without a countdown.
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        runServices();
        waitFor(() -> videosBeingRecorded() == 1);
        // 179 s of app time must not end the recording; the next 2 s pass the three-minute limit.
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertTrue(ScreenRecordHelper.getInstance().isRecording());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        assertNull(overlay(RecordingFloatView.class));
        // The recording that ended by itself is still saved as one row.
        assertEquals(1, recordings().size());
    }

    @Test
    public void recordSettingsSetTheRecordersFlagsAndTheQuickBarRecordsAfterTheDelayUntilTappedAgain() throws Exception {
        // The notification starts settings outside any screen, so openStarted reads it from the
        // application.
        quickBar().findViewById(R.id.notification_more_btn).performClick();
        SettingActivity settings = openStarted(SettingActivity.class).get();
        settings.findViewById(R.id.setting_recordsetting_layout).performClick();
        // The record settings screen is started by the settings screen, so it is taken from that
        // screen's shadow.
        ActivityController<? extends Activity> recordSettings = open(shadowOf(settings).getNextStartedActivity());
        // One click on each row: super-high quality, the countdown, the sound and showing touches;
        // after it the delay box is checked and the voice box is not.
        for (int row : new int[]{R.id.setting_record_superhigh_layout, R.id.setting_record_delay_layout,
                R.id.setting_record_voice_layout, R.id.setting_record_show_touches_layout}) {
            recordSettings.get().findViewById(row).performClick();
        }
        assertTrue(((CheckBox) recordSettings.get().findViewById(R.id.setting_record_delay_chk)).isChecked());
        assertFalse(((CheckBox) recordSettings.get().findViewById(R.id.setting_record_voice_chk)).isChecked());
        recordSettings.pause().stop().destroy();
        // opened again, the screen shows the stored choices
        settings.findViewById(R.id.setting_recordsetting_layout).performClick();
        recordSettings = open(shadowOf(settings).getNextStartedActivity());
        assertTrue(((CheckBox) recordSettings.get().findViewById(R.id.setting_record_show_touches_chk)).isChecked());
        recordSettings.pause().stop().destroy();

        // Wall-clock time of the tap, to prove the countdown took real seconds.
        long tapped = System.currentTimeMillis();
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        // Lets the click's posted work ask for the service before runServices starts it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        runServices();
        assertTrue(isStarted(RecordingService.class));
        assertEquals("Recording starts in 5 seconds", quickBarTicker());
        assertFalse("no second tap during the countdown", quickBar().findViewById(R.id.notification_record_btn).isEnabled());
        // The show-touches choice turns the system setting on for the recording; it is back to 0
        // after the save.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches"));
        TextView time = overlay(RecordingFloatView.class).findViewById(R.id.floatview_recording_scrtime_textview);
        // Five seconds of app clock alone do not start the recorder, so the overlay still reads
        // 00:00.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("the overlay counts no time before the recorder starts", "00:00", time.getText().toString());

        // without the sound the recorder writes the video in its place at once
        waitFor(() -> recordings().isEmpty() && new File(FileUtils.exportVideoDir).list().length == 1);
        // The countdown runs in real time: the file only appeared 5 s or more after the tap.
        assertTrue(System.currentTimeMillis() - tapped >= 5000);
        assertEquals("Recording started", quickBarTicker());
        // The button, disabled during the countdown, takes taps again once recording has begun.
        assertTrue(quickBar().findViewById(R.id.notification_record_btn).isEnabled());
        // About two seconds of recording before the stop tap.
        recordUntil(time, "00:02");
        quickBar().findViewById(R.id.notification_record_btn).performClick();
        waitFor(() -> !ScreenRecordHelper.getInstance().isActive());
        runServices();
        assertNull(overlay(RecordingFloatView.class));
        assertEquals("Recording saved", quickBarTicker());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches"));
        String video = recordings().get(0);
        // Super-high quality gives 540x960 at 25 fps and 4 Mbit/s.
        assertEquals("540x960 25 fps 4000000", format(video));
        assertTrue(duration(video) >= 1000);
        // With a tolerance of 1 s, any length from 1.0 to 3.0 s passes.
        assertEquals("the overlay showed 00:02 at the stop", 2.0, duration(video) / 1000.0, 1.0);
    }

    @Test
    public void recordingsTabListsEachRecordingWithItsDurationAndATapOpensItInThePlayer() throws Exception {
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        // Two recordings of different lengths, so each row and label can be told apart.
        String first = recordFromFloatButton(1600);
        String second = recordFromFloatButton(2600);
        // Registered before the tab is shown, so the duration the app reads for each file is its
        // real length.
        scanned(first);
        scanned(second);
        // Showing the tab makes the app read and store the durations; the wait below holds until
        // both rows have one.
        thumbnail(first);
        thumbnail(second);
        waitFor(() -> storedDuration(first) > 0 && storedDuration(second) > 0);
        assertEquals(duration(first), storedDuration(first));
        assertEquals(duration(second), storedDuration(second));
        assertEquals(minutesAndSeconds(first), durationLabel(thumbnail(first)).getText().toString());
        assertEquals(minutesAndSeconds(second), durationLabel(thumbnail(second)).getText().toString());

        // the newest comes first
        thumbnail(first).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Newest first, so the older recording sits at position 1.
        assertEquals(1, play.getIntExtra("index", -1));
        VideoView videoView = open(play).get().findViewById(R.id.video_player_videoview);
        // The player is given the recording's path.
        assertEquals(first, ((ShadowVideoView) Shadow.extract(videoView)).getVideoPath());
    }

    @Test
    public void playerPlaysTheRecordingHidesOrKeepsItsControllerSeeksSharesAndDeletesIt() throws Exception {
        main.findViewById(R.id.fragment_guide_iv_record).performClick();
        runServices();
        String recording = recordFromFloatButton(1600);
        thumbnail(recording).performClick();
        // The thumbnail started the player outside the main screen's own record, so it is read
        // from the application.
        ActivityController<? extends Activity> player = openStarted(VideoPlayerActivity.class);
        VideoView videoView = player.get().findViewById(R.id.video_player_videoview);
        SeekBar seekBar = player.get().findViewById(R.id.video_player_seekbar);
        View controller = player.get().findViewById(R.id.video_player_controller);
        // the media framework has read the file
        ShadowVideoView video = Shadow.extract(videoView);
        // The shadow VideoView decodes nothing: its duration is set and the prepared callback
        // called by hand, as if the framework had read the file.
        video.setDuration(duration(recording));
        video.getOnPreparedListener().onPrepared(null);
        ShadowLooper.idleMainLooper();
        assertTrue(videoView.isPlaying());
        // The seek bar's range is the video's length in ms.
        assertEquals(duration(recording), seekBar.getMax());
        assertEquals(minutesAndSeconds(recording), ((TextView) player.get().findViewById(R.id.video_player_time_total)).getText().toString());

        // the controller hides after 3 s of playing; a tap shows it, and locked it stays
        waitFor(() -> controller.getVisibility() == View.GONE);
        View screen = player.get().getWindow().getDecorView();
        // A drag that does not move is a tap at the left edge, halfway down the screen.
        drag(screen, 10, screen.getHeight() / 2f, 10, screen.getHeight() / 2f);
        assertEquals(View.VISIBLE, controller.getVisibility());
        player.get().findViewById(R.id.video_player_lock).performClick();
        // 3.5 s is longer than the 3 s after which an unlocked controller hides.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.getVisibility());

        // the video plays on from where the bar is dropped
        drag(seekBar, 0, seekBar.getHeight() / 2f, seekBar.getWidth() * 3 / 4f, seekBar.getHeight() / 2f);
        assertTrue(seekBar.getProgress() > seekBar.getMax() / 2);
        assertEquals(seekBar.getProgress(), videoView.getCurrentPosition());

        player.get().findViewById(R.id.video_player_share).performClick();
        Intent share = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(SNSShareVideoActivity.class.getName(), share.getComponent().getClassName());
        // The only recording is at position 0.
        assertEquals(0, share.getIntExtra("index", -1));

        // Deleting asks for confirmation; confirming finishes the player and removes both the row
        // and the file.
        player.get().findViewById(R.id.video_player_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_common_confirm_btn).performClick();
        closed(player);
        assertTrue(recordings().isEmpty());
        assertFalse(new File(recording).exists());
    }
}
