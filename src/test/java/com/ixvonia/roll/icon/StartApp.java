/*
 * Walks through the app as a phone would, starting from the launcher intent and following each
 * started intent that names a component, for at most five screens. Each activity gets 6 seconds of
 * looper time, which covers the splash delay. Its decor view is saved as a PNG, and its class, top
 * page and finishing state are printed. Intents with no component are printed by action and
 * skipped, since Class.forName needs a class name.
 */
package com.ixvonia.roll.icon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.galreria.framework.ActivityEx;
import com.galreria.framework.BasePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone does: the launcher activity, the splash's 5 s, then each activity it
 * starts. Saves a PNG of each screen under target/screens and prints what is on top.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: a device starts the manifest's providers with the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Resolves the launcher activity for this app's package, so the walk starts wherever the
        // manifest points.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        Intent intent = launch.setClassName(BuildConfig.APPLICATION_ID, name);
        // The walk stops after screen 5, or as soon as an activity starts no intent that names a
        // component.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Only ActivityEx activities have a page stack to report.
            BasePage page = activity instanceof ActivityEx ? ((ActivityEx) activity).getPageStack().top() : null;
            System.out.println("screen " + screen + ": " + type.getName()
                    + (page != null ? ", page " + page.getClass().getName() : "")
                    + (activity.isFinishing() ? " (finishing)" : ""));
            save(activity.getWindow().getDecorView(), "screen" + screen + ".png");
            intent = shadowOf(activity).getNextStartedActivity();
            // Implicit intents have no component to load, so they are printed and passed over
            // until an explicit one or null turns up.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  started " + intent.getAction());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /**
     * Width and height are at least 1 because createBitmap rejects a zero size, as an unlaid view
     * would have; PNG ignores the quality of 100.
     */
    private static void save(View view, String fileName) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", fileName);
        // Creates target/screens on first use so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
