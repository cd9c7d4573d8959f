/*
 * Robolectric tests of the main activity, which is reached through RunningApp.start while an
 * AppServer runs for the length of each test. Data is put in place before the activity starts, as
 * ExtendedDBHandler rows plus real JPEG files. The tests then read pages through the pager's
 * fragment tags and the ListView adapters on those pages. Loads and deletes finish off the test
 * thread, so each step is followed by settle() or waitFor, which let the main looper run their
 * posted results. Selection is read directly from VideoCatalog.selectedFiles.
 */
package com.lorbetor.xiyangjing;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SettingActivity;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.service.FloatViewService;
import com.lorbetor.xiyangjing.ui.view.FullScreenFloatView;
import com.lorbetor.xiyangjing.util.VideoCatalog;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;

import example.appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.lorbetor.xiyangjing.RunningApp.end;
import static com.lorbetor.xiyangjing.RunningApp.files;
import static com.lorbetor.xiyangjing.RunningApp.floatView;
import static com.lorbetor.xiyangjing.RunningApp.isStarted;
import static com.lorbetor.xiyangjing.RunningApp.jpeg;
import static com.lorbetor.xiyangjing.RunningApp.screenshot;
import static com.lorbetor.xiyangjing.RunningApp.start;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the start reaches it: its lists, selection, batch delete, back key, overflow
 * menu and guide tab. The overflow menu's help, feedback and version entries, the GIF maker entry,
 * the online videos tab and the guide tab's mode buttons are tested with their jobs
 * (NetworkJobsTest, PreviewEditGifTest, ScreenshotTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainScreenTest {

    /** The stand-in of the app's server answers the main screen's own requests. */
    private AppServer server;
    /**
     * Kept so tests can drive lifecycle steps and recreate on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The app as the start reaches it: the launcher, past the guide, the main screen. */
    private void startMain() {
        // Settling afterwards lets the lists' first loads finish before a test reads them.
        controller = start();
        main = controller.get();
        settle();
    }

    @Before
    public void startServer() throws IOException {
        // Stopped in endApp only after end(), so the app is torn down while the server still
        // answers.
        server = AppServer.start();
    }

    @After
    public void endApp() {
        end();
        server.stop();
    }

    /** Runs the main looper until the background loads and tasks have posted their results. */
    private static void settle() {
        // Fifteen rounds give about 1.5 s of looper time and 0.3 s of real time, letting other
        // threads finish and the main looper run what they post.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test fails instead of carrying on
                // half-settled.
                throw new IllegalStateException(e);
            }
        }
    }

    /** A small real JPEG at path, for the recordings' and GIFs' files and thumbnails. */
    private static String image(String path) throws IOException {
        // A black 36 by 64 image; the result of jpeg is passed straight back.
        return jpeg(path, 36, 64, Color.BLACK);
    }

    /**
     * Saves n screenshots as the capture leaves them; returns their paths, newest last. Their
     * thumbnails are decoded here, so that Robolectric's native decoder is set up on this thread
     * before the app decodes thumbnails on several threads at once (a first use from two threads
     * at once can abort the JVM: "Class not found: java/nio/FloatBuffer").
     */
    private static String[] screenshots(int n) throws IOException {
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            // One timestamp plus i gives n names in a row that never collide.
            paths[i] = screenshot(FileUtils.uniqueTimestamp() + i, 64, Color.BLACK);
        }
        return paths;
    }

    private void showTab(int tab) {
        // Also checks the activity's static current tab followed the action bar selection.
        main.getActionBar().setSelectedNavigationItem(tab);
        settle();
        assertEquals(tab, MainActivity.getCurrentTab());
    }

    private View page(int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // this finds a page only while the pager holds its fragment.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + tab).getView();
    }

    private ListView list(int tab) {
        return (ListView) page(tab).findViewById(R.id.main_listview);
    }

    /** The texts of the list's date headers that show, one per row ("" where the row has none). */
    private static String headers(ListView list) {
        StringBuilder headers = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Passing no recycled view makes the adapter build each row afresh, so rows off screen
            // are read too.
            View view = list.getAdapter().getView(row, null, list);
            TextView year = (TextView) view.findViewById(R.id.main_listview_item_createdate_year);
            TextView date = (TextView) view.findViewById(R.id.main_listview_item_createdate_date);
            headers.append('[');
            // A row whose header layout is hidden adds just "[]".
            if (view.findViewById(R.id.item_list_timeline_layout_layout).getVisibility() == View.VISIBLE) {
                headers.append(year.getText()).append(date.getText());
            }
            headers.append(']');
        }
        return headers.toString();
    }

    private static int rows(String table) {
        // The count of files that RunningApp.files reports for the table.
        return files(table).size();
    }

    private static String today() {
        // Eight digits YYYYMMDD become YYYY/MM/DD by cutting after the fourth and sixth digits.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6);
    }

    @Test
    public void eachListShowsItsRowsGroupedByDateAndDropsRowsWhoseFileIsGone() throws IOException {
        screenshots(5);
        ContentValues older = new ContentValues();
        // Row 1, the first screenshot saved, is moved to an old date so the list gets a second
        // date group.
        older.put("createdate", "20200101");
        ExtendedDBHandler.getInstance().update("filelist", older, "_id=?", new String[]{"1"});
        // A row whose file is never written, to check that it is dropped.
        FileWrapper gone = new FileWrapper();
        gone.setFilePath(FileUtils.getScreencapFilePath("gone"));
        ExtendedDBHandler.getInstance().saveFile(gone);

        FileWrapper recording = new FileWrapper();
        recording.setFilePath(image(FileUtils.exportVideoDir + "1.mp4"));
        ExtendedDBHandler.getInstance().saveRecordFile(recording);
        for (int i = 0; i < 2; i++) {
            FileWrapper gif = new FileWrapper();
            gif.setFilePath(image(FileUtils.getGifFilePath("gif" + i)));
            ExtendedDBHandler.getInstance().saveGifFile(gif);
        }

        startMain();
        showTab(1);
        // Newest first: three of today, then the fourth of today without a header, then the old one.
        assertEquals("[" + today() + "][][2020/01/01]", headers(list(1)));
        // Five, not six: the row whose file was gone was removed from the table, not only hidden.
        assertEquals(5, rows("filelist"));
        showTab(2);
        assertEquals("[" + today() + "]", headers(list(2)));
        showTab(4);
        assertEquals("[" + today() + "]", headers(list(4)));

        // The loader hands its cursor on again when the screenshots page, dropped by the pager, is
        // built anew, when the screen comes back, and to the new fragments after a turn of the phone.
        showTab(1);
        // Three rows, the same grouping as above.
        assertEquals(3, list(1).getAdapter().getCount());
        // Stopping and restarting brings the screen back; the list must still show its rows.
        controller.pause().stop();
        controller.restart().start().resume();
        settle();
        assertEquals(3, list(1).getAdapter().getCount());
        // recreate replaces the activity, so main is fetched again before the next read.
        controller.recreate();
        main = controller.get();
        settle();
        assertEquals("[" + today() + "][][2020/01/01]", headers(list(1)));
    }

    @Test
    public void aLongPressSelectsAndAtMostTwentyFourFilesCanBeSelected() throws IOException {
        // 25 files, one more than the 24 that may be selected.
        screenshots(25);
        startMain();
        showTab(1);
        ListView list = list(1);
        // The long press enters selection mode, selects the first thumbnail and shows the delete
        // item.
        list.getChildAt(0).findViewById(R.id.item_list_image_imageview_left).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, VideoCatalog.selectedFiles.size());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_main_delete).isVisible());

        int[] thumbs = {R.id.item_list_image_imageview_left, R.id.item_list_image_imageview_middle,
                R.id.item_list_image_imageview_right};
        ListAdapter adapter = list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            for (int thumb : thumbs) {
                View image = view.findViewById(thumb);
                // Empty slots in the last row are skipped by their parent's visibility.
                boolean shown = ((View) image.getParent()).getVisibility() == View.VISIBLE;
                // Skips only the thumbnail the long press already took. Of the 24 clicks, the
                // first 23 bring the selection to 24 and the last is refused with the toast.
                if (shown && (row > 0 || thumb != thumbs[0])) {
                    image.performClick();
                }
            }
        }
        assertEquals(24, VideoCatalog.selectedFiles.size());
        assertEquals(main.getString(R.string.select_max), ShadowToast.getTextOfLatestToast());
    }

    /** Asks to delete the selection and confirms. */
    private void deleteSelection() {
        // Runs the activity's handler for the delete item; the confirm dialog it shows is then the
        // latest one.
        shadowOf(main).clickMenuItem(R.id.menu_main_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_btn).performClick();
    }

    @Test
    public void batchDeleteRemovesTheSelectedRowsFilesAndThumbnails() throws IOException {
        String[] shots = screenshots(4);
        FileWrapper recording = new FileWrapper();
        recording.setFilePath(image(FileUtils.exportVideoDir + "2.mp4"));
        // The thumbnail is written at the path the app derives from the recording's name, so its
        // deletion can be checked.
        String recordingThumb = image(FileUtils.getThumbnailFilePath("2.mp4"));
        ExtendedDBHandler.getInstance().saveRecordFile(recording);
        startMain();
        showTab(1);
        // As after turning the phone: the pager's fragments come back from the saved state.
        controller.recreate();
        main = controller.get();
        // the rebuilt screen has shown the list again (two rows: three screenshots and one)
        waitFor(() -> list(1).getChildCount() == 2);
        // Lets the rebuilt fragments finish their loads before the row is read.
        settle();
        View row = list(1).getChildAt(0);
        // The list shows newest first, so left and middle of the first row are the two newest
        // screenshots.
        row.findViewById(R.id.item_list_image_imageview_left).performLongClick();
        row.findViewById(R.id.item_list_image_imageview_middle).performClick();
        assertEquals(2, VideoCatalog.selectedFiles.size());
        deleteSelection();
        waitFor(() -> rows("filelist") == 2);
        settle();

        for (int i = 0; i < 4; i++) {
            // screenshots() returns newest last, so the two selected are shots[3] and shots[2],
            // and indices 0 and 1 stay.
            boolean kept = i < 2;
            assertEquals(kept, new File(shots[i]).exists());
            assertEquals(kept, new File(FileUtils.getScreencapThumbFilePath(shots[i])).exists());
        }
        // The two screenshots left fit in one row.
        assertEquals(1, list(1).getAdapter().getCount());
        assertTrue(VideoCatalog.selectedFiles.isEmpty());
        // With the selection cleared, the menu shows the more item again.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_main_more).isVisible());

        showTab(2);
        // Recordings tab: the only recording is selected by the long press alone.
        list(2).getChildAt(0).findViewById(R.id.item_list_image_imageview_left).performLongClick();
        deleteSelection();
        // the delete has ended when the selection is cleared after it
        waitFor(VideoCatalog.selectedFiles::isEmpty);
        assertEquals(0, rows("recordfilelist"));
        assertFalse(new File(recording.getFilePath()).exists());
        assertFalse(new File(recordingThumb).exists());
    }

    @Test
    public void backTwiceLeaves() {
        startMain();
        // The first back shows the exit prompt and does not finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.main_exit_confirm), ShadowToast.getTextOfLatestToast());
        // Two full seconds later, the first back no longer counts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse("a back after two seconds is a first one again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private View overflowEntry(int id) {
        // Opens the more popup on each call and returns the entry from its content view.
        shadowOf(main).clickMenuItem(R.id.menu_main_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void theOverflowMenuOpensTheSettingsAndTheAboutDialog() {
        startMain();
        overflowEntry(R.id.actionbar_more_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        overflowEntry(R.id.actionbar_more_aboutus).performClick();
        // The about entry opens a dialog rather than an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theGuideTabShowsTheRootStatusOnceTheFloatButtonHasProbedIt() {
        startMain();
        // The float view is on by default, so the app starts it; root is not probed yet.
        assertTrue(isStarted(FloatViewService.class));
        // No "root" key in preferences means root has not been probed yet.
        assertFalse(PreferenceHelper.getPreferences().contains("root"));
        settle();
        // After settling, the float view service shows a FullScreenFloatView.
        assertTrue(floatView() instanceof FullScreenFloatView);

        View guide = page(0);
        // Root is probed when the float view is tapped; the guide shows it when it comes back.
        TextView status = (TextView) guide.findViewById(R.id.fragment_guide_text_root_about);
        assertEquals(main.getString(R.string.tab_guide_root_not), status.getText().toString());
        // Tapping the float view probes root. The guide text is refreshed only on resume, hence
        // the pause and resume.
        floatView().performClick();
        settle();
        controller.pause().resume();
        assertEquals(main.getString(R.string.tab_guide_root_rooted), status.getText().toString());
        assertFalse(guide.findViewById(R.id.fragment_guide_text_root_now).isShown());
        // the tap also took a screenshot, saved in the background
        waitFor(() -> rows("filelist") == 1);
    }

    /**
     * An install that kept a version 1 database, with or without the recordings table, gets the
     * table and its duration column when the updated app starts.
     */
    @Test
    public void aVersionOneDatabaseGetsTheRecordingsTableAndItsDurationColumn() {
        // The database file the app opens at start-up, rebuilt below in its version 1 form.
        File database = RuntimeEnvironment.getApplication().getDatabasePath("xiyangjing.db");
        for (boolean hadRecordings : new boolean[]{false, true}) {
            // The open handle is closed before the file is deleted, so the next start opens the
            // rebuilt file.
            ExtendedDBHandler.getInstance().close();
            database.delete();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database, null);
            // Version 1 tables built by hand, without the duration column.
            old.execSQL("CREATE TABLE filelist (_id INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT);");
            old.execSQL("CREATE TABLE giffilelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, covername TEXT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT);");
            if (hadRecordings) {
                old.execSQL("CREATE TABLE recordfilelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, covername TEXT,filename TEXT UNIQUE,serverfilename TEXT,createdate TEXT,timestamp INTEGER,packagename TEXT);");
                // One recording row, to show that existing rows survive the upgrade.
                old.execSQL("INSERT INTO recordfilelist (filename) VALUES ('/sdcard/kaka_screencap/kaka_videos/1.mp4')");
            }
            // Stamping version 1 makes the next open run the upgrade from that version.
            old.setVersion(1);
            old.close();

            // Runs the application's start-up again against the rebuilt file.
            RuntimeEnvironment.getApplication().onCreate();
            ContentValues duration = new ContentValues();
            duration.put("duration", 3000);
            // Writes the duration column on every row, which needs the column to exist. The count
            // then shows the old row was kept when there was one.
            ExtendedDBHandler.getInstance().update("recordfilelist", duration, null, null);
            assertEquals(hadRecordings ? 1 : 0, files("recordfilelist").size());
        }
    }
}
