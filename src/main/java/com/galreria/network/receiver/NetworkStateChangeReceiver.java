/*
 * Reacts to system connectivity broadcasts by reading the device's network state off the receiving
 * call and then publishing it on the app event bus. onReceive fills a fresh snapshot in the first
 * runnable, and the second runnable installs that snapshot in NetworkUtils, posts a NetworkState
 * event and clears it again. postNetworkState is public and static, so other code can publish the
 * current state without a broadcast.
 */
package com.galreria.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galreria.framework.Event;
import com.galreria.framework.EventBus;
import com.galreria.framework.adapter.NotificationIds;
import com.galreria.util.NetworkUtils;
import com.galreria.util.ThreadHelper;

/**
 * 当网络变化时，该广播会被调用
 *
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Null inputs end the call quietly instead of throwing on intent.getAction().
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        // Any other action, including a null one, is ignored; calling equals on the constant keeps
        // a null action from throwing.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 过滤
            return;
        }

        // A new snapshot per broadcast, so two quick broadcasts fill separate objects; it is final
        // so both runnables can capture it.
        final NetworkUtils.NetworkSnapshot snapshot = new NetworkUtils.NetworkSnapshot();

        // gathers the state in the background, then posts it with the snapshot in place
        ThreadHelper.postTaskWithCallback(1,
                new Runnable() {
                    @Override
                    public void run() {
                        // Six readings are taken here; none of them reach listeners until the
                        // callback runnable installs the snapshot.
                        snapshot.wifiEnabled = NetworkUtils.isWifiEnabled();
                        snapshot.connected = NetworkUtils.isConnected();
                        snapshot.networkType = NetworkUtils.getNetworkType();
                        snapshot.roaming = NetworkUtils.isRoaming();
                        snapshot.airplaneMode = NetworkUtils.isAirplaneMode();
                        snapshot.signalStrength = NetworkUtils.getSignalStrength();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot is in place only around postNetworkState, whose
                        // getNetworkType and isConnected calls run while it is set; it is reset to
                        // null right after the post returns.
                        NetworkUtils.setSnapshot(snapshot);
                        postNetworkState();
                        NetworkUtils.setSnapshot(null);
                    }
                }
        );
    }

    /**
     * Builds the event from NetworkUtils at call time, so it carries whatever NetworkUtils reports
     * at that moment.
     */
    public static void postNetworkState() {
        EventBus.getInstance().post(new Event(NotificationIds.NETWORK_STATE_CHANGED,
                new NetworkState(NetworkUtils.getNetworkType(), NetworkUtils.isConnected())));
    }
}
