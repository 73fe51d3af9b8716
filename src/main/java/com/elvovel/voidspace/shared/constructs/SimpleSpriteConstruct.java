/*
 * Builds a purely visual object that has only two aspects: a physical core holding the given
 * location and rotation with unit drag and mass, and a sprite whose type, layer, scale,
 * transparency, event transparency and z shift come from the arguments. The shorter constructor
 * forwards with a z shift of 0 on the EFFECTS layer.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

public class SimpleSpriteConstruct extends SimpleObjectConstruct {

	public SimpleSpriteConstruct(String spriteType, UPVector location, float rotation, float scale, float transparency, boolean eventTransparent) {
		this(spriteType, location, rotation, scale, transparency, 0f, GameLayer.Level.EFFECTS, eventTransparent);
	}

	public SimpleSpriteConstruct(String spriteType, UPVector location, float rotation, float scale, float transparency, float z3DShift, GameLayer.Level gameLayerLevel, boolean eventTransparent) {
		// Drag, rotation drag and both masses are fixed at 1, whatever the sprite is.
		aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
				.simpleField("FIELD_Location", location)
				.simpleField("FIELD_Rotation", rotation)
				.simpleField("FIELD_Drag", 1f)
				.simpleField("FIELD_RotationDrag", 1f)
				.simpleField("FIELD_SelfMass", 1f)
				.simpleField("FIELD_TotalMass", 1f)
				.simpleField("FIELD_SectorGridSize", 1)
		));
		// The layer level is stored by enum name, so a null gameLayerLevel fails at this point
		// with a NullPointerException.
		aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
				.simpleField("FIELD_SpriteType", spriteType)
				.simpleField("FIELD_SpriteLevel", gameLayerLevel.name())
				.simpleField("FIELD_SpriteScale", scale)
				.simpleField("FIELD_SpriteTransparency", transparency)
				.simpleField("FIELD_SpriteEventTransparent", eventTransparent)
				.simpleField("FIELD_Z", z3DShift)));
	}
}
