/*
 * Stores a subtype string and answers core inspection requests by listing it under the label
 * "Turret configuration".
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPCoreAspect;

/**
 * Self-typed parameter lets subclasses pass their own type up to UPAspect.
 */
public class TurretAspect<T extends TurretAspect<T>> extends UPAspect<T> {

    public final SimpleField<String> FIELD_Subtype = new SimpleField<>(this, String.class);// Stored subtype

    public TurretAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        // The subscribed handler feeds the inspection info map.
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfo);
    }

    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfo = new SimpleStaticEventHandler1Args<>(this, this::collectInfo);

    private void collectInfo(InspectionInfoCollector collector) {
        String s = FIELD_Subtype.get();
        // Passes the field object itself to the collector under the label.
        collector.addInfoString("Turret configuration", FIELD_Subtype);
    }

}
