/*
 * Startup hook that takes the Application; init has an empty body and performs no work.
 */
package com.galreria.network;

import android.app.Application;

public class NetworkInitializer {

    public static void init(Application app) {
    }
}
