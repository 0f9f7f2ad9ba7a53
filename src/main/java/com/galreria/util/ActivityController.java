package com.galreria.util;

import android.app.Activity;

/**
 * Ends or hides the activity a controller works for.
 */
public class ActivityController {
    private final Activity activity;

    public ActivityController(Activity activity) {
        this.activity = activity;
    }

    public void finishActivity() {
        activity.finish();
    }

    public void moveToBack() {
        activity.moveTaskToBack(true);
    }
}
