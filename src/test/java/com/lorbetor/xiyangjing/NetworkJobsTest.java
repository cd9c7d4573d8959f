/*
 * Drives the app under Robolectric against a local AppServer that is started fresh before each
 * test and stopped after it, so each test begins with the server's default data unless it first
 * writes into server.store. Each test walks the UI as a user would, then checks what the app shows
 * or what the server recorded through server.received(kind). The app's network work runs on
 * background threads that sleep between tries, so waitUntil keeps idling the main looper and
 * interrupting sleeping HttpSender threads until its condition holds or 30 s pass. wake and
 * running find app threads by scanning every thread's stack for a class name, so they depend on
 * those exact names.
 */
package com.lorbetor.xiyangjing;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbetor.xiyangjing.activity.FeedbackActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.WebViewActivity;
import com.lorbetor.xiyangjing.helper.ApkDownloader;
import com.lorbetor.xiyangjing.helper.CrashHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;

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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's network jobs against the stand-in of its server: the online videos tab, the guide
 * banner, feedback, the browser with its APK download, the menu's help and version entries,
 * statistics and crash logs; where the app has a fallback, also with the server down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class NetworkJobsTest {

    private static final String ROOT = "http://www.appserver.example/dsfh/";

    /**
     * Tests that restart the server mid-way assign the new instance here, so stopServer always
     * stops the most recent one.
     */
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        // Started before every test so that each test has its own server and its own list of
        // received posts.
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlineVideosLoadPageByPageRefreshOpenInTheBrowserAndKeepTheListWhenTheServerIsDown() throws IOException {
        // an uploaded video the server keeps without its length
        File untimed = new File(server.store, "videos/1.properties");
        untimed.getParentFile().mkdirs();
        // The empty video_len is meant to reach the list as an empty duration text, which is
        // checked on row 5 once the second page is in.
        Files.write(untimed.toPath(), "id=v1\ntitle=Untimed clip\nqiyi_fid=f1\nvideo_len=\n".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigation index 3 selects the online videos tab; the no-network test uses the same
        // index.
        main.getActionBar().setSelectedNavigationItem(3);
        ListView list = main.findViewById(R.id.fragment_onlinevideo_listview);
        // The first page holds three rows; rows() leaves out footer views, so a loading footer is
        // not counted.
        waitUntil(() -> rows(list) == 3);
        assertEquals("Sunset timelapse", rowText(list, 0, R.id.item_video_title));
        // The duration is shown as two-digit minutes and seconds, and the play count with a
        // grouping comma, as in 15,320.
        assertEquals("01:35", rowText(list, 0, R.id.item_video_duration));
        assertEquals("15,320 plays", rowText(list, 0, R.id.item_video_play));

        // Dragging from the last row up to the top of the list asks for the next page, so the row
        // count goes from 3 to 6.
        dragUp(list);
        waitUntil(() -> rows(list) == 6);
        assertEquals("Rain on the window", rowText(list, 4, R.id.item_video_title));
        // getView builds row 5 straight from the adapter, so the check does not need that row to
        // be laid out on screen after the drag.
        View untimedRow = list.getAdapter().getView(5, null, list);
        assertEquals("Untimed clip", ((TextView) untimedRow.findViewById(R.id.item_video_title)).getText().toString());
        assertEquals("", ((TextView) untimedRow.findViewById(R.id.item_video_duration)).getText().toString());

        // Tapping the row at index 1 starts WebViewActivity on that video's page, v/2.html under
        // ROOT.
        list.getChildAt(1).performClick();
        WebView webView = browse(main).findViewById(R.id.webview_webview);
        assertEquals(ROOT + "v/2.html", shadowOf(webView).getLastLoadedUrl());

        View refresh = main.findViewById(R.id.fragment_onlinevideo_refresh_btn);
        refresh.performClick();
        // Refresh reloads from the first page, so the list drops back to three rows. Waiting for
        // the button to be visible again makes sure the reload is over before the server is
        // stopped.
        waitUntil(() -> rows(list) == 3 && refresh.getVisibility() == View.VISIBLE);

        server.stop();
        refresh.performClick();
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.tab_onlinevideo_load_failed), ShadowToast.getTextOfLatestToast());
        // The failed refresh leaves the three rows that were already shown in place.
        assertEquals(3, rows(list));
    }

    @Test
    public void withoutANetworkTheVideosTabOffersARetryThatLoadsOnceTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same NetworkInfo can be restored later; setting it to null makes the app see
        // no active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getActionBar().setSelectedNavigationItem(3);
        View noNetwork = main.findViewById(R.id.fragment_onlinevideo_nonetwork_layout);
        View retry = main.findViewById(R.id.fragment_onlinevideo_nonetwork_retry);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        retry.performClick();
        // A retry while still offline keeps the no-network layout showing.
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        // With the network back, a single retry hides the layout and the first page of three rows
        // loads.
        assertEquals(View.GONE, noNetwork.getVisibility());
        ListView list = main.findViewById(R.id.fragment_onlinevideo_listview);
        waitUntil(() -> rows(list) == 3);
    }

    @Test
    public void theGuideBannerShowsTheServersVideosAndTheBundledOnesWhenTheServerIsDown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup dots = main.findViewById(R.id.fragment_guide_dotview_layout);
        // The dot row fills once the banner data has arrived, so the test waits for any dot before
        // it counts them; the server's banner gives five.
        waitUntil(() -> dots.getChildCount() > 0);
        assertEquals(5, dots.getChildCount());
        ImageView page = currentPage(main.findViewById(R.id.autoscrollviewpager));
        waitUntil(() -> page.getDrawable() != null);
        // Reads the decoded banner bitmap at (10,10) to check that the server's picture is the one
        // shown on the current page.
        assertEquals(0xFFE53935, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(10, 10));
        // The tap starts the browser with the video's page and title passed as the url and title
        // extras.
        page.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(ROOT + "v/1.html", browser.getStringExtra("url"));
        assertEquals("Sunset timelapse", browser.getStringExtra("title"));

        server.stop();
        // A new MainActivity built while the server is down shows the three bundled banners
        // instead, the first titled Banner 1.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup offlineDots = offline.findViewById(R.id.fragment_guide_dotview_layout);
        waitUntil(() -> offlineDots.getChildCount() > 0);
        assertEquals(3, offlineDots.getChildCount());
        currentPage(offline.findViewById(R.id.autoscrollviewpager)).performClick();
        assertEquals("Banner 1", shadowOf(offline).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void feedbackIsPostedWithItsIssueTypeTextOfAtMost80CharactersAndACheckedAddress() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMoreMenu(main).findViewById(R.id.actionbar_more_feedback).performClick();
        // The feedback screen is built from the intent the More menu's feedback entry started.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) feedback.findViewById(R.id.feedback_spinner)).setSelection(2);
        EditText suggestion = feedback.findViewById(R.id.feedback_suggestion);
        suggestion.performClick();
        // Three copies of the 31-character sentence make 93 characters; the field keeps only the
        // first 80 and shows a toast about the limit.
        suggestion.getText().insert(suggestion.getSelectionStart(), "The recording stops too early. ".repeat(3));
        assertEquals(80, suggestion.length());
        assertEquals("At most 80 characters", ShadowToast.getTextOfLatestToast());
        EditText contact = feedback.findViewById(R.id.feedback_contact);

        // An address with no domain is refused at submit with a format-error toast, and nothing is
        // sent.
        contact.setText("someone@");
        shadowOf(feedback).clickMenuItem(R.id.menu_other_share);
        assertEquals(feedback.getString(R.string.feedback_email_format_error), ShadowToast.getTextOfLatestToast());
        contact.setText("someone@example.com");
        // a post that fails keeps the screen and what was written
        server.stop();
        shadowOf(feedback).clickMenuItem(R.id.menu_other_share);
        waitUntil(() -> feedback.getString(R.string.feedback_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed post the screen stays open with what was typed, so the user can send it
        // again.
        assertFalse(feedback.isFinishing());
        // The new server's received list starts empty, so get(0) below is the one post that
        // succeeded.
        server = AppServer.start();
        shadowOf(feedback).clickMenuItem(R.id.menu_other_share);
        waitUntil(feedback::isFinishing);

        Properties sent = server.received("feedback").get(0);
        // feedtype carries the text of the spinner entry at index 2, the feedback_issue_record
        // string.
        assertEquals(feedback.getString(R.string.feedback_issue_record), sent.getProperty("feedtype"));
        // The server's feeddata is compared with the trimmed field text.
        assertEquals(suggestion.getText().toString().trim(), sent.getProperty("feeddata"));
        assertEquals("someone@example.com", sent.getProperty("contact"));
    }

    @Test
    public void anApkOfTheAppCenterIsDownloadedAndHandedToTheInstaller() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The root-now button opens the browser on the page that carries the APK link.
        main.findViewById(R.id.fragment_guide_text_root_now).performClick();
        WebView webView = browse(main).findViewById(R.id.webview_webview);
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        // The first href in the served HTML is taken as the APK link and resolved against the page
        // URL, so a relative link works too.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(load(webView));
        assertTrue(link.find());
        shadowOf(webView).getDownloadListener().onDownloadStart(URI.create(pageUrl).resolve(link.group(1)).toString(),
                "", "", "application/vnd.android.package-archive", 0);

        // The system's download manager fetches the file and tells the app that it is complete.
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // ApkDownloader.lastDownloadId names the request the app enqueued; its URI and destination
        // come from the shadow request.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(ApkDownloader.lastDownloadId));
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The APK bytes are fetched from the server and written to the destination the app asked
        // for.
        Files.write(apk.toPath(), fetch(request.getUri().toString()));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ApkDownloader.lastDownloadId));
        // The completion broadcast is handled on the main looper, so the looper must be idled
        // before the install intent exists.
        ShadowLooper.idleMainLooper();

        assertEquals("roottool.apk", apk.getName());
        // The saved file must match the APK in the server's data folder byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/m_root_dl/roottool.apk")), Files.readAllBytes(apk.toPath()));
        // The installer is started from the application context, so the intent is read from the
        // application's shadow rather than the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theMenusHelpShowsTheServersPageAndItsVersionEntryAsksTheServer() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMoreMenu(main).findViewById(R.id.actionbar_more_help).performClick();
        // load fetches the help page the browser was given and checks its heading.
        assertTrue(load(browse(main).findViewById(R.id.webview_webview)).contains("<h3>Help</h3>"));

        openMoreMenu(main).findViewById(R.id.actionbar_more_version).performClick();
        // The progress bar shows while the version check runs and is gone once the update toast
        // appears.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_progressbar).getVisibility());
        waitUntil(() -> main.getString(R.string.main_update_available).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.main_progressbar).getVisibility());
        // After an update was found, the More menu shows the new-version mark.
        assertEquals(View.VISIBLE, openMoreMenu(main).findViewById(R.id.more_version_point).getVisibility());

        server.stop();
        openMoreMenu(main).findViewById(R.id.actionbar_more_version).performClick();
        // With the server down, the same entry ends with the network_unavailable toast.
        waitUntil(() -> main.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statisticsAreUploadedAfterTheAppLeftTheForegroundAndKeptWhileTheServerIsDown() throws IOException {
        // The counts are kept in a file under the app's data folder and removed once an upload
        // succeeds.
        File statistics = new File(HostApp.DATA_DIR, "shared_prefs/statisticsmutilfields.ini");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One tap on the root-now button counts once under k_root_tc.
        controller.get().findViewById(R.id.fragment_guide_text_root_now).performClick();
        server.stop();
        controller.pause().stop();
        endBackgroundCheckWait();
        // Leaving the foreground with the server down makes no upload, so the count stays in the
        // file.
        assertTrue(text(statistics).contains("k_root_tc=1:"));

        server = AppServer.start();
        // Leaving the foreground again with the server up uploads the kept counts as actdata; the
        // file is then deleted and statistics_upload_success is set.
        controller.restart().resume().pause().stop();
        endBackgroundCheckWait();
        waitUntil(() -> !server.received("act").isEmpty());
        assertTrue(server.received("act").get(0).getProperty("actdata").contains("k_root_tc=1:"));
        waitUntil(() -> !statistics.exists());
        assertTrue(PreferenceHelper.getPreferences().getBoolean("statistics_upload_success", false));

        // with nothing counted since, leaving sends nothing, and 30 counts are kept in the file again
        controller.restart().resume().pause().stop();
        endBackgroundCheckWait();
        // Waiting until no StatisticsUploadTask thread is left makes sure that departure's upload
        // work is over before counting starts again.
        waitUntil(() -> !running("com.lorbetor.xiyangjing.util.StatisticsUploadTask"));
        for (int i = 0; i < 30; i++) {
            controller.get().findViewById(R.id.fragment_guide_text_root_now).performClick();
        }
        // Thirty taps add up to k_root_tc=30 in the new file.
        assertTrue(text(statistics).contains("k_root_tc=30:"));
    }

    @Test
    public void aCrashIsLoggedAndTheLogIsSentOnceTheServerAnswers() throws InterruptedException, IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        File crashes = new File(FileUtils.screencapRootDir, "crash");
        // The current security manager is kept so the finally block can put it back.
        SecurityManager system = System.getSecurityManager();
        // CrashHandler ends the process after each crash; here only the crashed thread ends.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit calls are blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown out of System.exit, the exception unwinds the crashing thread, which
                // crash() is joining.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            server.stop();
            // With the server down the log is written to the crash folder and the upload gives up;
            // waiting for CrashReportUploader to end keeps the folder from changing during the
            // checks.
            crash("first crash");
            waitUntil(() -> !running("com.lorbetor.xiyangjing.helper.CrashReportUploader"));
            // One crash so far leaves exactly one log file.
            assertEquals(1, crashes.listFiles().length);
            assertTrue(text(crashes.listFiles()[0]).contains("IllegalStateException: first crash"));

            server = AppServer.start();
            crash("second crash");
        } finally {
            // Restored even when an assertion in the try block fails, so later tests run with the
            // usual security manager.
            System.setSecurityManager(system);
        }
        waitUntil(() -> server.received("feedback").stream()
                .anyMatch(report -> report.getProperty("feeddata").contains("IllegalStateException: first crash")));
        // Checks the first report sent: feedtype crash and the app's versionName inside the log.
        Properties report = server.received("feedback").get(0);
        assertEquals("crash", report.getProperty("feedtype"));
        assertTrue(report.getProperty("feeddata").contains("versionName=1.0"));
        // the crash's own log goes out too, with no later crash
        waitUntil(() -> server.received("feedback").stream()
                .anyMatch(sent -> sent.getProperty("feeddata").contains("IllegalStateException: second crash")));
        // Logs that were sent are deleted, so the crash folder ends up empty.
        waitUntil(() -> crashes.listFiles().length == 0);
    }

    @Test
    public void aCrashFolderOfOverTenMegabytesIsEmptiedAtTheNextStartInAnyLocale() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        File crashes = new File(FileUtils.screencapRootDir, "crash");
        File old = new File(crashes, "old.log");
        try (RandomAccessFile logs = new RandomAccessFile(old, "rw")) {
            // Eleven megabytes puts the folder over the ten-megabyte limit in the test's name.
            logs.setLength(11 * 1024 * 1024);
        }
        // The German locale formats numbers with a decimal comma; the folder must still be emptied
        // under it.
        Locale.setDefault(Locale.GERMANY);
        // what the next start does first
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // Waits both for the log to be gone and for the CrashDirCleaner thread to end, so the
        // listing below is final.
        waitUntil(() -> !old.exists() && !running("com.lorbetor.xiyangjing.helper.CrashDirCleaner"));
        assertEquals(0, crashes.list().length);
    }

    private static int rows(ListView list) {
        // For example, three video rows plus a loading footer give a count of 4, and this returns
        // 3.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        // Reads the laid-out child at that index, not an adapter position, so the row must be on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger's drag on the list, from its last row up to its top. */
    private static void dragUp(ListView list) {
        float x = list.getWidth() / 2f;
        // Starts 10 px above the bottom of the last row; each of the ten moves goes a tenth of
        // that height further up, so with from = 300 the moves reach 270, 240 and so on up to 0.
        float from = list.getChildAt(rows(list) - 1).getBottom() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, from - step * from / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, 0, 0));
        // A second of main-looper time lets the scroll settle and the request for the next page
        // begin.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The banner's page on screen. */
    private static ImageView currentPage(ViewPager pager) {
        // Idled first so that layout and scrolling have settled before the pages' positions are
        // compared.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page on screen");
    }

    private static View openMoreMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_main_more);
        // The More item opens a popup window; its content view holds the menu's entries.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the browser the given screen started. */
    private static WebViewActivity browse(MainActivity from) {
        // Takes the next started intent, so each call consumes one started activity.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** What the WebView does with the page it was given: fetches it through the proxy and shows it. */
    private static String load(WebView webView) throws IOException {
        // Fetches the URL over plain java.net, then fires the page-finished callbacks.
        String page = new String(fetch(shadowOf(webView).getLastLoadedUrl()), StandardCharsets.UTF_8);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        return page;
    }

    private static String text(File file) {
        try {
            // IOException is rethrown unchecked so that text can be called inside waitUntil
            // conditions.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        // The stream is closed by try-with-resources after its bytes are read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void crash(String message) throws InterruptedException {
        // The uncaught exception goes to the default handler, which CrashHandler is expected to
        // have installed during activity setup.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // Each round interrupts CrashHandler's sleep, so its pause before exiting is cut short,
        // then waits up to 50 ms for the thread to end.
        while (thread.isAlive()) {
            wake("com.lorbetor.xiyangjing.helper.CrashHandler");
            thread.join(50);
        }
    }

    /** Ends BackgroundCheckTask's minute of waiting, once it waits, as if the minute had passed. */
    private static void endBackgroundCheckWait() {
        String task = "com.lorbetor.xiyangjing.util.BackgroundCheckTask";
        // Waits for the task to start first, so the wake cannot come before it is asleep and be
        // lost.
        waitUntil(() -> running(task));
        // Wakes again on every try, since the task may sleep more than once before it ends.
        waitUntil(() -> {
            wake(task);
            return !running(task);
        });
    }

    /** Runs the main looper until the condition holds; the app's waits between tries are cut short. */
    private static void waitUntil(BooleanSupplier condition) {
        // A 30-second cap; once it passes, the next try fails with timed out.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Cuts short every HttpSender pause between tries, so retries happen at once.
            wake("com.lorbetor.xiyangjing.network.HttpSender");
            try {
                // 20 ms between tries gives the background threads time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Interrupts the threads sleeping in a method of the given class, as if their time had passed. */
    private static void wake(String className) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            // A thread counts only if its top frame is sleep and the frame below belongs to the
            // class, so a sleep reached through another class's method is not woken.
            if (stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getClassName().equals(className)) {
                // The interrupt makes the sleep throw InterruptedException, as if its time had
                // passed.
                thread.getKey().interrupt();
            }
        }
    }

    private static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Any frame matches, not only the top one, so a thread still counts while it is
                // inside a call from that class.
                if (frame.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
