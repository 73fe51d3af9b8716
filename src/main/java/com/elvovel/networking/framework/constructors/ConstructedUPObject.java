/*
 * Wraps an already created UPObject so the same construction API can edit its aspects' field
 * defaults in place. finishConstruction initializes the object in context and returns that same
 * instance.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConstructedUPObject extends ConstructedObject<UPObject> {

    private final Map<Class<? extends UPAspect>, ConstructedUPAspect> constructedAspects = new LinkedHashMap<>();
    private final UPObject object;

    public ConstructedUPObject(UPObject object) {
        this.object = object;
        // One wrapper per aspect, keyed by its runtime class, so getAspect needs the exact
        // concrete class. Any other class yields null.
        for (UPAspect aspect : object.getAspects().values()) {
            constructedAspects.put(aspect.getClass(), new ConstructedUPAspect<>(this, aspect));
        }
    }

    public UPObject getObject() {
        return object;
    }

    @Override
    public <A extends UPAspect> ConstructedAspect<A> getAspect(Class<A> aspectClass) {
        return constructedAspects.get(aspectClass);
    }

    @Override
    public UPObject finishConstruction(Constructor.ConstructConfig config) {
        // Runs after defaults were set through the wrappers, so initialization sees them.
        TypeAccessHelper.initializeFullyInContext(object);
        return object;
    }

    @Override
    public UPObjectReference getReference() {
        return object.getReference();
    }
}
