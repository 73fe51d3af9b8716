/*
 * Packet bundling an invention id, an InventionAction, target inventory and existing invention
 * references, a structure location and rotation, a repetition count and RecipeConstructionData.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;

public class InventionStartPacket extends AbstractPacket {

    /**
     * The numeric fields are boxed, so each can be null when not supplied instead of defaulting to
     * zero.
     */
    public Long inventionId;
    public InventionAction action;
    public UPObjectReference targetInventory;
    public UPObjectReference existingInvention;
    public UPVector structureLocation;
    public Float structureRotation;

    public Integer numRepetitions;

    public RecipeConstructionData constructionData;
}
