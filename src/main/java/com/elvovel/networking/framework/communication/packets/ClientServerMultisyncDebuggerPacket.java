package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;

/**
 * The client's serialized state of some objects at one tick, sent so the server can compare it
 * with its own. objects maps object references to their aspects' serialized fields.
 */
public class ClientServerMultisyncDebuggerPacket extends AbstractPacket {

    private Integer tick;
    private SerializedDataMap objects;

    public Integer getTick() {
        return tick;
    }

    public void setTick(Integer tick) {
        this.tick = tick;
    }

    public SerializedDataMap getObjects() {
        return objects;
    }

    /**
     * The same map, typed for deserializeDataChecked.
     */
    public SerializedDataMap<?, ?> getObjectsChecked() {
        return objects;
    }

    public void setObjects(SerializedDataMap objects) {
        this.objects = objects;
    }
}
