package com.galreria.framework.adapter;

/**
 * Event types of system notifications posted on the EventBus.
 */
public class NotificationIds {
    public static final int NETWORK_STATE_CHANGED = 111;
}
