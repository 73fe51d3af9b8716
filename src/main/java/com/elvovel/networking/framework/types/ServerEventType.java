/*
 * Base for server event types that report themselves as not read-only.
 */
package com.elvovel.networking.framework.types;

public abstract class ServerEventType extends EventType {

    @Override
    boolean isReadonly() {
        return false;
    }
}
