/*
 * Device facts for layout and rendering: init copies the screen's pixel size from the display
 * metrics into static fields, which stay 0 until it runs.
 */
package com.galreria.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and hardware facts of the device.
 */
public class DeviceInfo {
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static void setLayerTypeCompat(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    /**
     * View.buildLayer throws when the view is not attached to a window, so an unattached view is
     * skipped and gets its layer when it is next drawn.
     */
    public static void buildLayerCompat(View view) {
        if (view.isAttachedToWindow()) {
            view.buildLayer();
        }
    }
}
