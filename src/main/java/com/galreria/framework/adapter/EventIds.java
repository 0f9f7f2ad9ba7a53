package com.galreria.framework.adapter;

/**
 * Event types posted on the EventBus.
 */
public class EventIds {
    public static final int VISIBILITY_CHANGED = 109;
    public static final int EVENT_STARTUP_READY = 110;
}
