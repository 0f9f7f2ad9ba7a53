/* Stand-in for the Google Mobile Ads SDK (19.x names): no network; loads answer at once on the main looper. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
