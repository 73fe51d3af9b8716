/*
 * Zero-argument internal event type that carries an integer delay level, which stays 0 when the
 * no-argument constructor is used.
 */
package com.elvovel.networking.framework.types;

public class DelayedInternalEventType extends InternalEventType0Args {
    int delayLevel;
    public DelayedInternalEventType(int delayLevel) {
        this.delayLevel = delayLevel;
    }

    public DelayedInternalEventType() {
    }
}
