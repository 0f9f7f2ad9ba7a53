/*
 * Startup hook taking a context; init has an empty body and performs no work.
 */
package com.galreria.startup;

import android.content.Context;

public class StartupInitializer {

    public static void init(Context context) {
    }
}
