/*
 * A distinct SystemEvent base type that adds no members.
 */
package com.elvovel.networking.framework.systems.events;

public abstract class SingleProcessingSystemEvent<T extends SingleProcessingSystemEvent<T>> extends SystemEvent<T> {
}
