/*
 * Assembles the blueprint for a player space suit as a list of aspect constructs, each pairing an
 * aspect class with preset field values and, for the slot aspects, child links to prebuilt item
 * constructs. The constructor fills the inherited aspectConstructs list in a single pass. The
 * physical core, enclosed volume, damage, sprite, collision, energy, engine, heat, storage and
 * equipment settings all come from the constants below plus the caller's location, rotation and
 * energy flag. Nested constructs such as the storage unit are fully built and filled before they
 * are linked into their slot.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.AccessorySlotAspect;
import com.elvovel.voidspace.shared.aspects.AnchoringAspect;
import com.elvovel.voidspace.shared.aspects.CollectorAspect;
import com.elvovel.voidspace.shared.aspects.ConstantHeatAgentAspect;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyStorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.EngineSlotAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.HeatHubAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect;
import com.elvovel.voidspace.shared.aspects.SchematicAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.vsdata.shared.SlotLockState;

public class SpaceSuitConstruct extends SimpleObjectConstruct {
    /**
     * Location and rotation go only into the physical core. fullEnergy is used only by the engine
     * builder, so the energy storage placed in slot 0 is created the same way whatever value is
     * passed.
     */
    public SpaceSuitConstruct(UPVector location, float rotation, boolean fullEnergy) {
        // Self mass and total mass are given the same 200f value. Class and name are fixed
        // strings, so every suit built here carries the same model name.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Location", location)
                .simpleField("FIELD_Rotation", rotation)
                .simpleField("FIELD_SelfMass", 200f)
                .simpleField("FIELD_TotalMass", 200f)
                .simpleField("FIELD_SectorGridSize", 1)
                .simpleField("FIELD_Class", "Basic Space Suit")
                .simpleField("FIELD_Name", "Praetorian Mk I")));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(ControllableAspect.class));
        // FIELD_AllowDiffusionWithParent is true for the suit's 100-unit volume, while the
        // enclosed space that inOuterSpace gives the storage unit further down sets it to false.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EnclosedSpaceAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Volume", 100f)
                        .simpleField("FIELD_SelfConcentration", 0.85f)
                        .simpleField("FIELD_AllowDiffusionWithParent", true)
                        .simpleField("FIELD_AlwaysSuckIn", true)
        ));
        // Health starts equal to MaxHealth, so a new suit is undamaged. All three hit sounds use
        // the same audio file and label and differ only in their two numeric arguments: 0.4/1.5,
        // 0.6/1.0 and 0.8/0.75.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(DamageableAspect.class, new ConstructFields()
                .simpleField("FIELD_MaxHealth", 100f)
                .simpleField("FIELD_Health", 100f)
                .simpleField("FIELD_SoundLightHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 0.4f, 1.5f, false))
                .simpleField("FIELD_SoundModerateHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 0.6f, 1.0f, false))
                .simpleField("FIELD_SoundCriticalHit", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "light", 0.8f, 0.75f, false))));
        // The sprite level is stored as the enum constant's name string, while the map object type
        // further down is stored as the enum value itself.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteType", "images/suits/standard1-normal.png")
                .simpleField("FIELD_SpriteScale", 0.5f)
                .simpleField("FIELD_SpriteLevel", GameLayer.Level.SPACE_SUIT.name())
        ));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(CollisionCircleAspect.class, new ConstructFields()
                .simpleField("FIELD_Radius", 5.0f)));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SpaceSuitAspect.class));
        // Kept in a local so it can be placed at key 0 of the five-slot energy storage map; keys 1
        // to 4 start empty.
        ObjectConstruct mainEnergyStorage = new EnergyStorageConstruct("Space suit energy storage", 1200f);
        // The lock state is stored as the enum's toString, as for the engine slot.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EnergyStorageSlotAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_NumSlots", 5)
                        .simpleField("FIELD_LockState", SlotLockState.LOCKED.toString()),
                new ConstructLinks()
                        .mapChildLink("LINK_Items", 0, mainEnergyStorage)
        ));
        // Deceleration and strafing powers are zero, so only acceleration and RCS power are
        // nonzero for this suit's engine.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EngineSlotAspect.class, new ConstructFields()
                .simpleField("FIELD_LockState", SlotLockState.LOCKED.toString()),
                new ConstructLinks().mapChildLink("LINK_Items", 0,
                        EngineConstruct.builder()
                                .infoName("H-TEC Hydrogen Rocket Engine 9600XT")
                                .infoNickname("Space suit engine")
                                .energyCapacity(100f)
                                .energyConsumptionRate(1f)
                                .fullEnergy(fullEnergy)
                                .accelerationPower(10500f)
                                .decelerationPower(0f)
                                .rcsPower(9000f)
                                .strafingPower(0f)
                                .build())
        ));
        // The storage unit is completed before it is linked. inOuterSpace adds its own
        // EnclosedSpaceAspect, and addItem places the fabricator at the lowest free key, which is
        // 0 because the unit's item map starts empty.
        StorageUnitConstruct storage = new StorageUnitConstruct("Space suit storage", 6, 400000);
        storage.inOuterSpace();
        storage.addItem(new FabricatorConstruct());
        this.aspectConstructs.add(new SimpleAspectConstruct<>(HeatHubAspect.class));
        // Pairs a constant heat agent of -100 per second with the HeatHubAspect added just before
        // it.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(ConstantHeatAgentAspect.class, new ConstructFields()
                .simpleField("FIELD_HeatPerSecond", -100)));
        // This slot's lock state is INVISIBLE rather than LOCKED, and it holds the storage unit at
        // key 0.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(StorageSlotAspect.class, new ConstructFields()
                .simpleField("FIELD_LockState", SlotLockState.INVISIBLE.toString()),
                new ConstructLinks().mapChildLink("LINK_Items", 0, storage)
        ));
        // These aspects are added without ConstructFields or links.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(CollectorAspect.class));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EnergyHubAspect.class));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class, new ConstructFields()
                .simpleField("FIELD_ObjectType", MapObjectType.SPACE_SUIT)));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(AnchoringAspect.class));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));
        // Assigned inside the link expression below. The pickaxe is a SimpleObjectConstruct built
        // inline from a physical core with class, name and icon, plus a MiningEquipmentAspect.
        ObjectConstruct miningEquipment;
        // Two accessory slots with the pickaxe at key 0. Unlike the other slot aspects, no
        // FIELD_LockState is set here.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(AccessorySlotAspect.class, new ConstructFields()
                .simpleField("FIELD_NumSlots", 2),
                new ConstructLinks().mapChildLink("LINK_Items", 0,
                        miningEquipment = new SimpleObjectConstruct(
                                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                                        .simpleField("FIELD_Class", "Equipment")
                                        .simpleField("FIELD_Name", "Pickaxe")
                                        .simpleField("FIELD_Icon", "images/icons/pickaxe-icon")),
                                new SimpleAspectConstruct<>(MiningEquipmentAspect.class)
                        ))
        ));
        // The schematic refers to a GUI image path rather than the in-world suit sprite set above.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SchematicAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteName", "images/GUI/ui2/character-equipment2.png")));

    }
}
