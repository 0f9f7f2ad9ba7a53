/*
 * Runs the app's start path under Robolectric. The splash starts RollingActivity after a delay
 * between 4 and 5 seconds and finishes. Under test, RollingActivity fails the security check,
 * shows a toast and finishes with no page on its stack. Leaving the splash early starts nothing.
 * An app-open ad loaded at start is shown when the app returns to the foreground, and another is
 * fetched after the ad is dismissed. Delays are passed by moving the main looper's clock.
 */
package com.ixvonia.roll.icon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.galreria.framework.SecurityChecker;
import com.galreria.funny.rolling.RollingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Moves the main looper's clock ahead and runs every task that falls due.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theStartEndsAtTheSecurityCheck() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Nothing starts at 4 seconds but RollingActivity starts by 5, which brackets the splash
        // delay.
        idleFor(4);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RollingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        RollingActivity rolling = Robolectric.buildActivity(RollingActivity.class, next).setup().get();
        // One more second lets the security check finish, show its toast and finish the activity.
        idleFor(1);
        assertFalse(SecurityChecker.getInstance().isPassed());
        assertEquals("Security check failed", ShadowToast.getTextOfLatestToast());
        assertTrue(rolling.isFinishing());
        assertNull(rolling.getPageStack().top());
    }

    @Test
    public void leavingTheSplashBeforeItsDelayStartsNothing() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        idleFor(2);
        // Back is pressed at 2 seconds and the activity is destroyed; idling 4 more seconds passes
        // the 5-second mark with no start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idleFor(4);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void anAppOpenAdIsShownOnForegroundAndFetchedAgainAfterDismissal() {
        // A device starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppOpenManager ads = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;
        ActivityController<SplashScreen> first = Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isAdAvailable());

        // The stop and restart return the app to the foreground. The log is cleared first, so only
        // the restart's "Will show ad." is counted.
        first.pause().stop();
        idleFor(2);
        ShadowLog.clear();
        first.start();
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream()
                .anyMatch(log -> log.msg.equals("Will show ad.")));
        // The dismissal dropped the shown ad; a new one has been fetched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isAdAvailable());
    }
}
