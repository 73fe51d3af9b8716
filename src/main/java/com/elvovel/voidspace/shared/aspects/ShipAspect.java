/*
 * Aspect that holds a ship's subtype string and reports it as a "Ship configuration" entry when
 * the core aspect collects inspection info.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPCoreAspect;

public class ShipAspect<T extends ShipAspect<T>> extends UPAspect<T> {
    /**
     * The field has no default value or validator here.
     */
    public final SimpleField<String> FIELD_Subtype = new SimpleField<>(this, String.class);


    public ShipAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        // Wires the core aspect's collect-info event to collectInfo.
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfo);
    }


    // ---------- Events ----------
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfo=new SimpleStaticEventHandler1Args<>(this,this::collectInfo);

    /**
     * Adds an inspection line labelled "Ship configuration" that is taken from the subtype field.
     */
    private void collectInfo(InspectionInfoCollector info){
        String shipSubtype = FIELD_Subtype.get();
        info.addInfoString("Ship configuration",FIELD_Subtype) ;
    }
}
