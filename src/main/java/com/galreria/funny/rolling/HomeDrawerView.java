/*
 * Builds the home page: a navigation drawer, a set of home buttons and a native ad slot, all
 * inflated from one layout in the constructor. initLayout wires every view, starts an interstitial
 * request through AdRequestHandler_Fb and starts a native ad load. Each home button, when tapped,
 * first calls showInterstitial and then sends a MessageCenter message, so other pages do the
 * actual navigation. The native ad arrives asynchronously and replaces whatever the frame view
 * already held. Drawer menu items are closed and routed in handleNavItem.
 */
package com.galreria.funny.rolling;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galreria.device.SystemInfo;
import com.galreria.framework.BasePage;
import com.galreria.framework.MessageCenter;
import com.galreria.framework.PageController;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.util.AppUtil;
import com.ixvonia.roll.icon.R;
import com.ixvonia.roll.icon.SplashScreen;

public class HomeDrawerView extends BasePage implements View.OnClickListener {


    /**
     * Assigned in initLayout, so handleNavItem can only close the drawer once the constructor has
     * finished.
     */
    private DrawerLayout drawerLayout;


    Context context;

    /**
     * this.context must be set before initLayout runs, because initLayout passes that field to
     * AdRequestHandler_Fb; swapping the two lines would hand it null.
     */
    public HomeDrawerView(Context context, PageController controller) {
        super(context, controller, true);
        this.context = context;
        setEnableSwipeGesture(false);
        initLayout();
    }

    /**
     * Created and asked for an interstitial in initLayout; onClick relies on it being non-null for
     * the five page buttons.
     */
    AdRequestHandler_Fb adhandler_fb;

    /**
     * Holds the most recently loaded ad so it can be destroyed when a newer one replaces it.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * Starts true and gates, inside the load callback, whether the populated ad view is attached
     * to the frame.
     */
    boolean adloaded = true;

    /**
     * Loads through SplashScreen.activity for both the loader and the resource lookup, so that
     * static field must be set before this runs.
     */
    public void showNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(
                SplashScreen.activity, SplashScreen.activity.getResources().getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroying the previous ad before overwriting the reference releases it;
                // otherwise a second load would leave the first one unreachable but still alive.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;

                FrameLayout frameLayout =
                        findViewById(R.id.frame);
                // A new ad view is inflated on every load, so each ad gets fresh asset views.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) SplashScreen.activity.getLayoutInflater()
                        .inflate(R.layout.dialog11, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);

                if (frameLayout != null) {
                    // Clearing the frame first keeps exactly one ad view in it, so repeated loads
                    // do not stack views.
                    frameLayout.removeAllViews();
                }
                if (adloaded && frameLayout != null) {
                    frameLayout.addView(adView);
                }

            }
        });


        // A failed load only logs, so the frame keeps any ad it already showed.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("ddddd", "dddddddd");
            }
        })
                .build()
                .loadAd(new AdRequest.Builder().build());

    }

    /**
     * Registers each asset view on adView first, then fills it from the ad. Optional assets that
     * come back null are set to GONE, so their space collapses instead of showing an empty slot.
     * setNativeAd comes last so the ad is bound to views that are already registered and filled.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));



        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // With no call to action the button is hidden; otherwise it is made visible again, which
        // matters because adView may be shown in either state.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Must follow the setXxxView calls, because the SDK binds the ad to the views registered
        // at this point.
        adView.setNativeAd(nativeAd);


        nativeAd.getVideoController();
    }


    /**
     * Order matters: the views are inflated and attached before any findViewById lookups, and
     * showNativeAd runs last so its callback can find the frame in this page.
     */
    private void initLayout() {
        View parent = inflate(getContext(), R.layout.home_drawer_layout, null);
        getBaseLayer().addView(parent, getContentLPForBaseLayer());

        adhandler_fb = new AdRequestHandler_Fb(context, SplashScreen.activity);
        adhandler_fb.requestInterstitial(context);


        drawerLayout = parent.findViewById(R.id.home_drawer_layout);
        Menu menu = ((NavigationView) parent.findViewById(R.id.home_nav_view)).getMenu();
        // Every drawer menu item gets its own listener, and each one routes through handleNavItem.
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setOnMenuItemClickListener(new DrawerMenuClickListener());

        parent.findViewById(R.id.rolling_app_icon).setOnClickListener(this);
        parent.findViewById(R.id.rolling_photo_icon).setOnClickListener(this);
        parent.findViewById(R.id.rolling_start).setOnClickListener(this);
        parent.findViewById(R.id.rolling_settings).setOnClickListener(this);
        parent.findViewById(R.id.rolling_wallpaper).setOnClickListener(this);
        parent.findViewById(R.id.moreapps).setOnClickListener(this);
        parent.findViewById(R.id.privacy).setOnClickListener(this);

        setupBannerAd();

        showNativeAd();
    }


    /**
     * Returning false leaves the click unconsumed, so the menu's normal item handling still runs
     * after handleNavItem.
     */
    class DrawerMenuClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            handleNavItem(item);
            return false;
        }
    }

    /**
     * handle menu item click
     */
    public void handleNavItem(MenuItem item) {
        // Close the navigation drawer
        drawerLayout.closeDrawer(GravityCompat.START);

        // Ids other than the three below only close the drawer.
        int id = item.getItemId();
        if (id == R.id.nav_rate) {
            AppUtil.openMarketPage(getContext());
        } else if (id == R.id.nav_share) {
            MessageCenter.getInstance().send(ViewTypesB.MSG_SHARE_APP);
        } else if (id == R.id.nav_privacy) {
            MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_PRIVACY_POLICY);
        }
    }

    @Override
    public void onClick(View view) {

        // For the five page buttons the interstitial is shown before the message is sent, so the
        // ad appears on top of the page switch.
        switch (view.getId()) {

            case R.id.rolling_app_icon:
                adhandler_fb.showInterstitial();
                MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_APP_ICONS);
                break;
            case R.id.rolling_photo_icon:
                adhandler_fb.showInterstitial();
                MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_PHOTO_ICONS);
                break;
            case R.id.rolling_settings:
                adhandler_fb.showInterstitial();
                MessageCenter.getInstance().send(ViewTypesB.MSG_SHOW_SETTINGS);
                break;
            case R.id.rolling_wallpaper:
                adhandler_fb.showInterstitial();
                MessageCenter.getInstance().send(ViewTypesB.MSG_SET_LIVE_WALLPAPER);
                break;
            case R.id.rolling_start:

                adhandler_fb.showInterstitial();
                MessageCenter.getInstance().send(ViewTypesB.MSG_START_SHOW_SCREEN);

                break;
            case R.id.moreapps:

                try {


                    Uri marketUri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                    // NEW_TASK is needed because SplashScreen.appContext may not be an Activity
                    // context.
                    // Any exception from the start, such as a missing handler, ends in the toast.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SplashScreen.appContext.startActivity(marketIntent);
                } catch (Exception e) {
                    Toast.makeText(SplashScreen.appContext, "Please Install Google Play Store!", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.privacy:

                // The intent is built with SplashScreen.appContext but started with this page's
                // context; NEW_TASK allows the start when that context is not an Activity.
                Intent intent = new Intent(SplashScreen.appContext, PrivacyPloicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

        }
    }

    private void setupBannerAd() {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        if (!SystemInfo.isGooglePlayChannel()) return;

    }

    public void refreshBannerAd() {
        setupBannerAd();
    }
}
