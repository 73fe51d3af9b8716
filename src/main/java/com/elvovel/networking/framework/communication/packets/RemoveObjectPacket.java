/*
 * Timelined packet naming an object to remove, whether its children are removed too, and a
 * destruction cause.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.UPObjectReference;

public class RemoveObjectPacket extends AbstractTimelinedPacket {

    private UPObjectReference objectReference;
    /**
     * Boxed, so it is null when unset, which differs from false.
     */
    private Boolean removeChildren;
    private DestructionCause destructionCause;

    public UPObjectReference getObjectReference() {
        return objectReference;
    }

    public DestructionCause getDestructionCause() {
        return this.destructionCause;
    }

    public void setDestructionCause(DestructionCause destructionCauser){
        this.destructionCause =destructionCauser;
    }


    @Override
    public int getBaseOrderNumber() {
        // In compareTo, 100 sorts removals after creations (0) and field updates (50), and before
        // events (900).
        return 100;
    }

    public void setObjectReference(UPObjectReference objectReference) {
        this.objectReference = objectReference;
    }

    public Boolean getRemoveChildren() {
        return removeChildren;
    }

    public void setRemoveChildren(Boolean removeChildren) {
        this.removeChildren = removeChildren;
    }
}
