/*
 * Keeps one equipment log dialog for a Voidspace simulator and opens it on request; the
 * constructor casts the given simulator, so it must be a VoidspaceSimulator.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.gui.EquipmentLogDialog;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

public class SchematicService extends Service implements ClearableService{
    public final VoidspaceSimulator simulator;
    private EquipmentLogDialog equipmentLog;

    protected SchematicService(Simulator simulator) {
        super(simulator);
        this.simulator = (VoidspaceSimulator) simulator;
    }

    @Override
    public void clear() {

    }

    /**
     * Builds the dialog on the graphics engine's UI layer at the first call, then reuses that same
     * instance for every later open.
     */
    public void openEquipmentLog(){
        if(equipmentLog == null) {
            var layer = simulator.getGraphicsEngine().getUILayer();
            equipmentLog= new EquipmentLogDialog(layer,this);
        }
        equipmentLog.openEquipmentLog();

    }
}
