/*
 * Answers questions about wifi, connectivity, roaming, airplane mode and signal level. Each getter
 * reads the volatile snapshot once into a local; a non-null snapshot supplies the answer, and
 * otherwise the getter asks the system services through the shared app context. Setting the
 * snapshot back to null returns every getter to live queries.
 */
package com.galreria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.galreria.framework.AppContext;

/**
 * The network state of the device. While a snapshot is set, the getters answer from it.
 */
public class NetworkUtils {

    /**
     * Fixed answers for every getter, one field each; a set snapshot is read as is, so fill every
     * field before passing it to setSnapshot.
     */
    public static class NetworkSnapshot {
        public boolean wifiEnabled;
        public boolean connected;
        public int networkType;
        public boolean roaming;
        public boolean airplaneMode;
        public int signalStrength;
    }

    /**
     * Volatile so a snapshot set on one thread is seen by getters on others; each getter copies it
     * once so a concurrent change cannot swap it mid-call.
     */
    private static volatile NetworkSnapshot snapshot;

    public static void setSnapshot(NetworkSnapshot state) {
        snapshot = state;
    }

    private static Context context() {
        return AppContext.getContext();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network, which makes isConnected
        // and isRoaming false and getNetworkType -1.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager wifi() {
        return (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.wifiEnabled;
        WifiManager wifi = wifi();
        return wifi != null && wifi.isWifiEnabled();
    }

    public static boolean isConnected() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.connected;
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** ConnectivityManager's type of the active network, or -1 without one. */
    public static int getNetworkType() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.networkType;
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    public static boolean isRoaming() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.roaming;
        NetworkInfo info = activeNetwork();
        return info != null && info.isRoaming();
    }

    public static boolean isAirplaneMode() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.airplaneMode;
        // Reads the global setting with 0 as the default, so a missing setting counts as airplane
        // mode off.
        return Settings.Global.getInt(context().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** The wifi signal level, 0 to 4. */
    public static int getSignalStrength() {
        NetworkSnapshot s = snapshot;
        if (s != null) return s.signalStrength;
        WifiManager wifi = wifi();
        if (wifi == null || wifi.getConnectionInfo() == null) return 0;
        // calculateSignalLevel splits the RSSI range into 5 levels, so the result is 0 to 4;
        // without a wifi manager or connection info the answer is 0.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }
}
