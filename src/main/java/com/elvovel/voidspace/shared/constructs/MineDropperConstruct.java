/*
 * Builds a legendary mine dropper item: a physical core with names and icon, a launcher with a
 * launch speed of 100, and an inventory storage with a count of 1 whose default slot accepts items
 * whose class is Mine. The inventory is preloaded through a child link at key 0 with one stack of
 * five mines built by MineConstruct.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.LauncherAspect;

public class MineDropperConstruct extends SimpleObjectConstruct
{

    public MineDropperConstruct()
    {
        aspectConstructs.add(new SimpleAspectConstruct<>(
                UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Mine Dropper")
                        .simpleField("FIELD_Name", "Generic Mine Dropper")
                        .simpleField("FIELD_Nickname", "Mine dropper")
                        .simpleField("FIELD_Rarity", Rarity.LEGENDARY.name())
                        .simpleField("FIELD_Icon", "images/icons/ship-equipment/mine-launcher1")
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                LauncherAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_LaunchSpeed", 100f)
        ));

        // The stack size of 5 matches the FIELD_Capacity of 5 set below, so any change to one
        // should be checked against the other.
        MineConstruct mineStackConstruct = new MineConstruct(5);
        aspectConstructs.add(new SimpleAspectConstruct<>(
                InventoryStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Count", 1)
                        .simpleField("FIELD_DefaultSlotConfiguration", SerializerFactory.serialize(
                                new SlotConfiguration("Mine", new FieldMatcher("FIELD_Class==Mine"), null, null)))
                        .simpleField("FIELD_Capacity", 5),
                new ConstructLinks().mapChildLink("LINK_Items", 0, mineStackConstruct)
        ));
    }
}
