/*
 * Base for equipment slots. The slot type comes from a configurable string field and falls back to
 * the subclass default when that field is null. Subclasses can also contribute slot-specific
 * actions to a receiver's action list.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.actionbar.ActionList;

public abstract class EquipmentSlotBaseAspect<T extends EquipmentSlotBaseAspect<T, L>, L extends UPAspect>
        extends VoidspaceSlotAspect<T,L> {

    // Our Fields
    private final SimpleField<String> FIELD_SlotType =
            new SimpleField<>(this, String.class, null);

    public EquipmentSlotBaseAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * For example, an escape pod slot with no configured type reports SlotEscapePod.
     */
    public String getSlotType() {
        String slotType = FIELD_SlotType.get();
        if(slotType != null)
            return slotType;
        return getDefaultSlotType();
    }

    protected abstract String getDefaultSlotType();

    public abstract String getDefaultTooltip();

    public void addSlotRelatedActions(UPObjectReference receiverRef, ActionList list) {

    }
}
