/*
 * Timelined packet wrapping a callable and marked non-serializable; its base order number sorts it
 * after every other timelined packet type shown.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.common.shared.callable.Callable0Args;

/**
 * Represents a lambda that is timelined
 */
public class TimelinedLambdaPacket extends AbstractTimelinedPacket implements NonSerializablePacket {

    public Callable0Args callable;

    @Override
    public int getBaseOrderNumber() {
        return 999999;
    }
}
