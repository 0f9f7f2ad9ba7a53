package com.galreria.util;

import android.content.Context;

/**
 * Keeps the application context of the helpers.
 */
public class ContextInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
