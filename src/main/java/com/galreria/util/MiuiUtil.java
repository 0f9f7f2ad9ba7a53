/*
 * Window and status-bar helpers: a manufacturer test, a layout flag for popups, a transparent
 * status bar drawn under the app's content, and status-bar height taken from the shared
 * StatusBarHelper.
 */
package com.galreria.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galreria.framework.StatusBarHelper;

/**
 * Status bar and notch handling that differs on MIUI (Xiaomi) devices.
 */
public class MiuiUtil {

    public static boolean isMiui() {
        // Compares the build's manufacturer to a fixed name, ignoring case; any other manufacturer
        // gives false.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Lets a popup window reach under the status bar. */
    public static void applyMiuiLayoutParams(WindowManager.LayoutParams params) {
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarHelper.getInstance().getStatusBarHeight();
    }

    public static boolean isImmersiveSupported(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The window must draw the system bar backgrounds before a status bar colour takes effect, so
     * the flag is set first; the layout flags then let content lay out under the transparent bar.
     */
    public static void setTransparentStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static boolean hasNotch() {
        return false;
    }
}
