/*
 * Holds one loaded app-open ad and shows it when the process comes to the foreground. The
 * constructor registers for activity callbacks, which track the activity used to host the ad, and
 * for process lifecycle events, whose ON_START calls showAdIfAvailable. That method shows the
 * cached ad if it is loaded, under four hours old and not already on screen; otherwise it starts
 * fetchAd. Dismissing a shown ad clears the cache and fetches again. isShowingAd is static, so all
 * instances share it.
 */
package com.ixvonia.roll.icon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private static final String AD_UNIT_ID ="ca-app-pub-0000000000000000/0000000000";
    private Activity currentActivity;

    /**
     * Set only once the ad is on screen and cleared when it is dismissed; a failed show leaves it
     * unchanged.
     */
    private static boolean isShowingAd = false;

    /**
     * Wall-clock milliseconds at which the current ad loaded, read by
     * wasLoadTimeLessThanNHoursAgo.
     */
    private long loadTime = 0;
    public long creationTime=0;


    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // When no ad is loaded yet, the ON_START show attempt falls through to fetchAd, so the
        // first foregrounding starts the first load.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        creationTime=new Date().getTime();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

        Log.d(LOG_TAG, "onresume");

    }
    //shows the app open ad if one is loaded, otherwise fetches one
    public void showAdIfAvailable() {
        // The else branch also runs while an ad is on screen; fetchAd then returns early as long
        // as the cached ad is under four hours old.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            // Clearing both the ad and the flag before fetchAd lets the fetch go
                            // ahead and the next foregrounding show the new ad.
                            AppOpenManager.isShowingAd = false;
                            Log.e("Ssssssssss", "aaaaaa");
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("errorrrr", adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AppOpenManager.isShowingAd = true;
                        }
                    };
            // currentActivity comes from the activity callbacks below and is the activity the ad
            // is shown over.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    //open app ads fetch
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        // A new callback is built for each fetch. Success stores the ad and its load time; failure
        // leaves the state untouched, so the next ON_START tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {

                        AppOpenManager.this.appOpenAd = ad;


                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {

                    }
                };
        AdRequest request = getAdRequest();
        // Loads in portrait orientation with the application as context, so loading does not
        // depend on any activity.
        AppOpenAd.load(
                myApplication,  AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    //checks whether the loaded ad is younger than the given number of hours
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 4 × 3,600,000 =
        // 14,400,000, so it still counts; at 4 hours or more it is treated as stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    //builds the ad request
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    //open app ads available
    public boolean isAdAvailable() {
        // Stale ads are not cleared here; fetchAd replaces them when the next load succeeds.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);

    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the reference so it follows the most recent visible
        // activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference when any activity is destroyed, not only when the current one is.
        currentActivity = null;
    }
}
