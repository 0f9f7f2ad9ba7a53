/*
 * Writes each usage event, with its values, to the Android log at info level under one tag.
 */
package com.galreria.stats;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Records usage events in the log.
 */
public class StatsManager {
    private static final String TAG = "StatsManager";

    public static void init(Context context) {
    }

    public static void onEvent(String event, HashMap<String, String> values) {
        // The map is printed through its toString.
        Log.i(TAG, event + " " + values);
    }
}
