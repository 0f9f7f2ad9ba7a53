package com.galreria.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps of icons by path; evicted when an icon file is rewritten, recycled on release.
 */
public class IconCache {
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public IconCache(Context context) {
    }

    public void evict(String path) {
        Bitmap bitmap = bitmaps.remove(path);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void release() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
