package com.galreria.device;

import android.content.Context;

/**
 * Facts about how the app was installed.
 */
public class SystemInfo {
    private static String installer;

    public static void init(Context context) {
        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** True when the app came from the Play store. */
    public static boolean isGooglePlayChannel() {
        return "com.android.vending".equals(installer);
    }
}
