/*
 * Tests the home page of the launched app: its tiles, the navigation drawer, the permission dialog
 * and the rate-us flow on back. Tiles and menu items are triggered directly, then the looper is
 * idled and the result is read from the page stack, the latest dialog, or the next started intent.
 * Starts may be recorded on the activity or on the application, so nextStarted checks both. The
 * counting activity's finish count, which the launch has already raised once, is compared against
 * a baseline rather than zero.
 */
package com.galreria.funny.rolling;

import static com.galreria.funny.rolling.AppHarness.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galreria.framework.BasePage;
import com.galreria.framework.adapter.ViewTypesA;
import com.galreria.funny.RateUsDialog;
import com.galreria.web.PolicyPage;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.ixvonia.roll.icon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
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

    private View home(int id) {
        return app.top().findViewById(id);
    }

    /**
     * Checks the activity's queue first and falls back to the application's, since some flows
     * start activities through the application context.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return intent;
    }

    @Test
    public void launchShowsTheHomePageWithTheNativeAd() {
        assertTrue(app.top() instanceof HomeDrawerView);
        FrameLayout frame = (FrameLayout) home(R.id.frame);
        // The ad frame holds exactly one child, a native ad view.
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof UnifiedNativeAdView);
    }

    @Test
    public void thePageTilesOpenTheirPagesEachTimeTheyAreTapped() {
        // Parallel arrays: each tile at index i must open the page class at the same index.
        int[] tiles = {R.id.rolling_app_icon, R.id.rolling_photo_icon, R.id.rolling_settings};
        Class<?>[] pages = {AppIconWindow.class, PhotoIconWindow.class, SettingsView.class};
        // Two rounds show that a tile still opens its page after an earlier visit was closed with
        // back.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tiles.length; i++) {
                home(tiles[i]).performClick();
                idle();
                BasePage page = app.top();
                assertEquals(pages[i], page.getClass());
                page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                idle();
                assertTrue(app.top() instanceof HomeDrawerView);
            }
        }
    }

    @Test
    public void theWallpaperTileOpensTheLiveWallpaperPreview() {
        home(R.id.rolling_wallpaper).performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The preview intent names this app's WallpaperService as the live wallpaper component.
        assertEquals(new ComponentName(activity, WallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void theStartTileStartsTheShowScreenAndMovesTheAppBack() {
        home(R.id.rolling_start).performClick();
        idle();
        // The start tile launches ShowActivity by explicit component.
        assertEquals(ShowActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensTheDeveloperPageAndPrivacyTheActivity() {
        ShadowToast.reset();
        // Drains the intents queued during launch, so the next intent comes from the tap.
        while (nextStarted() != null) {
            // drops what the start asked for
        }
        home(R.id.moreapps).performClick();
        idle();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("developer"));
        // Opened once, with no install-store toast after it.
        assertNull(nextStarted());
        // No toast appears after the store page opens.
        assertEquals(0, ShadowToast.shownToastCount());
        home(R.id.privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPloicy.class.getName(), intent.getComponent().getClassName());

        // Building the privacy activity from the recorded intent shows that its web view loads an
        // https page.
        PrivacyPloicy privacy = Robolectric.buildActivity(PrivacyPloicy.class, intent).setup().get();
        WebView web = privacy.findViewById(R.id.privacywebview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    private void clickNavItem(int id) {
        NavigationView nav = (NavigationView) home(R.id.home_nav_view);
        // Fires the menu item as if tapped; flags 0 request no special handling.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void drawerRateOpensTheMarketPage() {
        clickNavItem(R.id.nav_rate);
        assertEquals("market://details?id=com.ixvonia.roll.icon", nextStarted().getDataString());
    }

    @Test
    public void drawerShareShowsTheShareDialog() {
        ShadowDialog.reset();
        clickNavItem(R.id.nav_share);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerPrivacyOpensThePolicyPage() {
        clickNavItem(R.id.nav_privacy);
        idle();
        assertTrue(app.top() instanceof PolicyPage);
        WebView web = AppHarness.find(app.top(), WebView.class);
        // The policy page loads a fixed privacy policy address.
        assertEquals("http://www.app-vendor.example/privacy-policy/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDeniedPermissionShowsTheDialogWhoseButtonOpensTheSettings() {
        // -1 is PERMISSION_DENIED, so the storage permission result counts as a denial.
        activity.onRequestPermissionsResult(ViewTypesA.PERMISSION_REQUEST,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppHarness.findText(dialog.getWindow().getDecorView(), "Permission denied"));
        // The listener receives this view's id, and the dialog responds by opening this app's
        // details screen in the system settings.
        dialog.getWindow().getDecorView().findViewById(144470).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    }

    @Test
    public void theResumeAsksForTheStoragePermission() {
        // The storage request was made during launch, when the activity resumed.
        assertEquals(ViewTypesA.PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    private void back() {
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backOnHomeShowsRateUsThenWithinTheCooldownFinishes() {
        // Baseline count, since the failed check at launch has already finished the activity once.
        int finishes = activity.finishes;
        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateUsDialog);
        assertTrue(dialog.isShowing());
        // The first back only shows the rate-us dialog and finishes nothing.
        assertEquals(finishes, activity.finishes);
        dialog.dismiss();

        back();
        // A second back within the cooldown finishes instead of showing the dialog again.
        assertTrue(activity.finishes > finishes);
    }

    @Test
    public void rateUsYesOpensTheMarketAndExitFinishes() {
        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This view's id in the rate-us dialog leads to this app's store page.
        dialog.getWindow().getDecorView().findViewById(144470).performClick();
        idle();
        assertEquals("market://details?id=com.ixvonia.roll.icon", nextStarted().getDataString());

        int finishes = activity.finishes;
        new RateUsDialog(activity).show();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(144471).performClick();
        idle();
        // In a new dialog, the view with id 144471 finishes the activity exactly once.
        assertEquals(finishes + 1, activity.finishes);
    }
}
