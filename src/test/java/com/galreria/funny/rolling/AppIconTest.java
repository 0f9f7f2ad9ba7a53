/*
 * Tests the app-icon page of the launched app. Three launcher apps are registered with the shadow
 * package manager, the page is opened from its home tile, and rows are checked or unchecked
 * through list item clicks. Results are read in two ways: selected() reads the selection stored by
 * IconDatabase, and wallpaperApps() reads the list FunnyHelper builds for the wallpaper. The tests
 * show that this list follows the selection's order, drops uninstalled apps and is capped by the
 * icon number. Stored changes land asynchronously, so tests poll with await, which keeps the main
 * looper running.
 */
package com.galreria.funny.rolling;

import static com.galreria.funny.rolling.AppHarness.await;
import static com.galreria.funny.rolling.AppHarness.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galreria.funny.database.AppShortcut;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.funny.database.IconDatabase;
import com.ixvonia.roll.icon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppIconTest {
    /**
     * The same intent is used to register and to remove resolve infos, so both calls must match.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private final AppHarness app = new AppHarness();
    private AppHarness.CountingRollingActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The app must be launched first because install reads the activity's package manager.
        activity = app.launch();
        install("org.example.mail", "Mail");
        install("org.example.maps", "Maps");
        install("org.example.music", "Music");
    }

    @After
    public void tearDown() {
        app.close();
    }

    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        // The non-localized label is the text the page shows for each row, which lets row() and
        // toggle() find rows by label.
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(LAUNCHER, info);
    }

    private AppIconWindow openPage() {
        app.top().findViewById(R.id.rolling_app_icon).performClick();
        idle();
        AppIconWindow page = (AppIconWindow) app.top();
        list = AppHarness.find(page, ListView.class);
        // Polls until the adapter holds at least four rows, one more than the three apps installed
        // here.
        await(() -> list.getAdapter().getCount() >= 4);
        return page;
    }

    private View row(String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the check box reflects
            // the current state.
            View row = adapter.getView(i, null, list);
            if (AppHarness.findText(row, label) != null) return row;
        }
        return null;
    }

    private void toggle(String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (AppHarness.findText(adapter.getView(i, null, list), label) != null) {
                // Clicks every row whose text matches, since the loop does not stop at the first
                // match.
                list.performItemClick(null, i, i);
            }
        }
    }

    private List<String> wallpaperApps() {
        ArrayList<AppShortcut> apps = new ArrayList<>();
        FunnyHelper.collectAppList(activity, apps);
        List<String> names = new ArrayList<>();
        for (AppShortcut app : apps) names.add(app.packageName);
        return names;
    }

    private List<String> selected() {
        // A new database object is opened for each read and closed afterwards, so repeated polling
        // does not keep one open.
        IconDatabase database = new IconDatabase();
        List<String> names = new ArrayList<>();
        for (AppShortcut app : database.loadSelectedApps(activity)) names.add(app.packageName);
        database.close();
        return names;
    }

    @Test
    public void thePageListsTheLauncherAppsWithTheirLabelsUnchecked() {
        openPage();
        for (String label : new String[]{"Mail", "Maps", "Music"}) {
            View row = row(label);
            assertNotNull(label, row);
            assertFalse(((CheckBox) row.findViewById(R.id.app_icon_item_check)).isChecked());
        }
    }

    @Test
    public void checkedAppsAreTheWallpapersAppsAndUncheckingRemovesOne() {
        openPage();
        toggle("Mail");
        toggle("Music");
        await(() -> selected().size() == 2);
        // The wallpaper list keeps the order of the checked apps and leaves out the unchecked one.
        assertEquals(List.of("org.example.mail", "org.example.music"), wallpaperApps());
        assertTrue(((CheckBox) row("Mail").findViewById(R.id.app_icon_item_check)).isChecked());

        toggle("Mail");
        await(() -> selected().size() == 1);
        assertEquals(List.of("org.example.music"), wallpaperApps());
    }

    @Test
    public void closingAfterAChangeBroadcastsAppIconChanged() {
        AppIconWindow page = openPage();
        toggle("Maps");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Closing the page after a change sends an app_icon_changed broadcast, delivered
        // asynchronously, so this waits for it.
        await(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "app_icon_changed".equals(intent.getAction())));
    }

    @Test
    public void anUninstalledSelectedAppIsUnselectedWhileTheOthersStay() {
        openPage();
        toggle("Mail");
        toggle("Maps");
        await(() -> selected().size() == 2);
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, "org.example.mail");
        // After the first wallpaperApps call, the stored selection no longer holds the removed app
        // either, and a second call gives the same result.
        assertEquals(List.of("org.example.maps"), wallpaperApps());
        assertEquals(List.of("org.example.maps"), selected());
        assertEquals(List.of("org.example.maps"), wallpaperApps());
    }

    @Test
    public void theIconNumberCapsTheWallpapersApps() {
        // The cap applies even before anything is checked, with exactly two entries.
        FunnyHelper.setIconNum(activity, 2);
        assertEquals(2, wallpaperApps().size());
        openPage();
        toggle("Mail");
        toggle("Maps");
        toggle("Music");
        await(() -> selected().size() == 3);
        // Three apps are stored, but only the first two in checked order reach the wallpaper.
        assertEquals(List.of("org.example.mail", "org.example.maps"), wallpaperApps());
    }
}
