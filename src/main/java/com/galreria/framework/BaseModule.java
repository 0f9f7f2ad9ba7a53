package com.galreria.framework;

/**
 * A module creates its controllers in its constructor.
 */
public abstract class BaseModule {
}
