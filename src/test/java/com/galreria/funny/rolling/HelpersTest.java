/*
 * Tests the app's helper flows in the launched app: the share dialog and share grid, shared
 * images, the more-apps list, the app recommendation page and the repository behind it, and
 * connectivity events. Most flows are started by sending a message id through MessageCenter and
 * idling the looper. Results are read from shadow state: the latest dialog, the last window added
 * to the window manager, or the next started activity. Share targets are fake activities
 * registered with ACTION_SEND intent filters, so the type each declares decides which lists
 * include it.
 */
package com.galreria.funny.rolling;

import static com.galreria.funny.rolling.AppHarness.await;
import static com.galreria.funny.rolling.AppHarness.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.galreria.apprec.AppRecItem;
import com.galreria.apprec.AppRecRepository;
import com.galreria.apprec.AppRecTask;
import com.galreria.apprec.AppRecType;
import com.galreria.framework.EventBus;
import com.galreria.framework.EventListener;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.adapter.MessageIds;
import com.galreria.framework.adapter.MsgDef;
import com.galreria.framework.adapter.NotificationIds;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.network.receiver.NetworkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final AppHarness app = new AppHarness();
    private AppHarness.CountingRollingActivity activity;

    @Before
    public void setUp() {
        activity = app.launch();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Registers a fake activity whose ACTION_SEND filter with the default category accepts one
     * MIME type and whose label is the text shown in the share lists.
     */
    private void installShareTarget(String packageName, String label, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static ListView list(Dialog dialog) {
        return AppHarness.find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /**
     * The share grid is added straight to the window manager rather than shown as a Dialog, so it
     * is found as the last view the shadow window manager holds.
     */
    private View lastWindow() {
        ShadowWindowManagerImpl manager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = manager.getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void sharingTheAppListsTheTextTargetsAndStartsTheChosenOne() throws Exception {
        installShareTarget("org.example.chat", "Chat", "text/plain");
        installShareTarget("org.example.gallery", "Gallery", "image/*");
        // Resetting makes getLatestDialog return only a dialog shown by this test.
        ShadowDialog.reset();
        MessageCenter.getInstance().send(ViewTypesB.MSG_SHARE_APP);
        idle();
        ListView list = list(ShadowDialog.getLatestDialog());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("org.example.chat", intent.getComponent().getPackageName());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the app's name and a store link to this package.
        assertTrue(text.contains("Rolling Icons"));
        assertTrue(text.contains("market://details?id=com.ixvonia.roll.icon"));
    }

    @Test
    public void manyTargetsShowTheGridWhoseMoreEntryOpensTheFullList() throws Exception {
        installShareTarget("org.example.chat", "Chat", "image/png");
        installShareTarget("org.example.mail", "Mail", "image/png");
        installShareTarget("org.example.notes", "Notes", "text/plain");
        ShadowDialog.reset();
        android.os.Message msg = android.os.Message.obtain();
        msg.what = MessageIds.MSG_SHOW_SHARE_DIALOG;
        msg.obj = new Intent(Intent.ACTION_SEND).setType("image/png");
        MessageCenter.getInstance().send(msg);
        idle();
        View grid = lastWindow();
        assertNotNull(AppHarness.findText(grid, "Chat"));
        assertNotNull(AppHarness.findText(grid, "Mail"));
        // The grid lists only the targets for the intent's image/png type, so the text/plain
        // target is absent.
        assertNull(AppHarness.findText(grid, "Notes"));
        View more = AppHarness.findText(grid, "More");
        ((View) more.getParent()).performClick();
        idle();
        // The full list opened from More holds the two image/png targets.
        assertEquals(2, list(ShadowDialog.getLatestDialog()).getAdapter().getCount());
    }

    /** Shows the share grid for image/png with these image paths. */
    private View showImageShare(String... paths) {
        // The message object is the share intent; the "image" string-list extra carries the file
        // paths to share.
        android.os.Message msg = android.os.Message.obtain();
        msg.what = MessageIds.MSG_SHOW_SHARE_DIALOG;
        msg.obj = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putStringArrayListExtra("image", new ArrayList<>(Arrays.asList(paths)));
        MessageCenter.getInstance().send(msg);
        idle();
        return lastWindow();
    }

    @Test
    public void sharedImagesGoAsContentUrisTheTargetMayRead() throws Exception {
        installShareTarget("org.example.chat", "Chat", "image/png");
        installShareTarget("org.example.mail", "Mail", "image/png");
        // Writes real 20 by 20 images and returns their paths, so each share points at existing
        // files.
        String photo = TestPhotos.writeImage("shared.jpg", Color.RED, 20, 20);
        String other = TestPhotos.writeImage("other.jpg", Color.RED, 20, 20);

        ((View) AppHarness.findText(showImageShare(photo), "Chat").getParent()).performClick();
        Intent one = shadowOf(activity).getNextStartedActivity();
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // One image goes as a single content URI whose path keeps the file name, with read
        // permission granted to the target.
        assertTrue(uri.getPath().endsWith("/shared.jpg"));
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        ((View) AppHarness.findText(showImageShare(photo, other), "Mail").getParent()).performClick();
        Intent two = shadowOf(activity).getNextStartedActivity();
        // Two images switch the action to ACTION_SEND_MULTIPLE, and each URI in the list is a
        // content URI.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        for (Uri each : two.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", each.getScheme());
        }
        assertTrue((two.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * A 240 by 320 dp screen is small enough that the grid of four targets plus More may not fit
     * without scrolling.
     */
    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void onAShortScreenEveryRowOfTheShareGridCanBeScrolledTo() throws Exception {
        for (String name : new String[]{"chat", "mail", "notes", "photos"}) {
            installShareTarget("org.example." + name, name, "image/png");
        }
        // No image paths are needed to get the grid; only its layout is checked.
        View window = showImageShare();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Measures and lays out the window at the full screen size, as the window manager would.
        window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, screen.widthPixels, screen.heightPixels);
        View more = (View) AppHarness.findText(window, "More").getParent();
        View grid = (View) more.getParent();
        // More is the grid's last entry, and its bottom lies within the grid's height, so every
        // row can be scrolled to.
        assertTrue(more.getBottom() <= grid.getHeight());
    }

    @Test
    public void moreAppsListsTheBuiltinAppsAndATapOpensTheMarket() {
        ShadowDialog.reset();
        MessageCenter.getInstance().send(MsgDef.MSG_SHOW_MORE_APPS);
        idle();
        ListView list = list(ShadowDialog.getLatestDialog());
        // The list holds the four built-in apps.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The chooser is recorded on the application rather than the activity; it wraps the store
        // intent for the tapped entry.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.example.funny.scorpion", market.getDataString());
    }

    @Test
    public void appRecShowsTheHotItemsOnce() {
        MessageCenter.getInstance().send(MsgDef.MSG_SHOW_APP_REC);
        idle();
        AppRecTask page = (AppRecTask) app.top();
        // A second request while the page is open must not push another page: the same page stays
        // on top.
        MessageCenter.getInstance().send(MsgDef.MSG_SHOW_APP_REC);
        idle();
        assertSame(page, app.top());
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_BACK));
        idle();
        // Back pops the recommendation page and returns to the home page.
        assertTrue(app.top() instanceof HomeDrawerView);
    }

    @Test
    public void getItemsFiltersTheBuiltinAppsByType() {
        AppRecRepository repository = AppRecRepository.getInstance();
        // The three types holding built-in apps each return all four; the other types checked
        // below return none.
        assertEquals(4, repository.getItems(AppRecType.All).size());
        assertEquals(4, repository.getItems(AppRecType.Funny).size());
        assertEquals(4, repository.getItems(AppRecType.AppsHot).size());
        for (AppRecType type : new AppRecType[]{AppRecType.Apps, AppRecType.Wallpaper,
                AppRecType.AppsBanner, AppRecType.AppsIcon}) {
            assertTrue(type.name(), repository.getItems(type).isEmpty());
        }
        for (AppRecItem item : repository.getItems(AppRecType.Funny)) {
            assertEquals(AppRecItem.AppType_Funny, item.appType);
        }
    }

    @Test
    public void aConnectivityChangeReachesTheEventBusAsANetworkState() {
        final List<Object> states = new ArrayList<>();
        // Keeps the event payload, which is expected to be a NetworkState.
        EventListener listener = event -> states.add(event.data);
        EventBus.getInstance().subscribe(listener, NotificationIds.NETWORK_STATE_CHANGED);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivery from the broadcast to the bus is asynchronous, so this polls until an event
        // arrives.
        await(() -> !states.isEmpty());
        // Unsubscribed before the asserts, so the singleton bus holds no listener from this test
        // when later tests run.
        EventBus.getInstance().unregister(listener, NotificationIds.NETWORK_STATE_CHANGED);
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The state must match the shadow connectivity manager's active network in both type and
        // connected flag.
        NetworkState state = (NetworkState) states.get(0);
        assertEquals(info.getType(), state.networkType);
        assertEquals(info.isConnected(), state.connected);
    }
}
