package com.elvovel.networking.framework.types;

/**
 * A marker interface that flags dynamic event handlers.
 */
public interface DynamicEventHandler {
}
