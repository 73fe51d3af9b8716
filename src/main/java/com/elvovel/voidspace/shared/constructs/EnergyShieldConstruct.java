/*
 * Defines an energy shield item from a nickname, a capacity and a start-full flag. It extends
 * SimpleObjectConstruct directly instead of VoidspaceConstruct, so no basic-item or wear-and-tear
 * helpers run. It adds a physical core with JUNK rarity, an internal energy storage, and a shield
 * aspect with a damage conversion factor, a minimum load, an enabled flag and a damage sound.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.EnergyShieldAspect;
import com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect;

public class EnergyShieldConstruct extends SimpleObjectConstruct {

    public EnergyShieldConstruct(String nickName, float maxCapacity, boolean startFull) {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Energy Shield")
                        .simpleField("FIELD_Name", "Sunbeam Energy Shield SH1")
                        .simpleField("FIELD_Nickname", nickName)
                        .simpleField("FIELD_Rarity", Rarity.JUNK.name())
                        .simpleField("FIELD_Icon", "images/icons/ship-equipment/shield-generator1")
        ));

        // Uses the same starting-load rule as the gun: startFull true sets the load to
        // maxCapacity, and false sets it to 0f.
        aspectConstructs.add(new SimpleAspectConstruct<>(IndependentEnergyStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Internal", true)
                        .simpleField("FIELD_Capacity", maxCapacity)
                        .simpleField("FIELD_CurrentLoad", startFull ? maxCapacity : (float) 0)
        ));


        // The factor 2.6 and the minimum load of 20 are fixed whatever maxCapacity is, and the
        // shield starts enabled. Its sound's second float is 1.25, against 0.5 for the scoop
        // sounds.
        aspectConstructs.add(new SimpleAspectConstruct<>(EnergyShieldAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_DamageConversionFactor", 2.6f)
                        .simpleField("FIELD_MinimumRequiredLoad", 20f)
                        .simpleField("FIELD_Enabled", true)
                        .simpleField("FIELD_SoundShieldDamage",
                                new SoundConfiguration("audio/sfx/combat/shield/sfx_combat_shield_basic_01.ogg","damage",1.0f, 1.25f, false))
        ));

    }

}
