/*
 * Builds the networked definition of a small fighter ship as a list of aspect constructs. The full
 * constructor appends physics, sprite, damage, heat, docking and other aspects to the inherited
 * aspectConstructs list. It also places child constructs such as the engine, weapons, cargo
 * contents, equipment, cabin and escape pod into slot aspects through keyed maps. The shorter
 * constructors only forward to it, filling in zero resource counts, false flags and fixed physics
 * values. ShipType decides only the sprite path, sprite effect and blending mode, while AI control
 * depends solely on the infected flag.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.AccessorySlotAspect;
import com.elvovel.voidspace.shared.aspects.ConstantHeatAgentAspect;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.DockingAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EngineSlotAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.HeatHubAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SchematicAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SoundCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.WatcherAspect;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;
import com.elvovel.voidspace.shared.aspects.ai.AIStance;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentGridAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShipConstruct extends SimpleObjectConstruct {

	/**
	 * Plain spawn: no starting cargo resources, not infected and standard RCS power, with the
	 * physics defaults supplied further down the chain.
	 */
	public ShipConstruct(ShipType type, UPVector location, float rotation, boolean fullEnergy, boolean visible) {
		this(type, location, rotation, fullEnergy, visible, 0,0,0, false, false);
	}

	/**
	 * Seeds the cargo hold with the requested resource counts while leaving infection off and RCS
	 * power at its standard value.
	 */
	public ShipConstruct(ShipType type, UPVector location, float rotation, boolean fullEnergy, boolean visible, int numHydrogen, int numIronOre, int numMines) {
		this(type, location, rotation, fullEnergy, visible, numHydrogen, numIronOre, numMines, false, false);
	}

	/**
	 * Sets infection and the stronger RCS option without seeding cargo, so all three resource
	 * counts stay zero.
	 */
	public ShipConstruct(ShipType type, UPVector location, float rotation, boolean fullEnergy, boolean visible, boolean infected, boolean RCSx20) {
		this(type, location, rotation, fullEnergy, visible, 0,0,0, infected, RCSx20);
	}

	public ShipConstruct(ShipType type, UPVector location, float rotation, boolean fullEnergy, boolean visible, int numHydrogen, int numIronOre, int numMines, boolean infected, boolean RCSx20) {
		// Supplies the fixed physics defaults in parameter order: drag 0.5, rotation drag 2, mass
		// 30000, volume 3.241713E09 and acceleration power 1.05E07.
		this(type, location, rotation, fullEnergy, visible, numHydrogen, numIronOre, numMines, infected, RCSx20, 0.5F, 2F, 30000F, 3.241713E09F, 1.05E07F);
	}

	/**
	 * Every aspect is built in this single constructor, and the order of the add calls is the
	 * order the aspects appear in aspectConstructs.
	 */
	public ShipConstruct(ShipType type, UPVector location, float rotation, boolean fullEnergy, boolean visible, int numHydrogen, int numIronOre, int numMines, boolean infected, boolean RCSx20, float drag, float rotationDrag, float mass, float volume, float accelerationPower) {
		// type is required because its sprite key, effect and blending mode are read for
		// SpriteAspect; location goes into the physical core, where self mass and total mass both
		// start at mass, while class and name are fixed strings whatever the type.
		Dev.checkNotNull(type);
		Dev.checkNotNull(location);

		// Physical core
		aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
				.simpleField("FIELD_Location", location)
				.simpleField("FIELD_Rotation", rotation)
				.simpleField("FIELD_Drag", drag)
				.simpleField("FIELD_RotationDrag", rotationDrag)
				.simpleField("FIELD_SelfMass", mass)
				.simpleField("FIELD_TotalMass", mass)
				.simpleField("FIELD_SectorGridSize", 1)
				.simpleField("FIELD_Class", "Small Fighter")
				.simpleField("FIELD_Name", "Hunter Mk II")
				.simpleField("FIELD_Volume", volume)
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(ControllableAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(SoundCollisionEffectAspect.class));
		// The three hit sounds use the same audio file and differ only in their two float
		// arguments.
		aspectConstructs.add(new SimpleAspectConstruct<>(DamageableAspect.class, new ConstructFields()
				.simpleField("FIELD_MaxHealth", 100f)
				.simpleField("FIELD_Health", 100f)
				.simpleField("FIELD_SoundLightHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 0.6f, 1.5f, false))
				.simpleField("FIELD_SoundModerateHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 0.8f, 1f, false))
				.simpleField("FIELD_SoundCriticalHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 1f, 0.75f, false))));
		aspectConstructs.add(new SimpleAspectConstruct<>(HeatHubAspect.class));
		// The blending mode and layer level are stored as name strings rather than enum values,
		// and visible controls only whether the sprite shows at spawn.
		aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
				.simpleField("FIELD_SpriteType", type.spriteKey)
				.simpleField("FIELD_SpriteEffect", type.spriteEffect)
				.simpleField("FIELD_BlendingMode", type.blendingMode.getName())
				.simpleField("FIELD_SpriteLevel", GameLayer.Level.SHIPS.name())
				.simpleField("FIELD_SpawnVisible", visible)));
		aspectConstructs.add(new SimpleAspectConstruct<>(CollisionMarkerAspect.class, new ConstructFields()
				.simpleField("FIELD_ColliderTypeName", "DOCKABLE")));
		aspectConstructs.add(new SimpleAspectConstruct<>(WatcherAspect.class));
		// Volume and prefill here are fixed constants, independent of the volume parameter, which
		// goes only to the physical core.
		aspectConstructs.add(new SimpleAspectConstruct<>(EnclosedSpaceAspect.class,
				new ConstructFields()
						.simpleField("FIELD_Volume", 100000f)
						.simpleField("FIELD_PrefillByPercentage", 0.8f)
		));

		// i serves as the map key counter, and starting at -1 with pre-increment gives the keys 0
		// (generator) and 1 (energy storage); this map is linked into EquipmentGridAspect much
		// further down.
		int i=-1;
		Map<Object, ObjectConstruct> equipmentMap = new HashMap<>();
		equipmentMap.put(++i, new EnergyGeneratorConstruct("Main ship generator"));
		equipmentMap.put(++i, new EnergyStorageConstruct("Central energy storage", 1000f));

		// Engines
		Map<Object, ObjectConstruct> engineMap = new LinkedHashMap<>();
		// The assignment i=0 both resets the counter and yields key 0; rcsPower is 8.5E06 when
		// RCSx20 is set and 3.225E06 otherwise, while deceleration is fixed and acceleration comes
		// from the parameter.
		engineMap.put(i=0, EngineConstruct.builder()
				.infoName("H-TEC Hydrogen Rocket Engine 9600XT")
				.infoNickname("Central engine")
				.energyCapacity(100f)
				.energyConsumptionRate(100f)
				.fullEnergy(fullEnergy)
				.accelerationPower(accelerationPower)
				.decelerationPower(5.5E06F)
				.rcsPower(RCSx20 ? 8.5E06F : 3.225E06F)
				.build());
		// The default slot configuration is serialized to a string through SerializerFactory
		// before being stored as a field.
		aspectConstructs.add(new SimpleAspectConstruct<>(EngineSlotAspect.class,
				new ConstructFields()
						.simpleField("FIELD_DefaultSlotConfiguration", SerializerFactory.serialize(new SlotConfiguration("Engine", null, "images/slots/ship-engine1.png", null))),
				new ConstructLinks().mapChildLink("LINK_Items", engineMap)
		));

		// Storage
		StorageUnitConstruct storageUnit = new StorageUnitConstruct("Main cargo hold", 32, 40000000);
		Map<Object, ObjectConstruct> storageMap = new LinkedHashMap<>();
		// The storage unit is put into storageMap before the addItem calls below, and all of those
		// calls target this same instance.
		storageMap.put(i=0, storageUnit);
		aspectConstructs.add(new SimpleAspectConstruct<>(StorageSlotAspect.class,
				new ConstructFields(),
				new ConstructLinks().mapChildLink("LINK_Items", storageMap)
		));

		// Add the requested starting resources
		if (numHydrogen>0) storageUnit.addItem(new ResourceConstruct(ResourceType.HYDROGEN, numHydrogen));
		if (numIronOre>0) storageUnit.addItem(new ResourceConstruct(ResourceType.IRON_ORE, numIronOre));
		if (numMines>0) storageUnit.addItem(new MineConstruct(numMines));
		// Fluid storage: hydrogen and oxygen filled, two left empty
		storageUnit.addItem(new FluidStorageConstruct("Hydrogen", 1000f,  1000f));
		storageUnit.addItem(new FluidStorageConstruct("Oxygen", 1000f,  1000f));
		storageUnit.addItem(new FluidStorageConstruct(null,0f, 1000f));
		storageUnit.addItem(new FluidStorageConstruct(null,0f, 1000f));
		// This overload also passes a zero vector and two floats, unlike the two-argument resource
		// items above.
		storageUnit.addItem(new ResourceConstruct(ResourceType.PLASTIC_SCRAPS, 100, UPVector.ZERO_VECTOR, 0f, 0.3f));

		storageUnit.addItem(new FabricatorConstruct());
		storageUnit.addItem(new RecyclerConstruct());
		storageUnit.addItem(new RayTraceWeaponConstruct());

		//Also add some dev items
		storageUnit.addItem(new PlantConstruct());
		storageUnit.addItem(new GasPumpConstruct());
		storageUnit.addItem(new CanisterConstruct());

		// Constant heat drain
		aspectConstructs.add(new SimpleAspectConstruct<>(ConstantHeatAgentAspect.class, new ConstructFields().simpleField("FIELD_HeatPerSecond", -300)));

		// Only these three weapons get mounted in weapon slots; the mine dropper, missile launcher
		// and cargo scoop created next go into the cargo hold instead.
		ObjectConstruct energyGun = new EnergyGunConstruct("Energy gun", 10f, fullEnergy);
		LaserCannonConstruct laserCannonRight = new LaserCannonConstruct("Laser Cannon R-wing", 100f, fullEnergy);
		ObjectConstruct laserCannonLeft = new LaserCannonConstruct("Laser Cannon L-wing", 100f, fullEnergy);
		storageUnit.addItem(new MineDropperConstruct());
		storageUnit.addItem(new MissileLauncherConstruct("Missile Launcher", 10));
		storageUnit.addItem(new CargoScoopConstruct());

		// Weapons
		Map<Object, ObjectConstruct> weaponMap = new LinkedHashMap<>();
		// The counter is reset to -1 so the weapon keys restart at 0: energy gun 0, left cannon 1,
		// right cannon 2. Because LinkedHashMap keeps insertion order, the left cannon precedes
		// the right one even though it was created later.
		i=-1;
		weaponMap.put(++i, energyGun);
		weaponMap.put(++i, laserCannonLeft);
		weaponMap.put(++i, laserCannonRight);

		// Five slots are declared, but only keys 0 to 2 are filled here.
		aspectConstructs.add(new SimpleAspectConstruct<>(WeaponSlotAspect.class,
				new ConstructFields()
						.simpleField("FIELD_NumSlots", 5)
						.simpleField("FIELD_DefaultSlotConfiguration", SerializerFactory.serialize(new SlotConfiguration("Weapon", null, "images/slots/ship-weapon1.png", null))),
				new ConstructLinks().mapChildLink("LINK_Items", weaponMap)
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));

		// Explosive (for ships)
		aspectConstructs.add(new SimpleAspectConstruct<>(ExplosiveAspect.class, new ConstructFields()
				.simpleField("FIELD_ExplodeOnDestruction", true)
				.simpleField("FIELD_Strength", 50f)
				.simpleField("FIELD_WreckageSpriteType", "images/ships/harbor/harbor-g7-class1a-wrecked.png")
				.simpleField("FIELD_SoundExplosion", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "explosion", 1f, 0.75f, false))));

		aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class, new ConstructFields()
				.simpleField("FIELD_ObjectType", MapObjectType.SHIP)));
		aspectConstructs.add(new SimpleAspectConstruct<>(EnergyHubAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(EnterableSlotAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(AccessorySlotAspect.class));

		// Uses the single-entry link form, with key 0 and one cabin, instead of building a map.
		aspectConstructs.add(new SimpleAspectConstruct<>(PassengerCabinSlotAspect.class,
				new ConstructFields(),
				new ConstructLinks().mapChildLink("LINK_Items", 0, new PassengerCabinConstruct())));

		aspectConstructs.add(new SimpleAspectConstruct<>(SchematicAspect.class,
				new ConstructFields()
						.simpleField("FIELD_SpriteName", "images/ships/harbor/harbor-g7-class1a-schematic-backdrop.png")));

		// Docking and equipment
		aspectConstructs.add(new SimpleAspectConstruct<>(DockingAspect.class, new ConstructFields()
				.simpleField("FIELD_SoundDock", new SoundConfiguration("audio/sfx/equipmen/cargoScoop/cargo-scoop-open.ogg", "dock", 1f, 0.5f, false))
				.simpleField("FIELD_SoundUndock", new SoundConfiguration("audio/sfx/equipmen/cargoScoop/cargo-scoop-close.ogg", "undock", 1f, 0.5f, false))));
		// The slot counts per class are fixed; the linked items are the generator and the energy
		// storage under keys 0 and 1.
		aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentGridAspect.class,
				new ConstructFields()
						.simpleField("FIELD_SlotsClass1", 8)
						.simpleField("FIELD_SlotsClass2", 5)
						.simpleField("FIELD_SlotsClass3", 2),
				new ConstructLinks().mapChildLink("LINK_Items", equipmentMap)));
		Map<Object, ObjectConstruct> podMap = new LinkedHashMap<>();
		podMap.put(0, new EscapePodConstruct());
		aspectConstructs.add(new SimpleAspectConstruct<>(EscapePodSlotAspect.class,
				new ConstructFields(),
				new ConstructLinks().mapChildLink("LINK_Items", podMap)));

		// AI control is added only through this flag; choosing an infected ShipType changes only
		// the sprite fields and adds no AI.
		if(infected) {
			aspectConstructs.add(new SimpleAspectConstruct<>(AIControllerAspect.class,
					new ConstructFields().simpleField("FIELD_Stance", AIStance.INFECTED)));
		}
	}

	/**
	 * Each constant carries sprite data that the constructor copies into SpriteAspect, and nothing
	 * else in the ship depends on it.
	 */
	public enum ShipType {
		FLY_SCOUT("images/ships/harbor/harbor-g7-class1a.png", SpriteEffect.NORMAL, BlendingMode.DEFAULT),
		FLY_SCOUT_INFECTED("images/ships/harbor/harbor-g7-class1a.png", SpriteEffect.INFECTED, BlendingMode.MAPPED_ALPHA),
		FLY_SHIP_INFECTED("images/ships/infected/infected-ship-class1a.png", SpriteEffect.INFECTED, BlendingMode.MAPPED_ALPHA),
		;

		private final String spriteKey;
		private final SpriteEffect spriteEffect;
		private final BlendingMode blendingMode;

		ShipType(String spriteKey, SpriteEffect spriteEffect, BlendingMode blendingMode) {
			this.spriteKey = spriteKey;
			this.spriteEffect = spriteEffect;
			this.blendingMode = blendingMode;
		}

		public static ShipType getRandom() {
			ShipType[] arr = ShipType.values();
			// The bounds passed are 0 and length minus 1, which is 0 and 2 with the three
			// constants.
			return arr[RandomUtils.random(0, arr.length-1)];
		}
	}

}
