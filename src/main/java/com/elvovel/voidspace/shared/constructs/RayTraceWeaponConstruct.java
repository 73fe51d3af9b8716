/*
 * Builds a rare railgun item. It starts with the shared item aspects, then adds a core identity, a
 * ray-trace weapon aspect with fixed damage and distance, and wear-and-tear aspects last.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.RayTraceWeaponAspect;

public class RayTraceWeaponConstruct extends VoidspaceConstruct {

	public RayTraceWeaponConstruct() {
		// Basic item aspects come first and wear and tear comes last, the same order
		// MissileLauncherConstruct uses.
		addBasicItemAspects();
		
		//Core
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Class"	, "Railgun" )
			.simpleField("FIELD_Name"	, "Blazing Railgun of Awesomeness" )
			.simpleField("FIELD_Nickname", "Blazing Railgun of Awesomeness" )
			.simpleField("FIELD_Rarity"	, Rarity.RARE.name() )
			.simpleField("FIELD_Icon"	, "images/icons/ship-equipment/laser1.png" )));

		//Weapon
		aspectConstructs.add(new SimpleAspectConstruct<RayTraceWeaponAspect>(RayTraceWeaponAspect.class, new ConstructFields()
			.simpleField("FIELD_Damage", 1000)
			.simpleField("FIELD_Distance", 1200)));

		// The second argument is 80f, where MissileLauncherConstruct passes 100f.
		addWearAndTearAspects(10f, 80f);
	}

}
