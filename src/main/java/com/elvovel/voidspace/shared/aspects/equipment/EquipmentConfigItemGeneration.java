package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.vsdata.shared.objects.UPGameObject;

/** 
 * Represents a config of a piece of equipment that generates some item during it's operation.
 */
public class EquipmentConfigItemGeneration implements EquipmentConfig {

    public UPGameObject object;

    /**
     * Rate at which items is generated.
     */
    public float rate = 1;

    /**
     * The field defaults to 1, but the serializer sets a missing rate to 0, which fails this
     * check.
     */
    @Override
    public boolean validate() {
        return rate > 0 && object != null;
    }

}
