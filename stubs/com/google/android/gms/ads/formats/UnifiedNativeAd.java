/* Stand-in for the Google Mobile Ads SDK (19.x names): no network; loads answer at once on the main looper. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A blank native ad: it has no headline, call to action, icon or advertiser. */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public String getHeadline() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Object getVideoController() {
        return null;
    }

    public void destroy() {
    }
}
