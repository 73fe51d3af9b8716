/*
 * Describes a gas pump item with a physical core carrying only class, name and icon, a gas
 * collection aspect with fixed tuning values, a fluid tank storage with a count of 1, and an
 * equipment status aspect added with no fields. The constructor takes no arguments, so every pump
 * built here is configured identically.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.FluidTankInventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.GasCollectionAspect;

public class GasPumpConstruct extends SimpleObjectConstruct
{

    public GasPumpConstruct()
    {
        aspectConstructs.add(new SimpleAspectConstruct<>(
                UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Gas Pump")
                        .simpleField("FIELD_Name", "Gas Pump")
                        .simpleField("FIELD_Icon", "images/icons/hand-operated-gas-collector-pump1.png")
        ));

        // Collection power and maximum speed are int literals and the other three values are
        // doubles, so each field receives the boxed type written here. The maximum speed is 100
        // million and the minimum is 0.01.
        aspectConstructs.add(new SimpleAspectConstruct<>(
                GasCollectionAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_CollectibleFraction", 0.5d)
                        .simpleField("FIELD_CollectionCoefficient", 0.5d)
                        .simpleField("FIELD_CollectionPower", 100)
                        .simpleField("FIELD_MaximumCollectionSpeed", 100_000_000)
                        .simpleField("FIELD_MinimumCollectionSpeed", 0.01d)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                FluidTankInventoryStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Count", 1)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                EquipmentStatusAspect.class
        ));
    }
}
