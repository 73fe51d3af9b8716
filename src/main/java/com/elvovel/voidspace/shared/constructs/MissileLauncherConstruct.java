/*
 * Builds a missile launcher item from the shared item aspects, a core identity, launch settings, a
 * one-slot inventory and wear-and-tear aspects. The inventory's slot filter accepts objects whose
 * FIELD_Class is "Missile", and the slot can be pre-filled with a MissileConstruct child. The
 * caller chooses the nickname and how many missiles the launcher starts with.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.LauncherAspect;

public class MissileLauncherConstruct extends VoidspaceConstruct {

	/**
	 * Aspects are added in this order: basic item aspects, core, launcher, inventory, then wear
	 * and tear. RayTraceWeaponConstruct uses the same order.
	 */
	public MissileLauncherConstruct(String nickName, int numInitialMissiles) {
		addBasicItemAspects();

		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Class", "Missile Launcher")
			.simpleField("FIELD_Name", "Generic Missile Launcher")
			.simpleField("FIELD_Nickname", nickName)
			.simpleField("FIELD_Rarity", Rarity.UNCOMMON.name())
			.simpleField("FIELD_Icon",  "images/icons/ship-equipment/missile-launcher1")
		));

		// ActivationSeconds is a double (0.1), while LaunchSpeed and ShotLifeSeconds are ints.
		aspectConstructs.add(new SimpleAspectConstruct<LauncherAspect>(
			LauncherAspect.class, new ConstructFields()
			.simpleField("FIELD_SoundFireWeapon", new SoundConfiguration("audio/sfx/equipment/missile/missile-launch.ogg", "fire", 1f, 1.5f, false))
			.simpleField("FIELD_ActivationSeconds", 0.1)
			.simpleField("FIELD_LaunchSpeed", 400)
			.simpleField("FIELD_ShotLifeSeconds", 60)
		));

		MissileConstruct missiles;
		// A count of zero or less gives null instead of a MissileConstruct, whose positive-size
		// check would otherwise fail. For example, 5 creates a stack of 5, and 0 leaves slot 0
		// linked to null.
		if (numInitialMissiles > 0)
			missiles = new MissileConstruct(numInitialMissiles);
		else
			missiles = null;
		
		// The slot configuration is stored in serialized form. Its matcher "FIELD_Class==Missile"
		// compares against the FIELD_Class value that MissileConstruct sets, and the pre-filled
		// stack is linked at child index 0.
		aspectConstructs.add(new SimpleAspectConstruct<InventoryStorageAspect>(InventoryStorageAspect.class, new ConstructFields()
			.simpleField("FIELD_Count", 1)
			.simpleField("FIELD_DefaultSlotConfiguration", SerializerFactory.serialize(new SlotConfiguration("Missile", new FieldMatcher("FIELD_Class==Missile"), null, null)))
			.simpleField("FIELD_Capacity", 10),
			new ConstructLinks()
				.mapChildLink("LINK_Items", 0, missiles)
		));
		
		// RayTraceWeaponConstruct calls the same helper with 10f and 80f.
		addWearAndTearAspects(10f, 100f);
	}

}
