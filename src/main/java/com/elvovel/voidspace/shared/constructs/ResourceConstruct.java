/*
 * Builds a stack of one resource type. Class, name, icon and sprite are all copied from the given
 * ResourceType. Mass, volume and quantity are derived from stackSize. Placement and scale are set
 * through the longer constructor, and the short constructor calls it with default values.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;

/**
 * A stack of a single resource type.
 */
public class ResourceConstruct extends SimpleObjectConstruct {
	
	/**
	 * Delegates with the zero vector as location, rotation 0f and scale 1f.
	 */
	public ResourceConstruct(ResourceType type, int stackSize) {
		this(type, stackSize, UPVector.ZERO_VECTOR, 0f, 1f);
	}
	
	public ResourceConstruct(ResourceType type, int stackSize, UPVector location, float rotation, float scale) {
		// Both checks run before type's fields are read below.
		Dev.checkNotNull(type);
		Dev.check(stackSize > 0);
		// Mass and volume scale with the stack while SelfMass stays at 1f. For example, stackSize
		// 25 gives FIELD_TotalMass 25f and FIELD_Volume 25f.
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Location", location)
			.simpleField("FIELD_Rotation", rotation)
			.simpleField("FIELD_Drag", 0.5f)
			.simpleField("FIELD_RotationDrag", 0.1f)
			.simpleField("FIELD_SelfMass", 1f)
			.simpleField("FIELD_TotalMass", (float)stackSize * 1f)
			.simpleField("FIELD_Volume", (float)stackSize * 1f)
			.simpleField("FIELD_SectorGridSize", 0)
			.simpleField("FIELD_Class", type.resourceClass)
			.simpleField("FIELD_Name", type.resourceName)
			.simpleField("FIELD_Icon", type.iconSpriteType)
		));
		// The scale argument affects only this sprite. The collision radius below stays at 5f
		// whatever the scale.
		aspectConstructs.add(new SimpleAspectConstruct<SpriteAspect>(SpriteAspect.class, new ConstructFields()
			.simpleField("FIELD_SpriteType", type.spriteType)
			.simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
			.simpleField("FIELD_SpriteScale", scale)
		));
		aspectConstructs.add(new SimpleAspectConstruct<SimpleStackableAspect>(SimpleStackableAspect.class, new ConstructFields()
			.simpleField("FIELD_Quantity", stackSize)
		));
		aspectConstructs.add(new SimpleAspectConstruct<SelectableAspect>(SelectableAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<CollisionCircleAspect>(CollisionCircleAspect.class, new ConstructFields()
			.simpleField("FIELD_Radius", 5f)
		));
	}

}
