/*
 * Packet holding a public list of object references, with no accessors or logic.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.List;

public class MissingObjectsPacket extends AbstractPacket {

    public List<UPObjectReference> missingObjects;

}
