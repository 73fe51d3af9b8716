/*
 * Builds a missile stack by adding a fixed list of aspect constructs to the inherited
 * aspectConstructs list, each pairing an aspect class with named field values. Only stackSize
 * varies between instances, and it sets the stack quantity alone. The aspects are added in one
 * fixed sequence. MissileLauncherConstruct creates instances of this class to fill its inventory
 * slot, and its slot filter matches the "Missile" class value set here.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EngineAspect;
import com.elvovel.voidspace.shared.aspects.ExplodeCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.ExplosionSensitivityAspect;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.IntegratedEnergyStorageAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.ShipThrusterAnimationAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.TimedActivationAspect;
import com.elvovel.voidspace.shared.aspects.TimedDestructionAspect;

/**
 * A stack of missiles.
 */
public class MissileConstruct extends SimpleObjectConstruct {
	/**
	 * Sprite path for the thruster animation aspect. It is static final, so every missile shares
	 * it.
	 */
	public static final String THRUSTER_UP_KEY = "images/effects/thruster_up.png";
	
	public MissileConstruct(int stackSize) {
		// Precondition: stackSize must be at least 1. It is checked before any aspect is added,
		// which is why MissileLauncherConstruct passes null instead of calling this with 0.
		Dev.check(stackSize > 0);
		// FIELD_TotalMass is fixed at 8f, the same as FIELD_SelfMass, and does not depend on
		// stackSize. ResourceConstruct, by contrast, multiplies its mass by the stack size.
		// FIELD_Class "Missile" is the value the launcher's slot matcher tests for.
		aspectConstructs.add(new SimpleAspectConstruct<UPPhysicalCoreAspect>(UPPhysicalCoreAspect.class, new ConstructFields()
			.simpleField("FIELD_Drag", 0.5f)
			.simpleField("FIELD_RotationDrag", 0.8f)
			.simpleField("FIELD_SelfMass", 8f)
			.simpleField("FIELD_TotalMass", 8f)
			.simpleField("FIELD_SectorGridSize", 1)
			.simpleField("FIELD_Class", "Missile")
			.simpleField("FIELD_Name", "Small Concussion Missile")
			.simpleField("FIELD_Nickname", "Missile")
			.simpleField("FIELD_Icon", "images/icons/missile1-icon.png")
		));
		// The sprite level is stored as the enum constant's name() string, so renaming
		// GameLayer.Level.PROJECTILES changes the stored value.
		aspectConstructs.add(new SimpleAspectConstruct<SpriteAspect>(SpriteAspect.class, new ConstructFields()
			.simpleField("FIELD_SpriteType", "images/missiles/missile1.png")
			.simpleField("FIELD_SpriteLevel", GameLayer.Level.PROJECTILES.name())
			.simpleField("FIELD_SpriteScale", 0.5f)
		));
		// The only field that takes the constructor argument; for example, new MissileConstruct(5)
		// sets FIELD_Quantity to 5.
		aspectConstructs.add(new SimpleAspectConstruct<SimpleStackableAspect>(SimpleStackableAspect.class, new ConstructFields()
			.simpleField("FIELD_Quantity", stackSize)
		));
		aspectConstructs.add(new SimpleAspectConstruct<SelectableAspect>(SelectableAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<CollisionCircleAspect>(CollisionCircleAspect.class, new ConstructFields()
			.simpleField("FIELD_Radius", 3f)
		));
		// The damage value here (30, an int) matches the explosive strength below (30f, a float).
		aspectConstructs.add(new SimpleAspectConstruct<ExplodeCollisionEffectAspect>(ExplodeCollisionEffectAspect.class, new ConstructFields()
			.simpleField("FIELD_Damage", 30)
			.simpleField("FIELD_IgnoreInitialCollisionObject", true)
		));
		aspectConstructs.add(new SimpleAspectConstruct<ExplosiveAspect>(ExplosiveAspect.class, new ConstructFields()
			.simpleField("FIELD_Strength", 30f)
			.simpleField("FIELD_SoundExplosion", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "explosion", 10f, 1.25f, false))
		));
		// Acceleration and RCS power are both 4000f, and strafing power is 0.
		aspectConstructs.add(new SimpleAspectConstruct<EngineAspect>(EngineAspect.class, new ConstructFields()
			.simpleField("FIELD_AccelerationPower", 4000f)
			.simpleField("FIELD_RCSPower", 4000f)
			.simpleField("FIELD_StrafingPower", 0)
		));
		aspectConstructs.add(new SimpleAspectConstruct<ShipThrusterAnimationAspect>(ShipThrusterAnimationAspect.class, new ConstructFields()
			.simpleField("FIELD_SpriteType", THRUSTER_UP_KEY)
			.simpleField("FIELD_ParticleEmitter", "{}")
		));
		// Added with no ConstructFields, so every field keeps the aspect's own defaults.
		aspectConstructs.add(new SimpleAspectConstruct<TimedActivationAspect>(TimedActivationAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<TimedDestructionAspect>(TimedDestructionAspect.class, new ConstructFields()
			.simpleField("FIELD_DoExplosion", true)
		));
		// Capacity and desired energy are both 40, so the desired level equals the full capacity.
		aspectConstructs.add(new SimpleAspectConstruct<IntegratedEnergyStorageAspect>(IntegratedEnergyStorageAspect.class, new ConstructFields()
			.simpleField("FIELD_Capacity", 40)
			.simpleField("FIELD_DesiredEnergy", 40)
			.simpleField("FIELD_Internal", true)
		));
		// The minimum delay (350) is set below the maximum delay (750), and both sensitivity and
		// chance are 1.
		aspectConstructs.add(new SimpleAspectConstruct<ExplosionSensitivityAspect>(ExplosionSensitivityAspect.class, new ConstructFields()
			.simpleField("FIELD_ExplosionSensitivity", 1)
			.simpleField("FIELD_ExplosiveChance", 1)
			.simpleField("FIELD_MaximumDelay", 750)
			.simpleField("FIELD_MinimumDelay", 350)
		));
		// The generator's maximum output of 100 is higher than the storage capacity of 40 set
		// above.
		aspectConstructs.add(new SimpleAspectConstruct<EnergyGeneratorAspect>(EnergyGeneratorAspect.class, new ConstructFields()
			.simpleField("FIELD_Internal", true)
			.simpleField("FIELD_MaximumOutput", 100)
		));
		// Charging and discharging use the same MASTER_FIRST ChargeType, and FIELD_ChargeInitially
		// is true.
		aspectConstructs.add(new SimpleAspectConstruct<EnergyHubAspect>(EnergyHubAspect.class, new ConstructFields()
			.simpleField("FIELD_ChargeInitially", true)
			.simpleField("FIELD_ChargeType", EnergyHubAspect.ChargeType.MASTER_FIRST)
			.simpleField("FIELD_DischargeType", EnergyHubAspect.ChargeType.MASTER_FIRST)
		));
	}

}
