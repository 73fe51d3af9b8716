/*
 * Builds a single plasma projectile. It is a low-mass physical body flagged as a bullet with no
 * drag, drawn with LIGHTER blending, and it plays a sound while alive. Its collision circle uses
 * the "BULLET" collider type, and a damage collision effect supplies its hit animation and sound.
 * It has no core identity fields such as class or name.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.DamageCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.TimedDestructionAspect;

/**
 * A single plasma projectile.
 */
public class PlasmaShotConstruct extends SimpleObjectConstruct {

	public PlasmaShotConstruct() {
		
		// Drag and rotation drag are both 0f. FIELD_SectorGridSize is 0 here but 1 in
		// MissileConstruct.
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Drag", 0f)
			.simpleField("FIELD_RotationDrag", 0f)
			.simpleField("FIELD_SelfMass", 1f)
			.simpleField("FIELD_TotalMass", 1f)
			.simpleField("FIELD_SectorGridSize", 0)
			.simpleField("FIELD_IsBullet", true)
		));
		// The blending mode is stored through toString(), while the sprite level uses name().
		aspectConstructs.add(new SimpleAspectConstruct<SpriteAspect>(SpriteAspect.class, new ConstructFields()
			.simpleField("FIELD_SpriteType", "energy-projectile2")
			.simpleField("FIELD_SpriteLevel", GameLayer.Level.PROJECTILES.name())
			.simpleField("FIELD_BlendingMode", BlendingMode.LIGHTER.toString())
		));
		// The last SoundConfiguration argument is true here, while the collision sound below
		// passes false.
		aspectConstructs.add(new SimpleAspectConstruct<TimedDestructionAspect>(TimedDestructionAspect.class, new ConstructFields()
			.simpleField("FIELD_SoundProjectileLive", new SoundConfiguration("audio/sfx/combat/plasma/sfx_plasma-sizzle_basic_01.ogg", "sizzle", 0.3f, 1f, true))
		));
		// The radius is 0f, and the collider type is given by the string name "BULLET".
		aspectConstructs.add(new SimpleAspectConstruct<CollisionCircleAspect>(CollisionCircleAspect.class, new ConstructFields()
			.simpleField("FIELD_Radius", 0f)
			.simpleField("FIELD_ColliderTypeName", "BULLET")
		));
		// This uses the same explosion sound file as MissileConstruct's explosive, but with 2f in
		// place of 10f.
		aspectConstructs.add(new SimpleAspectConstruct<DamageCollisionEffectAspect>(DamageCollisionEffectAspect.class, new ConstructFields()
			.simpleField("FIELD_EffectAnimation", "PlasmaHullHit")
			.simpleField("FIELD_SoundCollision", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "explosion", 2f, 1f, false))
		));
	}

}
