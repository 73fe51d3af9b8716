/*
 * Holds one configurable recycling speed for an object, a float field defaulting to 1 whose
 * validator rejects values that are not greater than zero.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public class RecyclerAspect<T extends RecyclerAspect<T>> extends UPAspect<T> {

    private final SimpleField<Float> FIELD_RecyclingSpeed = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());

    public RecyclerAspect(Simulator simulator) {
        super(simulator);
    }

}
