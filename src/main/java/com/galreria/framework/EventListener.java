/*
 * Implemented by EventBus subscribers; onEvent runs on the thread that posted.
 */
package com.galreria.framework;

public interface EventListener {
    void onEvent(Event event);
}
