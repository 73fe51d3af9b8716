/*
 * Ties one fixed weapon slot to a button, turning each on/off change into three parameters: the
 * state, the slot index, and the object the selection service holds at that moment. It is built
 * with the client so that the selection service can be found on each call.
 */
package com.elvovel.voidspace.client.controls;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand3Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams3Args;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.services.SelectionService;

/**
 * Package-private and parameterised per slot, so each slot-firing binding gets its own instance.
 */
class SlotTriggerTranslator implements H5ECommandInputTranslator1Args<Boolean, H5ECommand3Args<Boolean, Integer, UPObjectReference>> {

    private final int slotIndex;
    private final GameClient gameClient;

    public SlotTriggerTranslator(int slotIndex, GameClient gameClient) {
        // Requires slotIndex of 0 or more, for example 0 for the first slot.
        Dev.check(slotIndex >= 0, "Slot index can't be negative");
        this.slotIndex = slotIndex;
        this.gameClient = gameClient;
    }

    @Override
    public H5ECommandParams<H5ECommand3Args<Boolean, Integer, UPObjectReference>> generateParams(H5ECommand3Args<Boolean, Integer, UPObjectReference> command, Boolean on) {
        SelectionService selectionService = gameClient.getSimulator().getServiceConfiguration().getBinding(SelectionService.class);
        return new H5ECommandParams3Args<Boolean, Integer, UPObjectReference>(on, slotIndex, selectionService.getSelectionObject());
    }
}
