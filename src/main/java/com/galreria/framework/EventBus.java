/*
 * Keeps a process-wide map from event type to subscribed listeners, created on first use. Changes
 * to the map and the copy taken by post happen under the bus's lock, while onEvent runs outside
 * it.
 */
package com.galreria.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers each posted event, on the poster's thread, to every listener registered for its type.
 */
public class EventBus {
    private static EventBus instance;

    /**
     * A type's list is created on its first subscribe and stays in the map, empty, after its last
     * listener leaves.
     */
    private final HashMap<Integer, ArrayList<EventListener>> listeners = new HashMap<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void subscribe(EventListener listener, int type) {
        ArrayList<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // Subscribing twice to one type is ignored, so a listener gets each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Nothing happens for a type with no list or a listener that isn't in it.
     */
    public synchronized void unregister(Object listener, int type) {
        ArrayList<EventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void unregisterAll(Object listener) {
        for (ArrayList<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void post(Event event) {
        ArrayList<EventListener> receivers;
        // A copy, so a listener may unregister itself while the event is delivered.
        synchronized (this) {
            ArrayList<EventListener> list = listeners.get(event.type);
            if (list == null) {
                return;
            }
            receivers = new ArrayList<>(list);
        }
        // Runs outside the lock, so other threads can subscribe or post during delivery; a
        // listener added meanwhile gets only later events.
        for (EventListener listener : receivers) {
            listener.onEvent(event);
        }
    }
}
