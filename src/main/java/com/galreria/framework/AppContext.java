package com.galreria.framework;

import android.content.Context;

/**
 * The application context, set once at start.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
