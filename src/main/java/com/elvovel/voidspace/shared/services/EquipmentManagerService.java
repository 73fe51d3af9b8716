/*
 * A simulator service whose createItem entry takes a source object, a game object and an amount,
 * and returns an object reference.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.vsdata.shared.objects.UPGameObject;

public class EquipmentManagerService extends Service {
    public EquipmentManagerService(Simulator simulator) {
        super(simulator);
    }

    public UPObjectReference createItem(UPObject source, UPGameObject gameObject, int amount) {
        return null;
    }
}
