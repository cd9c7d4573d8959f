/*
 * Checks the app's first-run path, its default preferences and ShellExecutor. launch() builds
 * NavigateActivity and idles the main looper for a second so that its delayed starts have run; the
 * guide test then reads the guide started for a result, swipes it closed with StartApp.swipeLeft,
 * hands a result back to the launcher and expects MainActivity, and a second launch goes straight
 * to MainActivity.
 */
package com.lorbetor.xiyangjing;

import android.app.Activity;
import android.content.Intent;

import com.lorbetor.xiyangjing.activity.MainActivity;
import com.lorbetor.xiyangjing.activity.NavigateActivity;
import com.lorbetor.xiyangjing.activity.UserGuideActivity;
import com.lorbetor.xiyangjing.helper.PreferenceHelper;
import com.lorbetor.xiyangjing.helper.ShellExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static NavigateActivity launch() {
        NavigateActivity launcher = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return launcher;
    }

    @Test
    public void firstLaunchShowsTheGuideUntilSwipedPastItsLastPageAndALaterLaunchSkipsIt() {
        NavigateActivity launcher = launch();
        ShadowActivity.IntentForResult guideIntent = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(UserGuideActivity.class.getName(), guideIntent.intent.getComponent().getClassName());
        // Drops the other intent the launcher started with the guide, so that the intent read
        // after the result is the one the result triggers.
        shadowOf(launcher).getNextStartedActivity();

        Activity guide = Robolectric.buildActivity(UserGuideActivity.class, guideIntent.intent).setup().get();
        // Two left swipes leave the guide open; the third, past its last page, finishes it.
        StartApp.swipeLeft(guide);
        StartApp.swipeLeft(guide);
        assertFalse("the guide stays open before its last page", guide.isFinishing());
        StartApp.swipeLeft(guide);
        assertTrue(guide.isFinishing());

        // Even a RESULT_CANCELED result makes the launcher open MainActivity.
        shadowOf(launcher).receiveResult(guideIntent.intent, Activity.RESULT_CANCELED, null);
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        NavigateActivity later = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void defaultSettingsAreWrittenOnceAndKeepTheUsersChoice() {
        // setting_albumsync defaults to true; after the user turns it off, running onCreate again
        // keeps false, while setting_open_quickbar still reads true.
        assertTrue(PreferenceHelper.getPreferences().getBoolean("setting_albumsync", false));
        PreferenceHelper.putBoolean("setting_albumsync", false);
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(PreferenceHelper.getPreferences().getBoolean("setting_albumsync", true));
        assertTrue(PreferenceHelper.getPreferences().getBoolean("setting_open_quickbar", false));
    }

    @Test
    public void shellExecutorTellsSuccessFromFailure() {
        // execute returns true for a command that succeeds and false for a failed cd and for exit
        // status 3.
        assertTrue(ShellExecutor.execute("cd /"));
        assertFalse(ShellExecutor.execute("cd /no/such/folder"));
        assertFalse(ShellExecutor.execute("exit 3"));
    }
}
