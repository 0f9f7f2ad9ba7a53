package com.galreria.funny.rolling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Loads one Audience Network interstitial and shows it when asked, if it has loaded; a new one is
 * loaded after each dismissal.
 */
public class AdRequestHandler_Fb implements InterstitialAdListener {
    private static final String TAG = "AdRequestHandler_Fb";
    private static final String PLACEMENT_ID = "interstitial-placement";

    private final Context context;
    private InterstitialAd interstitialAd;

    /**
     * The activity may already be finished (the splash), so no UI is built on it.
     */
    public AdRequestHandler_Fb(Context context, Activity activity) {
        this.context = context;
    }

    public void requestInterstitial(Context context) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, PLACEMENT_ID);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "interstitial loaded");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.w(TAG, "interstitial failed: " + adError.getErrorMessage());
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d(TAG, "interstitial displayed");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        requestInterstitial(context);
    }
}
