/*
 * A singleton that reads the status bar height, in pixels, from the platform's resources.
 */
package com.galreria.framework;

import android.content.res.Resources;

/**
 * Reads the height of the system status bar.
 */
public class StatusBarHelper {
    private static final StatusBarHelper instance = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return instance;
    }

    public int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Found by name in the system resources; if no such dimension exists, the id is 0 and the
        // method returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
