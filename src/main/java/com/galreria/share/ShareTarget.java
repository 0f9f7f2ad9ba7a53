package com.galreria.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {

    /** real application share item */
    public static final int TYPE_ITEM = 1;
    /** more share item */
    public static final int TYPE_MORE = 2;
    public Drawable icon;
    public String label;
    public String packageName;
    public String className;
    /**
     * Type of the target - item / more
     */
    public int type = TYPE_ITEM;

    /**
     * The More entry has no package or class name, so callers check this before launching
     * anything.
     */
    public boolean isMore() {
        return type == TYPE_MORE;
    }
}
