/*
 * Creates a battery equipment item from a nickname and a capacity. It adds a physical core with
 * identity, size class and icon, and an integrated energy storage holding only the capacity. It
 * also adds equipment-status, equipment and heat-capacitor aspects with no fields, plus a sprite
 * aspect drawn from the icon path at scale 0.2.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.HeatCapacitorAspect;
import com.elvovel.voidspace.shared.aspects.IntegratedEnergyStorageAspect;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect;

public class EnergyStorageConstruct extends SimpleObjectConstruct {

    public EnergyStorageConstruct(String nickName, float capacity) {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Lithium Battery")
                        .simpleField("FIELD_Name", "FatBoy 320R High Capacity Storage")
                        .simpleField("FIELD_Nickname", nickName)
                        .simpleField("FIELD_SizeClass", "1")
                        .simpleField("FIELD_Icon", "icons/battery1")
        ));

        // The gun and shield use IndependentEnergyStorageAspect; this integrated storage sets only
        // the capacity, with no current load or internal flag.
        aspectConstructs.add(new SimpleAspectConstruct<>(IntegratedEnergyStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Capacity", capacity)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));

        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentAspect.class));
        
        // Like the two equipment aspects above it, this entry gets no fields.
        aspectConstructs.add(new SimpleAspectConstruct<>(HeatCapacitorAspect.class));

        
        // The scale 0.2 is a double literal; the generator uses 0.3.
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", "images/icons/battery1")
                        .simpleField("FIELD_SpriteScale", 0.2)
        ));

    }

}
