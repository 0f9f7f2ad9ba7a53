/*
 * Holds the absolute paths of the app's internal files folder and cache folder, read once from a
 * context by init. getInstance returns the object built by the latest init call, and null before
 * any, so init must run before any caller reads a path.
 */
package com.galreria.util;

import android.content.Context;

/**
 * The app's storage folders.
 */
public class CacheConfig {
    private static CacheConfig instance;

    private final String baseDir;
    private final String cachePath;

    private CacheConfig(Context context) {
        baseDir = context.getFilesDir().getAbsolutePath();
        cachePath = context.getCacheDir().getAbsolutePath();
    }

    public static void init(Context context) {
        instance = new CacheConfig(context);
    }

    public static CacheConfig getInstance() {
        return instance;
    }

    /** The app's own folder, without a trailing slash. */
    public String getBaseDir() {
        return baseDir;
    }

    public String getCachePath() {
        return cachePath;
    }
}
