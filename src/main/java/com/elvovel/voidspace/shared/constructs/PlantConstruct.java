/*
 * Builds a selectable plant object that takes part in gas handling through a bounded gas agent
 * aspect. Its other aspects are a sprite drawn at the single-item level and a collision circle.
 * Every value is fixed, so all instances are identical.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.BoundedGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;

public class PlantConstruct extends SimpleObjectConstruct {
	
	public PlantConstruct() {
		// The name and nickname are the same string, and the rarity is stored as the enum
		// constant's name().
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Class", "Plant")
			.simpleField("FIELD_Name", "Groot")
			.simpleField("FIELD_Nickname", "Groot")
			.simpleField("FIELD_Rarity", Rarity.RARE.name())
		));
		// The oxygen output is an int (40), while the minimum percentage is a float fraction
		// (0.5f).
		aspectConstructs.add(new SimpleAspectConstruct<BoundedGasAgentAspect>(BoundedGasAgentAspect.class, new ConstructFields()
			.simpleField("FIELD_OxygenOutput", 40)
			.simpleField("FIELD_MinOxygenPercentage", 0.5f)
		));
		// FIELD_SpriteScale is given as the int 1, while other constructs here pass floats such as
		// 0.5f.
		aspectConstructs.add(new SimpleAspectConstruct<SpriteAspect>(SpriteAspect.class, new ConstructFields()
			.simpleField("FIELD_SpriteType", "icons/plastic-fragment1")
			.simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
			.simpleField("FIELD_SpriteScale", 1)
		));
		aspectConstructs.add(new SimpleAspectConstruct<SelectableAspect>(SelectableAspect.class));
		// Radius 5f is the same as ResourceConstruct's collision radius.
		aspectConstructs.add(new SimpleAspectConstruct<CollisionCircleAspect>(CollisionCircleAspect.class, new ConstructFields()
			.simpleField("FIELD_Radius", 5f)
		));
	}

}
