package com.galreria.funny.rolling;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.adapter.ViewTypesB;
import com.ixvonia.roll.icon.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's activities as the app joins them. The start always stops at the security
 * check (MSG_EXIT); the tests go on behind it by sending MSG_LAUNCH as the launch step does.
 */
public class AppHarness {

    /** Counts finish calls: the failed security check finishes the activity once at start. */
    public static class CountingRollingActivity extends RollingActivity {
        public int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    public ActivityController<SplashScreen> splash;
    public ActivityController<CountingRollingActivity> rolling;

    /** The splash sets the statics the pages read; then the main activity starts behind the check. */
    public CountingRollingActivity launch() {
        splash = Robolectric.buildActivity(SplashScreen.class).setup();
        rolling = Robolectric.buildActivity(CountingRollingActivity.class).setup();
        MessageCenter.getInstance().send(ViewTypesB.MSG_LAUNCH);
        idle();
        return rolling.get();
    }

    public BasePage top() {
        return rolling.get().getPageStack().top();
    }

    public void close() {
        if (rolling != null) rolling.pause().stop().destroy();
        if (splash != null) splash.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the work posted to the app's background threads has come back. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
