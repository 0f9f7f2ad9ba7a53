package com.galreria.framework;

/**
 * An event posted on the EventBus: its type and an optional payload.
 */
public class Event {
    public int type;
    public Object data;

    public Event() {
    }

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
