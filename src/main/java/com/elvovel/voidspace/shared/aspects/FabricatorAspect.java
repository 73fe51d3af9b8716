/*
 * Declares fabricator settings: a construction speed that defaults to 1 and a maximum construction
 * size that defaults to 1,000,000, each validated to be greater than zero. The class holds only
 * these fields and adds no behaviour.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public class FabricatorAspect<T extends FabricatorAspect<T>> extends UPAspect<T> {

	private final SimpleField<Float> FIELD_ConstructionSpeed = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());
    private final SimpleField<Integer> FIELD_MaxConstructionSize = new SimpleField<>(this, Integer.class,1000000, FieldValidators.greaterThanZero_Int());
    
	public FabricatorAspect(Simulator simulator) 
	{
		super(simulator);
	}

}
