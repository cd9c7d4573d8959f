/*
 * Drives the app under Robolectric from the main screen to each share screen and checks what
 * reaches the share targets and the local AppServer: intents started for installed packages,
 * entries in the static SENT lists, files in the server's store, and links saved in the app's
 * database rows. setUp gives every test a new server and a new upload.store folder and empties the
 * SENT lists, and tearDown stops the server, so counts such as e.SENT.size() or the files under
 * gif start from zero. Small helpers set up the device state a test needs: installed packages,
 * Wi-Fi, and a recorded video with its decoder metadata. RunningApp's static helpers do the
 * launching, clicking, field lookups and polling.
 */
package com.lorbetor.xiyangjing;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.b.a.a.a.a.f;
import com.lorbetor.xiyangjing.activity.GIFGeneratorActivity;
import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.SNSShareActivity;
import com.lorbetor.xiyangjing.activity.SNSShareGifActivity;
import com.lorbetor.xiyangjing.activity.SNSShareVideoActivity;
import com.lorbetor.xiyangjing.activity.VideoPlayerActivity;
import com.lorbetor.xiyangjing.bean.FileRecordBean;
import com.lorbetor.xiyangjing.database.ExtendedDBHandler;
import com.lorbetor.xiyangjing.helper.FileUtils;
import com.lorbetor.xiyangjing.wrapper.FileWrapper;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.api.h;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import static com.lorbetor.xiyangjing.RunningApp.click;
import static com.lorbetor.xiyangjing.RunningApp.field;
import static com.lorbetor.xiyangjing.RunningApp.launch;
import static com.lorbetor.xiyangjing.RunningApp.openStarted;
import static com.lorbetor.xiyangjing.RunningApp.screenshot;
import static com.lorbetor.xiyangjing.RunningApp.thumbnail;
import static com.lorbetor.xiyangjing.RunningApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing from the app's start: screenshots selected on the main screen, a GIF from the GIF maker
 * (uploaded to the server once) and recordings (uploaded through the video SDK, registered with the
 * server). The share targets are the SDK stand-ins, "installed" through the package manager. The
 * app's database lives on between the tests of this class, so each test names its own files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShareTest {

    /**
     * Every stored share link starts with this prefix and ends in v/<id>.html; the tests strip
     * both parts to get the id the server stored files under.
     */
    private static final String ROOT = "http://www.appserver.example/dsfh/";

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = AppServer.start();
        // A fresh empty folder per test; the failed-upload test later points this property at a
        // plain file and then restores the saved value.
        System.setProperty("upload.store", Files.createTempDirectory("upload-store").toString());
        app = RuntimeEnvironment.getApplication();
        // These lists are static and outlive a test, so they are emptied here; assertions like
        // e.SENT.isEmpty(), get(0) and lastWeChat() assume that only this test's sends are in
        // them.
        e.SENT.clear();
        m.SENT.clear();
        com.tencent.connect.c.d.SENT.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers a package with the shadow package manager so the app's installed-app checks find
     * it; the label goes in nonLocalizedLabel, and the recordings test expects it back as
     * app_cnname.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The phone joins a Wi-Fi network (it starts on mobile data). */
    private void joinWifi() {
        // Adds a connected Wi-Fi entry to the shadow ConnectivityManager; tests that skip this
        // stay on mobile data and get the confirmation dialog before sharing.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /**
     * A recording as the recorder's saving step leaves it: the video in the video folder and its
     * recordfilelist row. The device's decoder shows a frame of it.
     */
    private static String recording(String name) throws IOException {
        String path = "/sdcard/" + FileUtils.appDir + File.separator + FileUtils.videoDir + name + ".mp4";
        // The video folder may not exist yet on a fresh run, so its parents are created before
        // writing.
        new File(path).getParentFile().mkdirs();
        byte[] video = new byte[200 * 1024];
        // 200 KiB filled with one byte derived from the name's hash, giving content that the
        // upload test compares byte for byte with the server's stored copy.
        Arrays.fill(video, (byte) name.hashCode());
        Files.write(new File(path).toPath(), video);
        FileWrapper fileInfo = new FileWrapper();
        fileInfo.setFilePath(path);
        fileInfo.setPackageName("com.example.app");
        // The saved row is what the recordings tab lists; its package name is later resolved
        // against installed packages, which is why the recordings test installs com.example.app.
        ExtendedDBHandler.getInstance().saveRecordFile(fileInfo);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3366CC);
        // The shadow retriever answers for this exact path: 320x240, 4000 ms long, and a frame at
        // 2,000,000 µs (2 s into the 4 s clip); the Weibo check reads this frame's colour back
        // from the shared image data.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, frame);
        return path;
    }

    /** Selects the screenshots in the screenshots tab: a long press, then taps. */
    private static void select(MainActivity main, String... paths) {
        for (int i = 0; i < paths.length; i++) {
            // Tab index 1 holds the screenshots; the view is matched by its tag equal to the path,
            // and assertTrue fails the test if the long press or tap isn't handled.
            View thumbnail = thumbnail(main, 1, paths[i]::equals);
            assertTrue(i == 0 ? thumbnail.performLongClick() : thumbnail.performClick());
        }
    }

    /** The activity the app started from its own context (the share helpers start them there). */
    private Intent startedByApp() {
        // getNextStartedActivity also removes the intent, so each call returns the next activity
        // started after the previous read.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dialog on screen, once it is the one with this title. */
    private static Dialog showing(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        // Polls until the latest dialog is showing with this title; findViewById returns null
        // while a dialog without that title view is the latest, hence the null check.
        waitFor(() -> {
            TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_title);
            return ShadowDialog.getLatestDialog().isShowing() && shown != null && text.equals(shown.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static boolean uploadProgressShown() {
        // Looks at every dialog shown so far rather than only the latest, because the failure
        // dialog can already be the latest while a progress dialog still shows.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    private static com.tencent.mm.sdk.openapi.d lastWeChat() {
        // Throws IndexOutOfBoundsException when nothing was sent, so callers wait for a send
        // before using it.
        return (com.tencent.mm.sdk.openapi.d) e.SENT.get(e.SENT.size() - 1);
    }

    @Test
    public void twoSelectedScreenshotsAreSharedToEachTarget() throws IOException {
        String red = screenshot("1000001", 960, 0xFFFF0000);
        String green = screenshot("1000002", 960, 0xFF00FF00);
        // Joining Wi-Fi first lets each button share directly, without the mobile-data dialog
        // checked in the next test.
        joinWifi();
        MainActivity main = launch().get();
        select(main, red, green);
        shadowOf(main).clickMenuItem(R.id.menu_main_share);
        SNSShareActivity share = openStarted(SNSShareActivity.class).get();
        // A screenshot share hides the QZone row, and the grid has one cell per selected
        // screenshot.
        assertEquals(View.GONE, share.findViewById(R.id.sns_share_to_qzone_layout).getVisibility());
        assertEquals(2, ((GridView) share.findViewById(R.id.sns_share_gridview)).getCount());

        click(share, R.id.sns_share_to_wx_session);
        // Before any install, the WeChat button only shows the missing-app toast.
        assertEquals(share.getString(R.string.share_to_wx_noapp), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm", "WeChat");
        install("com.sina.weibo", "Weibo");

        click(share, R.id.sns_share_to_wx_session);
        Intent chat = startedByApp();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        assertEquals(Arrays.asList(Uri.parse("file://" + red), Uri.parse("file://" + green)),
                chat.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        click(share, R.id.sns_share_to_wx_timeline);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", startedByApp().getComponent().getClassName());
        // a Weibo without the screen for several images is told apart, as a missing Weibo
        shadowOf(app).checkActivities(true);
        click(share, R.id.sns_share_to_weibo);
        assertEquals(share.getString(R.string.share_to_weibo_noapp), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        click(share, R.id.sns_share_to_weibo);
        Intent weibo = startedByApp();
        assertEquals("com.sina.weibo.EditActivity", weibo.getComponent().getClassName());
        assertEquals(2, weibo.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        click(share, R.id.sns_share_to_more);
        // The More button starts the chooser from the share activity itself, so it is read from
        // that activity's shadow rather than the application's.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent files = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        assertEquals("image/*", files.getType());
        assertEquals(Arrays.asList(Uri.parse("file://" + red), Uri.parse("file://" + green)),
                files.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void onMobileDataTheShareAsksFirstCancelClosesTheScreenAndContinueShares() throws IOException {
        String red = screenshot("2000001", 960, 0xFFFF0000);
        // No joinWifi here, so the device stays on mobile data and the first share opens the
        // confirmation dialog.
        install("com.tencent.mm", "WeChat");
        MainActivity main = launch().get();
        select(main, red);
        shadowOf(main).clickMenuItem(R.id.menu_main_share);
        // The share intent is kept so that a second share screen can be built from it after the
        // first one finishes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SNSShareActivity share = Robolectric.buildActivity(SNSShareActivity.class, intent).setup().get();
        click(share, R.id.sns_share_to_wx_session);
        Dialog notWifi = ShadowDialog.getLatestDialog();
        assertTrue(notWifi.isShowing());
        // Cancel closes the dialog and finishes the share screen, and nothing reaches the SENT
        // list.
        click(notWifi, R.id.dialog_common_cancel_btn);
        assertFalse(notWifi.isShowing());
        assertTrue(share.isFinishing());
        assertTrue(e.SENT.isEmpty());

        // A new screen built from the same intent asks again; confirming sends one entry whose
        // image path is the selected screenshot.
        share = Robolectric.buildActivity(SNSShareActivity.class, intent).setup().get();
        click(share, R.id.sns_share_to_wx_session);
        notWifi = ShadowDialog.getLatestDialog();
        click(notWifi, R.id.dialog_common_confirm_btn);
        assertFalse(notWifi.isShowing());
        assertEquals(1, e.SENT.size());
        assertEquals(red, ((WXImageObject) lastWeChat().b.mediaObject).imagePath);
        // The c value differs by button: it is 0 after the session button and 1 after the timeline
        // button below.
        assertEquals(0, lastWeChat().c);
        click(share, R.id.sns_share_to_wx_timeline);
        // The latest dialog is still the one confirmed above, so the second button on the same
        // screen shared without asking again.
        assertEquals("asks once", notWifi, ShadowDialog.getLatestDialog());
        assertEquals(2, e.SENT.size());
        assertEquals(1, lastWeChat().c);
    }

    @Test
    public void aGifIsUploadedOnceWithItsCoverThenItsStoredLinkIsShared() throws IOException {
        String red = screenshot("3000001", 960, 0xFFFF0000);
        String green = screenshot("3000002", 960, 0xFF00FF00);
        install("com.tencent.mm", "WeChat");
        MainActivity main = launch().get();
        select(main, red, green);
        shadowOf(main).clickMenuItem(R.id.menu_main_gif);
        // The GIF maker builds its GIF from the two selected screenshots, and its share menu item
        // opens SNSShareGifActivity.
        GIFGeneratorActivity maker = openStarted(GIFGeneratorActivity.class).get();
        shadowOf(maker).clickMenuItem(R.id.menu_other_share);
        ActivityController<SNSShareGifActivity> controller = openStarted(SNSShareGifActivity.class);
        SNSShareGifActivity share = controller.get();
        // The filePath extra names the GIF file, and it is also the key the giffilelist lookups
        // below use.
        String gif = share.getIntent().getStringExtra("filePath");

        click(share, R.id.sns_share_to_wx_session);
        // On mobile data the confirmation dialog comes first; the upload then runs in the
        // background, so the test waits until something has been sent.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_common_confirm_btn);
        waitFor(() -> !e.SENT.isEmpty());
        // Two files in the store's gif folder: the GIF and its cover.
        assertEquals(2, new File(server.store, "gif").listFiles().length);
        String link = field("giffilelist", gif, "serverfilename");
        assertTrue(link, link.startsWith(ROOT + "v/"));
        // The shared web page URL is the saved link with ?from=wx_py appended.
        assertEquals(link + "?from=wx_py", ((WXWebpageObject) lastWeChat().b.mediaObject).webpageUrl);
        assertNotNull(lastWeChat().b.thumbData);
        // Removes everything up to /v/ and the .html suffix, e.g. ROOT + "v/abc.html" gives "abc",
        // the name the server stored the GIF and its cover under.
        String id = link.replaceAll(".*/v/|\\.html", "");
        // The uploaded GIF is byte for byte the local file.
        assertArrayEquals(Files.readAllBytes(new File(gif).toPath()), Files.readAllBytes(new File(server.store, "gif/" + id + ".gif").toPath()));
        // the maker's cover is the middle frame, the first of two
        assertArrayEquals(Files.readAllBytes(new File(red).toPath()), Files.readAllBytes(new File(server.store, "gif/" + id + "-cover").toPath()));
        // The first share screen is torn down before a second one is built from the same intent.
        controller.pause().stop().destroy();

        // later, with no network: the stored link is shared
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        share = Robolectric.buildActivity(SNSShareGifActivity.class, share.getIntent()).setup().get();
        click(share, R.id.sns_share_to_more);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        // The shared text ends with the saved link plus ?from=more on its own line.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link + "?from=more"));
        // The store still holds only the two files from the first upload, so the second share did
        // not upload again.
        assertEquals(2, new File(server.store, "gif").listFiles().length);
    }

    /** Opens the share screen of the recording the way the player does, from the recordings tab. */
    private static SNSShareVideoActivity shareRecording(MainActivity main, String path) {
        // Tab index 2 lists recordings; the thumbnail whose tag is the FileRecordBean for this
        // path is tapped to start the player.
        thumbnail(main, 2, tag -> tag instanceof FileRecordBean && path.equals(((FileRecordBean) tag).getFileName()))
                .performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is only checked, not built; the share screen gets the same index extra the
        // player got, or -1 if it is missing.
        return Robolectric.buildActivity(SNSShareVideoActivity.class, new Intent(main, SNSShareVideoActivity.class)
                .putExtra("index", player.getIntExtra("index", -1))).setup().get();
    }

    private static void type(EditText edit, String text) {
        edit.requestFocus();
        // Inserting at the cursor through the Editable runs the field's input filters, which is
        // what cuts the text in the recordings test.
        edit.getText().insert(edit.getSelectionStart(), text);
    }

    @Test
    public void recordingsAreUploadedRegisteredAndTheirLinkShared() throws IOException {
        // The package the recordings were saved with must be installed, so that the upload can
        // send its label, Example, as app_cnname.
        install("com.example.app", "Example");
        String titled = recording("4000001");
        String untitled = recording("4000002");
        install("com.tencent.mm", "WeChat");
        install("com.tencent.mobileqq", "QQ");
        install("com.sina.weibo", "Weibo");
        MainActivity main = launch().get();
        SNSShareVideoActivity share = shareRecording(main, titled);

        click(share, R.id.sns_share_to_wx_timeline);
        // On mobile data the timeline button first opens the title dialog; after confirming it,
        // the network dialog comes next.
        Dialog title = ShadowDialog.getLatestDialog();
        EditText edit = title.findViewById(R.id.dialog_upload2iqiyi_edittext);
        type(edit, "My first recording, 25 ch");
        // The 25-character input is cut to its first 20 characters, "My first recording, " with
        // its trailing space.
        assertEquals("My first recording, ", edit.getText().toString());
        click(title, R.id.dialog_upload2iqiyi_confirm_btn);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_common_confirm_btn);
        waitFor(() -> !e.SENT.isEmpty());
        Properties registered = server.received("videos").get(0);
        // The registered title is the typed text without its trailing space.
        assertEquals("My first recording,", registered.getProperty("title"));
        assertEquals("com.example.app", registered.getProperty("app_pkg"));
        assertEquals("Example", registered.getProperty("app_cnname"));
        assertArrayEquals(Files.readAllBytes(new File(titled).toPath()),
                Files.readAllBytes(f.storedFile(registered.getProperty("qiyi_fid")).toPath()));
        String link = field("recordfilelist", titled, "serverfilename");
        // The saved link is ROOT + "v/" + the registered id + ".html", e.g. id 7 gives ROOT +
        // "v/7.html".
        assertEquals(ROOT + "v/" + registered.getProperty("id") + ".html", link);
        // Each target gets the same link with its own from value: wx_pyq here, qzone and wb below,
        // and more for the chooser text.
        assertEquals(link + "?from=wx_pyq", ((WXWebpageObject) lastWeChat().b.mediaObject).webpageUrl);
        assertEquals(1, lastWeChat().c);
        assertNotNull(lastWeChat().b.thumbData);
        // No dialog is clicked for QZone or Weibo because the network question was already
        // answered on this screen.
        click(share, R.id.sns_share_to_qzone);
        waitFor(() -> !com.tencent.connect.c.d.SENT.isEmpty());
        assertEquals(link + "?from=qzone", ((Bundle) com.tencent.connect.c.d.SENT.get(0)).getString("targetUrl"));
        click(share, R.id.sns_share_to_weibo);
        h weibo = ((g) m.SENT.get(0)).b;
        assertEquals(link + "?from=wb", weibo.c.a);
        // The Weibo image data decodes to the colour of the frame that recording() gave the
        // decoder.
        assertEquals(0xFF3366CC, BitmapFactory.decodeByteArray(weibo.b.imageData, 0, weibo.b.imageData.length).getPixel(10, 10));

        SNSShareVideoActivity next = shareRecording(main, untitled);
        // Wi-Fi is joined this time, so More opens only the title dialog; it is confirmed empty,
        // and the test waits for the chooser to start.
        joinWifi();
        click(next, R.id.sns_share_to_more);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_upload2iqiyi_confirm_btn);
        waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        Properties second = server.received("videos").get(1);
        // With no typed title, the registered title joins the app name, the recorded app's label
        // and the row's createdate with dashes.
        assertEquals(next.getString(R.string.app_name) + "-Example-" + field("recordfilelist", untitled, "createdate"), second.getProperty("title"));
        Intent text = shadowOf(next).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + field("recordfilelist", untitled, "serverfilename") + "?from=more"));
    }

    @Test
    public void aFailedUploadShowsTheFailureAndRetryUploadsAgain() throws IOException {
        String path = recording("5000001");
        joinWifi();
        MainActivity main = launch().get();
        SNSShareVideoActivity share = shareRecording(main, path);
        String store = System.getProperty("upload.store");
        // With upload.store pointing at a plain file the upload fails; the test's own folder is
        // kept so it can be restored.
        File notAFolder = File.createTempFile("upload-store", "");
        System.setProperty("upload.store", notAFolder.getPath());

        click(share, R.id.sns_share_to_more);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_upload2iqiyi_confirm_btn);
        // The failure dialog takes the place of the progress dialog, and no video was registered
        // with the server.
        Dialog failed = showing(R.string.dialog_failed_title);
        assertFalse(uploadProgressShown());
        assertTrue(server.received("videos").isEmpty());

        // The store is restored before Retry is confirmed, so the second attempt succeeds.
        System.setProperty("upload.store", store);
        click(failed, R.id.dialog_common_confirm_btn);
        assertFalse(failed.isShowing());
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertFalse(uploadProgressShown());
        // Exactly one registration, the one made by the retry.
        assertEquals(1, server.received("videos").size());
        Intent text = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(field("recordfilelist", path, "serverfilename") + "?from=more"));
    }
}
