/*
 * Builds a recycler object from a core aspect holding its class, name and icon, together with a
 * RecyclerAspect that uses its defaults. All instances are identical.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.RecyclerAspect;

public class RecyclerConstruct extends SimpleObjectConstruct {
	
	public RecyclerConstruct() {
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Class", "Construction equipment")
			.simpleField("FIELD_Name", "Recycler")
			.simpleField("FIELD_Icon", "images/icons/recycling-machine1")
		));
		// No ConstructFields are passed, so every recycler field keeps the aspect's defaults.
		aspectConstructs.add(new SimpleAspectConstruct<RecyclerAspect>(RecyclerAspect.class));
	}

}
