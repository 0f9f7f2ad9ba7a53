/*
 * Pairs a network type code with a connected flag; the package-private constructor lets only this
 * package create instances.
 */
package com.galreria.network.receiver;

/**
 * 网络状态
 *
 */
public class NetworkState {
    public int networkType;
    public boolean connected;

    NetworkState(int networkType, boolean connected) {
        this.networkType = networkType;
        this.connected = connected;
    }
}
