/*
 * Drives the app's page flow and its replies to framework messages and bus events. The constructor
 * subscribes to four event types and registers message ids; `onMessage` and `dispatchMessage`
 * route these ids to page pushes, activity launches and outgoing messages, and `onEvent` routes
 * events to permission and refresh handling. The home page is built once, kept in `homeView` and
 * reused. Leaving the home page is gated by a rate-us cooldown whose last time is persisted
 * through `FunnyHelper`. A static field exposes the most recently built controller to package
 * code.
 */
package com.galreria.funny.rolling;

import android.os.Message;
import android.util.Log;

import com.galreria.framework.AppHost;
import com.galreria.framework.BaseController;
import com.galreria.framework.BasePage;
import com.galreria.framework.Event;
import com.galreria.framework.EventBus;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageEvent;
import com.galreria.framework.PermissionResult;
import com.galreria.framework.adapter.ViewTypesA;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.framework.adapter.ViewTypesC;
import com.galreria.funny.RateUsDialog;
import com.galreria.funny.StartupChain;
import com.galreria.funny.database.FunnyHelper;
import com.galreria.web.PolicyInfo;
import com.galreria.util.ActivityController;
import com.galreria.util.AppUtil;
import com.galreria.util.ResourceUtils;
import com.galreria.util.ThreadHelper;
import com.ixvonia.roll.icon.R;

public class RollingController extends BaseController {

    /**
     * Holds the last controller constructed; `getInstance` returns null until a constructor has
     * finished, and each new construction replaces it.
     */
    private static RollingController instance = null;

    private HomeDrawerView homeView;

    private RateUsDialog rateUsDialog;

    private ActivityController activityController;

    public RollingController() {
        activityController = new ActivityController(activity);
        EventBus.getInstance().subscribe(this, ViewTypesC.viewTypeC4);
        EventBus.getInstance().subscribe(this, ViewTypesC.LEFT_DRAWER_STATE);
        EventBus.getInstance().subscribe(this, ViewTypesC.PERMISSION_RESULT);
        EventBus.getInstance().subscribe(this, ViewTypesC.ACTIVITY_RESULT);

        registerMessage(ViewTypesB.MSG_EXIT);
        registerMessage(ViewTypesB.MSG_RATE_APP);
        registerMessage(ViewTypesB.viewTypeB11);
        registerMessage(ViewTypesB.MSG_REFRESH);
        registerMessage(ViewTypesB.MSG_SHOW_PRIVACY_POLICY);

        registerMessage(ViewTypesB.MSG_START_SHOW_SCREEN);
        registerMessage(ViewTypesB.MSG_SET_LIVE_WALLPAPER);
        registerMessage(ViewTypesB.MSG_LAUNCH);
        registerMessage(ViewTypesB.MSG_SHOW_SETTINGS);

        registerMessage(ViewTypesB.MSG_SHOW_APP_ICONS);
        registerMessage(ViewTypesB.MSG_SHOW_PHOTO_ICONS);
        registerMessage(ViewTypesB.MSG_EDIT_BACKGROUND);
        // Assigned only after every subscription and registration is in place.
        instance = this;
    }

    static RollingController getInstance() {
        return instance;
    }

    public void showStartupDialog()
    {
        new StartupChain().start();
    }

    public void ensurePermission() {
        // Requests only when permission is missing; the outcome comes back as a
        // `PERMISSION_RESULT` event handled in `handleStatusEvent`.
        if (!AppHost.hasPermission()) {
            AppHost.requestPermission();
        }
    }

    private void onStateReset() {
    }

    public void refreshState() {
        onStateReset();
    }

    @Override
    public void onBackPressed(BasePage page) {
        // With the home drawer on top, back closes the whole top activity instead of letting the
        // base class handle the page.
        if (pageStack.top() instanceof HomeDrawerView) {
            host.getTopActivity().finish();
        }
        else
        {
            super.onBackPressed(page);
        }
    }

    @Override
    public boolean onPageChanging(BasePage page) {
        // Only leaving the home page checks the cooldown. Inside the window the activity finishes;
        // past it the rate-us dialog shows and the page stays.
        if (getCurrentPage() == pageStack.home()) {
            // `isCooldownElapsed` stores the current time whenever it returns true, so the dialog
            // shows at most once per 20-minute window. When the cooldown has not elapsed,
            // `finishActivity` runs and the call still falls through to the base class.
            if (!isCooldownElapsed()) {
                activityController.finishActivity();
            } else { (rateUsDialog = new RateUsDialog(activity)).show(); return false; }
        }
        return super.onPageChanging(page);
    }

    @Override
    public Object onMessage(Message msg) {
        // Only launch and exit are handled here, and both still pass to the base class afterwards;
        // every other registered id is routed in `dispatchMessage`.
        if (msg.what == ViewTypesB.MSG_LAUNCH) {
            showHomeView();
        } else if (msg.what == ViewTypesB.MSG_EXIT)
        {
            onStateReset();
            activityController.finishActivity();
        }

        return super.onMessage(msg);
    }

    public void showHomeView() {
        // Created on first use and reused afterwards, but reinstalled as the stack's home on every
        // call.
        if (homeView == null) {
            homeView = new HomeDrawerView(activity, this);
        }
        pageStack.setHome(homeView);
    }

    private void showSettingsView() {
        BasePage page = getCurrentPage();
        // Repeated messages push no second copy while a settings page is already current. The
        // app-icon, photo-icon and background-edit helpers below follow the same guard.
        if (!(page instanceof SettingsView)) {
            pageStack.push(new SettingsView(activity, this), true);
        }
    }

