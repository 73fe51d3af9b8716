/*
 * Builds a rare laser cannon item on top of the shared item and wear aspects from
 * VoidspaceConstruct. Its cannon aspect links one child beam construct, and its internal energy
 * store has capacity availablePower. The store starts full only when initializeFullLoad is set and
 * starts empty otherwise. The nickname is the only text that differs between cannons.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect;
import com.elvovel.voidspace.shared.aspects.LaserCannonAspect;

public class LaserCannonConstruct extends VoidspaceConstruct
{

    public LaserCannonConstruct(String nickname, float availablePower, boolean initializeFullLoad)
    {
        super();

        // The shared item aspects go into aspectConstructs before the type-specific ones, and the
        // wear aspects are added last.
        addBasicItemAspects();

        aspectConstructs.add(new SimpleAspectConstruct<>(
                UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Laser Cannon")
                        .simpleField("FIELD_Name", "Naginata Laser Cannon")
                        .simpleField("FIELD_Nickname", nickname)
                        .simpleField("FIELD_Rarity", Rarity.RARE.name())
                        .simpleField("FIELD_Icon", "images/icons/ship-equipment/laser1")
        ));

        // The fire load of 10 and the consumption rate of 25 are fixed for every cannon, whatever
        // availablePower is passed in.
        aspectConstructs.add(new SimpleAspectConstruct<>(
                LaserCannonAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_LoadToFire", 10f)
                        .simpleField("FIELD_EnergyConsumptionRate", 25f)
                        .simpleField("FIELD_SoundFireWeapon", new SoundConfiguration("audio/sfx/combat/laser/sfx_laser_basic_01.ogg", "fire", 1f, 1f, true)),
                new ConstructLinks()
                        .singleChildLink("LINK_LaserBeam", new LaserBeamConstruct())
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                IndependentEnergyStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Internal", true)
                        .simpleField("FIELD_Capacity", availablePower)
                        .simpleField("FIELD_CurrentLoad", initializeFullLoad ? availablePower : 0)
        ));

        addWearAndTearAspects(20f, 120f);
    }
}
