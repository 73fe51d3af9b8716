/*
 * A construction for an object already in the world, keeping that object's reference next to the
 * sprite whose markers the base class parsed.
 */
package com.elvovel.voidspace.shared.services.building;

import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.types.UPObjectReference;

public class ExistingConstruction extends Construction {

    private final UPObjectReference objectRef;

    public ExistingConstruction(UPObjectReference objectRef, H5ESprite sprite) {
        super(sprite);
        this.objectRef = objectRef;
    }

    public UPObjectReference getObjectRef() {
        return objectRef;
    }

    @Override
    public String toString() {
        return "ExistingConstruction{" +
                "objectRef=" + objectRef +
                ", sprite=" + sprite +
                '}';
    }
}
