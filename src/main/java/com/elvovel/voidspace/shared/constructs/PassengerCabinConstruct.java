/*
 * Builds a passenger cabin object from two aspects: a core aspect holding only its class and name,
 * and a PassengerCabinAspect that uses its defaults.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;

public class PassengerCabinConstruct extends SimpleObjectConstruct {
	
	public PassengerCabinConstruct() {
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Class", "Passenger Cabin")
			.simpleField("FIELD_Name", "Small Passenger Cabin")
		));
		// No ConstructFields are passed, so the cabin aspect's fields keep their defaults.
		aspectConstructs.add(new SimpleAspectConstruct<PassengerCabinAspect>(PassengerCabinAspect.class));
	}

}
