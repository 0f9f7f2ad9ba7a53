/*
 * Checks the settings view. Each test launches the main activity, opens settings through its
 * button, taps controls found by their visible text, and reads results back through FunnyHelper
 * and the broadcasts recorded on the application. Covered are the icon count and size level,
 * wallpaper touch, the rate link, and choosing, previewing, removing and rejecting a background.
 */
package com.galreria.funny.rolling;

import static com.galreria.funny.rolling.AppHarness.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.galreria.framework.BasePage;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.photo.picker.PhotoPickerDialog;
import com.ixvonia.roll.icon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final AppHarness app = new AppHarness();
    private AppHarness.CountingRollingActivity activity;
    private SettingsView settings;

    @Before
    public void setUp() {
        activity = app.launch();
        // After setUp settings is the top page; a test that reopens it must assign the field
        // again.
        app.top().findViewById(R.id.rolling_settings).performClick();
        idle();
        settings = (SettingsView) app.top();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private List<Intent> broadcasts() {
        // Robolectric records every broadcast sent during the test; tests that check for absence
        // clear this returned list first.
        return shadowOf(activity.getApplication()).getBroadcastIntents();
    }

    private boolean broadcast(String action) {
        for (Intent intent : broadcasts()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    /** Taps the text, that is the nearest view around it that takes clicks. */
    private void click(String text) {
        View view = AppHarness.findText(settings, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    @Test
    public void eachSettingChangedThroughItsViewIsStoredAndBroadcast() {
        // The count starts at 24; "+" raises it to 25 and the shown number follows.
        assertEquals(24, FunnyHelper.getIconNum(activity));
        click("+");
        assertEquals(25, FunnyHelper.getIconNum(activity));
        assertNotNull(AppHarness.findText(settings, "25"));
        assertTrue(broadcast("app_icon_changed"));

        assertEquals(2, FunnyHelper.getIconSizeLevel(activity));
        // The size level goes from 2 to 3.
        click("Large");
        assertEquals(3, FunnyHelper.getIconSizeLevel(activity));
        assertTrue(broadcast("icon_size_changed"));

        assertTrue(FunnyHelper.isWallpaperEnabled(activity));
        // Tapping turns wallpaper touch off from its default of on.
        click("Wallpaper touch");
        assertFalse(FunnyHelper.isWallpaperEnabled(activity));
        assertTrue(broadcast("touch_enable_changed"));

        click("Rate this app");
        // The rate row starts a market details intent for the app's package.
        assertEquals("market://details?id=com.ixvonia.roll.icon",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theIconNumberStaysWithinItsRange() {
        // Storing 0 directly does not update the open view, so settings is closed and reopened to
        // read it.
        FunnyHelper.setIconNum(activity, 0);
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        app.top().findViewById(R.id.rolling_settings).performClick();
        idle();
        settings = (SettingsView) app.top();
        // Clearing leaves only broadcasts caused by "-".
        broadcasts().clear();
        click("-");
        // At the lower bound of 0, "-" neither lowers the count nor broadcasts.
        assertEquals(0, FunnyHelper.getIconNum(activity));
        assertFalse(broadcast("app_icon_changed"));
    }

    @Test
    public void theBackgroundPickedThroughThePickerIsStored() {
        TestPhotos.installMediaStore();
        String photo = TestPhotos.addPhoto("beach.jpg", Color.BLUE, 5, "Camera");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, Choose opens the picker at once.
        click("Choose");
        BasePage picker = app.top();
        assertTrue(picker instanceof PhotoPickerDialog);
        GridView grid = picker.findViewById(R.id.photo_picker_grid_view);
        AppHarness.await(() -> grid.getAdapter().getCount() == 1);
        // A single tap stores the background, with no send step, and closes back to settings.
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        assertEquals(photo, FunnyHelper.getBackgroundPath(activity));
        assertTrue(broadcast("background_changed"));
        assertSame(settings, app.top());
    }

    @Test
    public void thePickerWaitsForTheStoragePermission() {
        // Without permission settings stays on top, and the request lists READ_EXTERNAL_STORAGE
        // first.
        click("Choose");
        assertSame(settings, app.top());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theEditPagesOkSavesAFileAndHandsItsPathBack() {
        // A 300 by 500 green image gives Preview a real file to open.
        String photo = TestPhotos.writeImage("bg.jpg", Color.GREEN, 300, 500);
        settings.applyBackgroundImage(photo);
        click("Preview");
        assertTrue(app.top() instanceof BgEditPage);
        app.top().findViewById(R.id.bg_edit_ok_bt).performClick();
        idle();
        String saved = FunnyHelper.getBackgroundPath(activity);
        // OK writes a new file named bg.jpg in a bg folder and stores that path in place of the
        // original.
        assertTrue(saved.endsWith("/bg/bg.jpg"));
        assertTrue(new File(saved).length() > 0);
        assertSame(settings, app.top());
    }

    @Test
    public void theEditPagesExitLeavesTheBackground() {
        String photo = TestPhotos.writeImage("bg.jpg", Color.GREEN, 300, 500);
        settings.applyBackgroundImage(photo);
        click("Preview");
        app.top().findViewById(R.id.bg_edit_exit_bt).performClick();
        idle();
        // Exit keeps the original path.
        assertEquals(photo, FunnyHelper.getBackgroundPath(activity));
        assertSame(settings, app.top());
    }

    @Test
    public void removeClearsTheBackground() {
        settings.applyBackgroundImage(TestPhotos.writeImage("bg.jpg", Color.GREEN, 300, 500));
        broadcasts().clear();
        click("Remove");
        // Remove clears the path to null.
        assertNull(FunnyHelper.getBackgroundPath(activity));
        assertTrue(broadcast("background_changed"));
    }

    @Test
    public void aPathWhoseFileDoesNotExistIsIgnored() {
        settings.applyBackgroundImage("/nowhere/missing.jpg");
        // A missing file stores nothing and sends no broadcast.
        assertNull(FunnyHelper.getBackgroundPath(activity));
        assertFalse(broadcast("background_changed"));
    }
}
