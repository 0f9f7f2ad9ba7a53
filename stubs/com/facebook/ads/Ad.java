/* Stand-in for the Facebook Audience Network SDK interstitial: no network; a load answers at once on the main looper. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
