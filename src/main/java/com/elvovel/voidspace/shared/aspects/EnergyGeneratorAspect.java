/*
 * Provides energy from a generator node. It demands no energy and stores none, and it supplies
 * FIELD_MaximumOutput only while the node is enabled. It also adds that maximum to the inspection
 * info.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPCoreAspect;

public class EnergyGeneratorAspect<T extends EnergyGeneratorAspect<T>> extends EnergyNodeAspect<T> {

    /**
     * Default output is 15, reported in inspection with the unit W.
     */
    private final SimpleField<Float> FIELD_MaximumOutput = new SimpleField<>(this, Float.class, 15f) ;

    public EnergyGeneratorAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected float getDesiredEnergy() {
        return 0f;
    }

    @Override
    protected float getProvidedEnergy() {

        // A disabled generator supplies nothing but keeps its configured maximum.
        if (!isEnabled()) {
            return 0f;
        }

        return FIELD_MaximumOutput.get();
    }

    @Override
    protected float getEnergyStorageCapacity() {
        return 0f;
    }

    @Override
    protected String getInternalNodeName() {
        return "built-in generator";
    }

    @Override
    protected String getSubmenuPath() {
        return "/Energy Systems/Generators";
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        // The superclass handlers are registered first, so this generator line is added alongside
        // the node's own inspection entries.
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collectorGeneratorInfoMap);
    }

    protected void collectorGeneratorInfoMap(InspectionInfoCollector collector) {
        collector.addInfoFloatWithPrefix("Maximum Output", FIELD_MaximumOutput, "W");
    }
}
