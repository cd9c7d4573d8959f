/*
 * Launches the app, walks the guide if the launcher starts one, then keeps opening whatever
 * activity the previous screen started and captures each one. start() swipes the guide page by
 * page until it finishes or nine pages have been shown, and passes its result code back to the
 * launcher before follow() reads the launcher's next intent. follow() builds each started
 * activity, waits about five seconds, captures it and each action-bar tab after the first, then
 * moves on to the intent that screen started, and stops when a screen starts none. show() numbers
 * its files through the shots counter, so file names keep the order in which screens were seen.
 */
package com.lorbetor.xiyangjing;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbetor.xiyangjing.activity.NavigateActivity;

import example.appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this host: launches NavigateActivity with the real MyApplication (HostApp does
 * the installer's part) as a phone's first launch would, follows every screen the app opens (and
 * each tab of a screen with tabs), saves a PNG of each under target/start/ and prints the texts on
 * it. The stand-in of the app's server runs first, as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    /**
     * Shared by every show call; the %02d prefix keeps file names in order up to 99 captures.
     */
    private int shots = 0;

    @Test
    public void start() throws IOException {
        AppServer.start();
        ActivityController<NavigateActivity> launcher = Robolectric.buildActivity(NavigateActivity.class).setup();
        show(launcher.get(), "launcher");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult guideIntent = shadowOf(launcher.get()).getNextStartedActivityForResult();
        if (guideIntent != null) {
            // Drops the other intent started with the guide, so that follow() begins with what the
            // guide's result triggers.
            shadowOf(launcher.get()).getNextStartedActivity();
            Activity guide = Robolectric.buildActivity(classOf(guideIntent.intent), guideIntent.intent).setup().get();
            // Stops after page 9 even if the guide never finishes.
            for (int page = 1; !guide.isFinishing() && page < 10; page++) {
                show(guide, "guide-page" + page);
                swipeLeft(guide);
            }
            shadowOf(launcher.get()).receiveResult(guideIntent.intent, shadowOf(guide).getResultCode(), null);
        }
        follow(launcher.get());
    }

    /** Opens, shows and follows each screen the given one starts. */
    private void follow(Activity from) throws IOException {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null) {
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // A new screen's first loads (lists, the server's answers, their images) take a few seconds.
            settle(5);
            show(screen, screen.getClass().getSimpleName());
            ActionBar bar = screen.getActionBar();
            // Tab 0 is already in the screen's own capture, so tabs start at 1; a screen without
            // an action bar skips this loop.
            for (int tab = 1; bar != null && tab < bar.getTabCount(); tab++) {
                bar.setSelectedNavigationItem(tab);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                show(screen, screen.getClass().getSimpleName() + "-" + bar.getTabAt(tab).getText());
            }
            // Only the latest screen's next intent is followed; earlier screens are not read
            // again.
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Throws IllegalStateException if the intent names a class that isn't on the class
            // path.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A right-to-left drag across most of the screen, as a finger would make it. */
    static void swipeLeft(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // On a 540-pixel-wide window the drag runs from x 486 to 54 at mid-height.
        float y = root.getHeight() / 2f;
        float from = root.getWidth() * 0.9f;
        float to = root.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten evenly spaced moves 10 ms apart, e.g. 442.8, 399.6 and so on down to 54,
            // followed by UP at 120 ms.
            float x = from + (to - from) * step / 10;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, to, y, 0));
        // Idling for a second lets work posted by the swipe run before the caller checks
        // isFinishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Saves the screen as target/start/NN-name.png and prints the texts it shows, once the work
     * it started in the background has had a moment more.
     */
    private void show(Activity activity, String name) throws IOException {
        settle(1);
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // e.g. the third capture, of MainActivity, becomes target/start/03-MainActivity.png.
        File file = new File("target/start", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + file + ":" + texts);
    }

    /** Runs the main looper for about the given seconds of real time, so background work lands. */
    private static void settle(int seconds) {
        // Each round advances the looper's clock by 100 ms and sleeps 100 ms of real time, so
        // background threads get real time too: ten rounds per second.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or off-screen view is skipped along with all its children, so only text a user
        // could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views add nothing; each non-empty text is appended as [text].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
