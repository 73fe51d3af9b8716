/*
 * Builds a small ship entirely from fixed values: physics core, sprite, control, health,
 * collision, engine and storage slots, energy hub, enclosed space and fuel tank. Its single engine
 * is made through EngineConstruct's builder and placed in the engine slot under key 0. A
 * StorageUnitConstruct fills the storage slot in the same way. The engine's consumption key
 * "Hydrolox" is the same fluid name the pod's own tank is set to hold.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.DockingAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyStorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.EngineSlotAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.SchematicAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.WatcherAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

public class EscapePodConstruct extends SimpleObjectConstruct {

	/**
	 * Protected, so instances can be created only from this package or from subclasses.
	 */
	protected EscapePodConstruct() {
		
		aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
		        .simpleField("FIELD_Class", "Old World Escape Pod")
				.simpleField("FIELD_Name", "Escape Pod")
				.simpleField("FIELD_SelfMass", 1200)
				.simpleField("FIELD_Volume", 2500000)
				.simpleField("FIELD_Icon", "images/ships/escape1/escape-pod1-icon.png")
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
				.simpleField("FIELD_SpriteType", "images/ships/escape1/escape-pod1.png")
				.simpleField("FIELD_SpriteLevel", GameLayer.Level.SHIPS.name())
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(ControllableAspect.class));
		// The pod starts at full health, with 30 of 30.
		aspectConstructs.add(new SimpleAspectConstruct<>(DamageableAspect.class, new ConstructFields()
				.simpleField("FIELD_Health", 30)
				.simpleField("FIELD_MaxHealth", 30)
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(CollisionMarkerAspect.class, new ConstructFields()
				.simpleField("FIELD_ColliderTypeName", "DOCKABLE")
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(WatcherAspect.class));
		{
			// The brace block limits centralEngine and engineMap to this step. These values pass
			// build(): capacity 100 and rate 1.0 are above zero, acceleration 500000 and rcs
			// 100000 are above zero, and deceleration 200000 is not negative. Strafing is never
			// set, so it stays null. fluidType("Hydrolox", 1f) gives the engine a
			// FluidConsumptionAspect.
			ObjectConstruct centralEngine = EngineConstruct.builder()
	                .infoName("Old World Escape Pod")
	                .infoNickname("Central engine")
	                .energyCapacity(100f)
	                .energyConsumptionRate(1.0f)
	                .fullEnergy(true)
	                .accelerationPower(500_000)
	                .decelerationPower(200_000)
	                .rcsPower(100_000)
	                .fluidType("Hydrolox", 1f)
	                .build();

			// LinkedHashMap keeps insertion order. Key 0 labels the only entry, which the engine
			// slot receives through its LINK_Items child link.
			Map<Object, ObjectConstruct> engineMap = new LinkedHashMap<>();
	        engineMap.put(0, centralEngine);
			
			aspectConstructs.add(new SimpleAspectConstruct<>(EngineSlotAspect.class, new ConstructFields(), new ConstructLinks().mapChildLink("LINK_Items", engineMap)));
		}
		
		aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(ExplosiveAspect.class, new ConstructFields()
				.simpleField("FIELD_Strength", 50)
				.simpleField("FIELD_ExplodeOnDestruction", true)
				.simpleField("FIELD_WreckageSpriteType", "images/ships/harbor/harbor-g7-class1a-wrecked.png")
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class, new ConstructFields()
				.simpleField("FIELD_ObjectType", MapObjectType.SHIP.name())
		));
		// Both charge settings are stored as enum constant names via name(), so the fields hold
		// strings that must match EnergyHubAspect.ChargeType constants.
		aspectConstructs.add(new SimpleAspectConstruct<>(EnergyHubAspect.class, new ConstructFields()
				.simpleField("FIELD_ChargeInitially", true)
				.simpleField("FIELD_ChargeType", EnergyHubAspect.ChargeType.MASTER_FIRST.name())
				.simpleField("FIELD_DischargeType", EnergyHubAspect.ChargeType.SLAVE_FIRST.name())
		));
		aspectConstructs.add(new SimpleAspectConstruct<>(EnterableSlotAspect.class));
		aspectConstructs.add(new SimpleAspectConstruct<>(SchematicAspect.class, new ConstructFields()
				.simpleField("FIELD_SpriteName", "images/ships/harbor/harbor-g7-class1a-schematic-backdrop.png")
		));

		aspectConstructs.add(new SimpleAspectConstruct<>(DockingAspect.class));

        aspectConstructs.add(new SimpleAspectConstruct<>(EnclosedSpaceAspect.class, new ConstructFields()
        		.simpleField("FIELD_SelfConcentration", 10_000)
                .simpleField("FIELD_Volume", 1_000)
        ));
		aspectConstructs.add(new SimpleAspectConstruct<>(EnergyStorageSlotAspect.class, new ConstructFields()
		));
		// Fluid type and forced type both name "Hydrolox", the same key the central engine
		// consumes. The tank starts full, at 100 of a maximum 100.
		aspectConstructs.add(new SimpleAspectConstruct<>(FluidStorageAspect.class, new ConstructFields()
				.simpleField("FIELD_FluidType", "Hydrolox")
				.simpleField("FIELD_ForcedType", "Hydrolox")
				.simpleField("FIELD_CurrentVolume", 100)
				.simpleField("FIELD_MaxVolume", 100)
		));
        
        // Linked the same way as the engine, as the single entry under key 0 in the storage slot's
        // LINK_Items.
        final ObjectConstruct cargoHold = new StorageUnitConstruct("Main cargo hold", 16, 2_000_000);

        Map<Object, ObjectConstruct> storageMap = new LinkedHashMap<>();
        storageMap.put(0, cargoHold);

        aspectConstructs.add(new SimpleAspectConstruct<>(StorageSlotAspect.class, new ConstructFields(), new ConstructLinks().mapChildLink("LINK_Items", storageMap)));

	}
}
