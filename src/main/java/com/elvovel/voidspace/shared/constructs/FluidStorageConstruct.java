/*
 * Defines a fluid tank whose fluid type and current and maximum volumes come from the caller. Its
 * class, name and icon are fixed, and an equipment status aspect is always attached.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;

public class FluidStorageConstruct extends SimpleObjectConstruct {

    /**
     * The three arguments go straight into FluidStorageAspect, and nothing here checks them. For
     * example, a currentVolume larger than maxVolume is passed on as given. FIELD_DisplayType is
     * true for every tank.
     */
    public FluidStorageConstruct(String fluidType, float currentVolume, float maxVolume) {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Class", "Fluid Tank")
                .simpleField("FIELD_Name", "FatBoy 320R High Capacity Fluid Tank")
                .simpleField("FIELD_Icon", "icons/tank1")
                )
        );
        aspectConstructs.add(new SimpleAspectConstruct<>(FluidStorageAspect.class, new ConstructFields()
                .simpleField("FIELD_FluidType", fluidType)
                .simpleField("FIELD_CurrentVolume", currentVolume)
                .simpleField("FIELD_MaxVolume", maxVolume)
                .simpleField("FIELD_DisplayType", true)
                )
        );
        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));
    }
	
    
}
