/*
 * Drives the photo-icon page end to end under Robolectric with native graphics. Each test starts
 * from two photos in the media store, a blue beach in album Camera and a yellow dog in Pets, plus
 * a launched main activity. It opens the page through its button, then works the picker, list
 * cells and edit dialog by clicking views. Asynchronous work is waited on with await, against page
 * items, the stored wallpaper list or file bytes, and idle drains the main looper after clicks.
 * Further tests cover the storage permission request and the photo viewer activity.
 */
package com.galreria.funny.rolling;

import static com.galreria.funny.rolling.AppHarness.await;
import static com.galreria.funny.rolling.AppHarness.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galreria.framework.adapter.RequestCodes;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.database.WallpaperItem;
import com.galreria.funny.widget.PhotoIconEditLayout;
import com.galreria.photo.picker.PhotoPickerDialog;
import com.ixvonia.roll.icon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIconTest {
    /**
     * The harness launches the main activity and keeps its stack of pages; it must be closed in
     * tearDown.
     */
    private final AppHarness app = new AppHarness();
    private AppHarness.CountingRollingActivity activity;
    private String beach;
    private String dog;

    @Before
    public void setUp() {
        // Clearing and reinstalling the store first keeps photos from an earlier test out of the
        // picker, whose count of exactly 2 is asserted below.
        TestPhotos.installMediaStore();
        beach = TestPhotos.addPhoto("beach.jpg", Color.BLUE, 5, "Camera");
        dog = TestPhotos.addPhoto("dog.jpg", Color.YELLOW, 6, "Pets");
        activity = app.launch();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private void grant() {
        // Both storage permissions are granted; without them the add button only requests
        // permission and the picker never opens, as
        // thePickerAsksForThePermissionAndOpensOnceGranted shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private PhotoIconWindow openPage() {
        // The cast below holds because this click pushes the photo-icon window as the harness's
        // top page.
        app.top().findViewById(R.id.rolling_photo_icon).performClick();
        idle();
        return (PhotoIconWindow) app.top();
    }

    private PhotoPickerDialog picker() {
        PhotoPickerDialog picker = (PhotoPickerDialog) app.top();
        GridView grid = picker.findViewById(R.id.photo_picker_grid_view);
        // The grid fills asynchronously, so picking waits until the adapter has at least one
        // photo.
        await(() -> grid.getAdapter().getCount() > 0);
        return picker;
    }

    private static void pick(PhotoPickerDialog picker, int position) {
        GridView grid = picker.findViewById(R.id.photo_picker_grid_view);
        // A fresh cell view is built for the position and clicked; clicks toggle selection, as the
        // first test's counts show.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    private View cell(PhotoIconWindow page, int position, int id) {
        RecyclerView recycler = page.findViewById(R.id.rolling_photo_recycler_view);
        // The recycler has no real layout pass here, so measuring and laying it out at 600 by 1200
        // creates view holders; without this findViewHolderForAdapterPosition would find none. It
        // is redone on every call so rows added since get holders.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 1200);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The windows the app added, newest last: popups are windows of their own. */
    private List<View> windows() {
        // Popups such as the edit dialog and the album list are added as separate windows, so
        // tests take the last view here rather than app.top().
        ShadowWindowManagerImpl manager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private static byte[] read(String path) {
        // Checked IO errors are turned into assertion errors so read can be used inside await
        // lambdas.
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<WallpaperItem> stored() {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        // Tests rely on the order of this list matching the order in which photos were added.
        FunnyHelper.collectWallpapers(activity, list);
        return list;
    }

    /** Picks the photos at the grid positions through the page's add control; waits for their icons. */
    private void addPhotos(PhotoIconWindow page, View add, int... positions) {
        // The wait is relative to the starting count, so it works whether the page holds only the
        // add cell or icons too.
        int before = page.items.size();
        add.performClick();
        idle();
        PhotoPickerDialog picker = picker();
        for (int position : positions) pick(picker, position);
        picker.findViewById(R.id.photo_picker_send).performClick();
        idle();
        await(() -> page.items.size() >= before + positions.length);
        // The picker has closed and the page is the top page again.
        assertSame(page, app.top());
    }

    /** The pixel of the icon's middle row, the given quarters of its width from the left. */
    private static int middleRowPixel(String iconPath, int quarters) {
        Bitmap icon = BitmapFactory.decodeFile(iconPath);
        // For a 200-pixel-wide icon, quarters 1 gives x = 50 and quarters 2 gives x = 100, both at
        // half the height.
        return icon.getPixel(icon.getWidth() * quarters / 4, icon.getHeight() / 2);
    }

    @Test
    public void photosPickedTogetherBecomeStoredRoundIconsAfterTheAddCell() {
        grant();
        PhotoIconWindow page = openPage();
        // With nothing stored, the empty-state layout is visible and its add button opens the
        // picker.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rolling_photo_empty_add_layout).getVisibility());
        page.findViewById(R.id.rolling_photo_empty_add_bt).performClick();
        idle();
        PhotoPickerDialog picker = picker();
        TextView count = picker.findViewById(R.id.photo_picker_selected_num);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.photo_picker_send).getVisibility());
        pick(picker, 0);
        pick(picker, 1);
        // Picking 0 then 1 gives 2; tapping 1 again deselects it, giving 1; a third tap reselects
        // it, and the picker stays open because only the send button closes it.
        assertEquals("2", count.getText().toString());
        pick(picker, 1);
        assertEquals("1", count.getText().toString());
        pick(picker, 1);
        assertSame(picker, app.top());
        picker.findViewById(R.id.photo_picker_send).performClick();
        idle();
        // Three items: the add cell at position 0 plus one icon per picked photo.
        await(() -> page.items.size() == 3);
        assertSame(page, app.top());

        assertEquals(3, page.items.size());
        assertEquals(View.VISIBLE, cell(page, 0, R.id.photo_icon_item_add_layout).getVisibility());
        assertEquals(View.GONE, cell(page, 1, R.id.photo_icon_item_add_layout).getVisibility());
        await(() -> stored().size() == 2);
        List<WallpaperItem> icons = stored();
        assertEquals(beach, icons.get(0).sourcePath);
        assertEquals(dog, icons.get(1).sourcePath);
        Bitmap icon = BitmapFactory.decodeFile(icons.get(0).path);
        // A transparent corner pixel shows the icon is cut round.
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        int center = middleRowPixel(icons.get(0).path, 2);
        // JPEG loss is allowed for by thresholds; the dog is yellow, that is full red and green,
        // so its test is high red and low blue.
        assertTrue(Color.blue(center) > 240 && Color.red(center) < 16);
        int second = middleRowPixel(icons.get(1).path, 2);
        assertTrue(Color.red(second) > 240 && Color.blue(second) < 16);

        // The add cell also opens the picker; picking the beach again adds a fourth item, so a
        // source already stored is accepted again.
        addPhotos(page, cell(page, 0, R.id.photo_icon_item_add_bt), 0);
        assertEquals(4, page.items.size());
    }

    @Test
    public void storedIconsShowWhenThePageShowsAndEditingRewritesOne() throws Exception {
        // Rewrites the listed beach photo with a blue left half and a yellow right half, so that a
        // mirror can be seen.
        TestPhotos.writeImage("beach.jpg", Color.BLUE, Color.YELLOW, 200, 160);
        grant();
        PhotoIconWindow page = openPage();
        addPhotos(page, page.findViewById(R.id.rolling_photo_empty_add_bt), 0);
        // Back closes the page; the icon reaches the store asynchronously, hence the wait.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        await(() -> stored().size() == 1);

        // Reopening builds a new window that loads the stored icon: the add cell plus one.
        page = openPage();
        // An effectively final copy is needed for the lambda.
        PhotoIconWindow shown = page;
        await(() -> shown.items.size() == 2);
        String path = stored().get(0).path;
        // The old bytes are kept so the rewrite can be detected.
        byte[] before = Files.readAllBytes(Paths.get(path));
        cell(page, 1, R.id.photo_icon_item_edit).performClick();
        idle();
        List<View> windows = windows();
        // The edit dialog is the newest window.
        View dialog = windows.get(windows.size() - 1);
        // Drawn once as it shows, then mirrored: the blue left half goes right.
        ((PhotoIconEditLayout) dialog.findViewById(R.id.photo_icon_edit_layout)).getEditedBitmap();
        dialog.findViewById(R.id.photo_icon_edit_reverse).performClick();
        dialog.findViewById(R.id.photo_icon_edit_ok_bt).performClick();
        // Rewritten once the new file is whole.
        await(() -> !Arrays.equals(before, read(path)) && BitmapFactory.decodeFile(path) != null);
        int left = middleRowPixel(path, 1);
        // After mirroring, the left quarter is yellow: high red, low blue, with looser bounds
        // since the icon is encoded again.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
    }

    @Test
    public void deletingUnselectsAndClosingAfterAChangeBroadcasts() {
        grant();
        PhotoIconWindow page = openPage();
        addPhotos(page, page.findViewById(R.id.rolling_photo_empty_add_bt), 0);
        await(() -> stored().size() == 1);
        // Cell 1 is the only icon; deleting it removes its stored row and leaves only the add
        // cell.
        cell(page, 1, R.id.photo_icon_item_delete).performClick();
        await(() -> stored().isEmpty());
        assertEquals(1, page.items.size());

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        boolean broadcast = false;
        // Recorded broadcasts build up over the test; any one with this action passes.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            broadcast |= "photo_icon_changed".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void thePickerAsksForThePermissionAndOpensOnceGranted() {
        // No permission is granted in this test.
        PhotoIconWindow page = openPage();
        page.findViewById(R.id.rolling_photo_empty_add_bt).performClick();
        idle();
        assertSame(page, app.top());
        // The page stays on top and a permission request goes out with the STORAGE_PERMISSION
        // code.
        assertEquals(RequestCodes.STORAGE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant();
        // Robolectric does not deliver the result by itself, so the test grants first, then calls
        // the callback with both permissions granted.
        activity.onRequestPermissionsResult(RequestCodes.STORAGE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(app.top() instanceof PhotoPickerDialog);
    }

    @Test
    public void choosingAnAlbumShowsOnlyItsPhotos() {
        grant();
        PhotoIconWindow page = openPage();
        page.findViewById(R.id.rolling_photo_empty_add_bt).performClick();
        idle();
        PhotoPickerDialog picker = picker();
        GridView grid = picker.findViewById(R.id.photo_picker_grid_view);
        // Both photos show before any album is chosen.
        assertEquals(2, grid.getAdapter().getCount());
        int columns = 4;
        // With 4 columns each cell must be wider than a fifth of the screen, e.g. more than 96
        // pixels on a 480-pixel-wide screen.
        assertTrue(grid.getAdapter().getView(0, null, grid).getLayoutParams().width
                > activity.getResources().getDisplayMetrics().widthPixels / (columns + 1));
        picker.findViewById(R.id.photo_picker_select_album).performClick();
        idle();
        List<View> windows = windows();
        // The album list is a popup window naming each album with its photo count; Pets holds only
        // the dog.
        AppHarness.findText(windows.get(windows.size() - 1), "Pets (1)").performClick();
        idle();
        // The same grid's adapter now holds only that album's photo.
        assertEquals(1, grid.getAdapter().getCount());
        pick(picker, 0);
        picker.findViewById(R.id.photo_picker_send).performClick();
        idle();
        await(() -> stored().size() == 1);
        assertEquals(dog, stored().get(0).sourcePath);
    }

    @Test
    public void theViewerSetsThePhotoAsBackground() {
        // Robolectric records the started intent instead of starting it, so the viewer is built
        // from that intent.
        RollingUtils.launchPhotoShow(activity, beach);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PhotoShowActivity viewer = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
        viewer.findViewById(R.id.photo_show_wallpaper_bt).performClick();
        // The stored background is the photo's own path.
        assertEquals(beach, FunnyHelper.getBackgroundPath(activity));
        viewer.findViewById(R.id.photo_show_close_bt).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theViewerFinishesWhenLeftAndAtOnceWithoutItsFile() {
        Intent intent = new Intent(activity, PhotoShowActivity.class).putExtra("photo_path", beach);
        // The viewer is paused right after setup.
        PhotoShowActivity viewer = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().pause().get();
        assertFalse(viewer.isFinishing());
        // Advancing the main looper by 1.6 seconds lets the viewer finish after it has been
        // paused.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertTrue(viewer.isFinishing());

        intent.putExtra("photo_path", "/nowhere/missing.jpg");
        // A path with no file makes the viewer finish during create itself.
        assertTrue(Robolectric.buildActivity(PhotoShowActivity.class, intent).create().get().isFinishing());
    }
}
