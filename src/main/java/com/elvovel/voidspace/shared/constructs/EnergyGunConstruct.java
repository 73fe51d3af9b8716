/*
 * Defines a plasma gun item on top of VoidspaceConstruct, whose inherited helpers add the basic
 * item aspects first and the wear-and-tear aspects last. Between them it adds a physical core with
 * identity fields and EPIC rarity, an energy gun aspect linked to a child plasma shot template,
 * and an internal energy storage sized by maxCapacity.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.EnergyGunAspect;
import com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect;

public class EnergyGunConstruct extends VoidspaceConstruct {

    public EnergyGunConstruct(String nickName, float maxCapacity, boolean startFull) {

        // This is called before any other add, so the basic item aspects come first in the list.
        addBasicItemAspects();

        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class",      "Energy Gun")
                        .simpleField("FIELD_Name",       "Thunderbolt Plasma Gun Mk V")
                        .simpleField("FIELD_Nickname",   nickName)
                        .simpleField("FIELD_Rarity",     Rarity.EPIC.name())
                        .simpleField("FIELD_Icon",       "images/icons/ship-equipment/plasma-gun1")
        ));

        // The fire load uses the same maxCapacity as the storage capacity below; for example, 100
        // gives 100 for both. Each gun gets its own new PlasmaShotConstruct as its single
        // projectile child link.
        aspectConstructs.add(new SimpleAspectConstruct<>(EnergyGunAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_LoadToFire", maxCapacity)
                        .simpleField("FIELD_SoundFireWeapon",
                                new SoundConfiguration("audio/plasma-shot-2.ogg","fire",0.5f, 1f, false))
                ,
                new ConstructLinks()
                        .singleChildLink("LINK_Projectile", new PlasmaShotConstruct())
                ));

        // startFull chooses the starting load. With maxCapacity 100, true gives 100 and false
        // gives 0; the cast makes both ternary branches floats.
        aspectConstructs.add(new SimpleAspectConstruct<>(IndependentEnergyStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Internal", true)
                        .simpleField("FIELD_Capacity", maxCapacity)
                        .simpleField("FIELD_CurrentLoad", startFull ? maxCapacity : (float) 0)
        ));

        // Passes the integers 50 and 150 to the inherited helper, which gives them their meaning.
        addWearAndTearAspects(50, 150);
    }

}
