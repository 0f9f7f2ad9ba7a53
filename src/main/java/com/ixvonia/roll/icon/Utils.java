/*
 * Holds the shared adshow flag, which MyApplication sets true on process start and false on
 * process stop.
 */
package com.ixvonia.roll.icon;

public class Utils {

    public static boolean adshow;
}
