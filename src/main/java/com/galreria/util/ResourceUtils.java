/*
 * Static access to the app's dimensions, strings, colours, drawables, integers and colour lists,
 * through the context given to init. Every reader goes through res(), so init must be called
 * before any of them, or the static context is still null. Two builders make StateListDrawables of
 * plain colours for pressed or checked feedback.
 */
package com.galreria.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Reads the app's resources through the application context.
 */
public class ResourceUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    private static Resources res() {
        return context.getResources();
    }

    /** A dimension in whole pixels. */
    public static int getDimen(int id) {
        // getDimensionPixelSize rounds the dimension to whole pixels and keeps any non-zero size
        // at least one pixel.
        return res().getDimensionPixelSize(id);
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static int getColor(int id) {
        // Passing a null theme resolves the colour without theme attributes.
        return res().getColor(id, null);
    }

    public static Drawable getDrawable(int id) {
        return res().getDrawable(id, null);
    }

    public static int getInt(int id) {
        return res().getInteger(id);
    }

    public static ColorStateList getColorStateList(int id) {
        return res().getColorStateList(id, null);
    }

    /** The normal colour, and the pressed one while pressed. */
    public static Drawable createStateDrawable(int normalColorId, int pressedColorId) {
        // A StateListDrawable uses the first entry whose states all match the view's, so the
        // pressed entry goes first and the empty state set, which matches every view, goes last;
        // in the other order the normal colour would always win.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColor(pressedColorId)));
        drawable.addState(new int[0], new ColorDrawable(getColor(normalColorId)));
        return drawable;
    }

    /** The normal colour, and the other one while checked or pressed. */
    public static Drawable createStateColorDrawable(int normalColorId, int checkedColorId) {
        StateListDrawable drawable = new StateListDrawable();
        // One ColorDrawable serves both the checked and the pressed entries, so a view that is
        // checked or pressed shows the same colour.
        ColorDrawable checked = new ColorDrawable(getColor(checkedColorId));
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{android.R.attr.state_pressed}, checked);
        // Last, as the catch-all for a view that is neither checked nor pressed.
        drawable.addState(new int[0], new ColorDrawable(getColor(normalColorId)));
        return drawable;
    }
}
