/* Stand-in for the Facebook Audience Network SDK interstitial: no network; a load answers at once on the main looper. */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