    private void startShowScreen()
    {
        // The application context is passed with the launch; this task then moves to the back so
        // the new screen is in front.
        RollingUtils.launchShowActivity(activity.getApplicationContext());
        activityController.moveToBack();
    }

    private void showAppIconWindow() {
        BasePage page = getCurrentPage();
        if (!(page instanceof AppIconWindow)) {
            pageStack.push(new AppIconWindow(activity, this), true);
        }
    }

    private void showPhotoIconWindow() {
        BasePage page = getCurrentPage();
        if (!(page instanceof PhotoIconWindow)) {
            pageStack.push(new PhotoIconWindow(activity, this), true);
        }
    }

    private void showWindow(CallbackHolder holder)
    {
        BasePage page = getCurrentPage();
        // The page receives the holder before it is pushed. The holder arrives as `msg.obj` and
        // must be a `CallbackHolder`, or the cast at the call site throws.
        if (!(page instanceof BgEditPage)) {
            BgEditPage editPage = new BgEditPage(activity, this);
            editPage.setupWindow(holder);
            pageStack.push(editPage, true);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // `viewTypeB11` is registered but matches an empty branch, so it is consumed with no
        // action.
        if (msg.what == ViewTypesB.MSG_RATE_APP) {
            AppUtil.openMarketPage(activity);
        } else if (msg.what == ViewTypesB.MSG_SHOW_SETTINGS) {
            showSettingsView();
        } else if (msg.what == ViewTypesB.MSG_START_SHOW_SCREEN) {
            startShowScreen();
        } else if (msg.what == ViewTypesB.viewTypeB11) {
        } else if (msg.what == ViewTypesB.MSG_SHOW_APP_ICONS) {
            showAppIconWindow();
        } else if (msg.what == ViewTypesB.MSG_SHOW_PHOTO_ICONS) {
            showPhotoIconWindow();
        } else if (msg.what == ViewTypesB.MSG_SET_LIVE_WALLPAPER) {
            AppUtil.openLiveWallpaperPicker(activity, WallpaperService.class, false);
        } else if (msg.what == ViewTypesB.MSG_REFRESH) {
            refresh();
        } else if (msg.what == ViewTypesB.MSG_SHOW_PRIVACY_POLICY) {
            showPrivacyPolicy();
        }  else if (msg.what == ViewTypesB.MSG_EDIT_BACKGROUND) {
            showWindow((CallbackHolder)msg.obj);
        }
    }

    private void showPrivacyPolicy() {
        // A `PolicyInfo` with the title and URL is handed to `MessageCenter` under
        // `MSG_SHOW_POLICY` rather than shown here.
        Message message = Message.obtain();
        message.what = ViewTypesB.MSG_SHOW_POLICY;
        PolicyInfo info = new PolicyInfo();
        info.title = ResourceUtils.getString(R.string.privacy_policy);
        info.url = "http://www.app-vendor.example/privacy-policy/";
        message.obj = info;
        MessageCenter.getInstance().send(message);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.type == ViewTypesC.viewTypeC4) {
            refreshIfNoPermission();
        } else if (event.type == ViewTypesC.LEFT_DRAWER_STATE) {
            // The event data must be a non-null `Boolean`; a null value throws on unboxing.
            boolean isLeftDrawerShown = (Boolean) event.data;
            handleFlag(isLeftDrawerShown);
        } else if (ViewTypesC.PERMISSION_RESULT == event.type) {
            handleStatusEvent((PermissionResult) event.data);
        } else if (event.type == ViewTypesC.ACTIVITY_RESULT) {
            handleDelayedRefresh((PageEvent) event.data);
        } else {
            Log.e("sss","sss");
        }
    }

    /**
     * Example: a stored value of 0 (never set) returns true and stores the current time. If 15
     * minutes have passed, the gap is 900000 ms, below 20*60*1000 = 1200000, so it returns false
     * and the stored time stays unchanged.
     */
    private boolean isCooldownElapsed() {
        long prevTime = FunnyHelper.getRateUsTime(activity);
        long time = System.currentTimeMillis();
        // Wall-clock time keeps its meaning across reboots; the clock can still be set back, so
        // Math.abs measures the gap in either direction.
        if (prevTime <= 0 || Math.abs(time - prevTime) >= 20 * 60 * 1000) {
            FunnyHelper.setRateUsTime(activity, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    private void refreshIfNoPermission() {
        if (!AppHost.hasPermission()) {
            refresh();
        }
    }

    private void handleFlag(boolean isLeftDrawerShown) {
    }

    private void notifyHomeView() {
        if (homeView != null)
            homeView.refreshBannerAd();
    }

    private void handleStatusEvent(PermissionResult result) {
        // Null results and results for any other request code are ignored.
        if (result != null && result.requestCode == ViewTypesA.PERMISSION_REQUEST) {
            if (RollingUtils.allGranted(result.grantResults)) {
                notifyHomeView();
            } else {
                RollingUtils.showPermissionDeniedDialog(activity);
            }
        }
    }

    private void handleDelayedRefresh(PageEvent pageEvent) {
        // A null `pageEvent` throws here. A refresh request runs `refresh` later through
        // `RefreshRunnable` with a delay argument of 100, not inline.
        if (pageEvent.pageType == ViewTypesA.REFRESH_REQUEST) {
            ThreadHelper.postTaskDelayed(2, new RefreshRunnable(this), 100);
        }
    }

    public void refresh() {
    }

    /**
     * Static nested class with an explicit controller reference, posted by `handleDelayedRefresh`.
     */
    static class RefreshRunnable implements Runnable {

        final RollingController controller;

        RefreshRunnable(RollingController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.refresh();
        }
    }

}
