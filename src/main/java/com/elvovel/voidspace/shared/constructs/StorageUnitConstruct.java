/*
 * Builds a storage container blueprint from a physical core and an inventory aspect whose item
 * link is a map keyed by slot index. After construction, callers may add an enclosed space with
 * inOuterSpace and fill the container with addItem, which inserts each item at the lowest unused
 * key.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.constructs.MapChildLinkConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleChildConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;

import java.util.LinkedHashMap;

public class StorageUnitConstruct extends SimpleObjectConstruct {
    /**
     * Kept as a field so addItem can reach the LINK_Items map after the aspect has joined
     * aspectConstructs.
     */
    private final SimpleAspectConstruct<InventoryStorageAspect> storage;

    public StorageUnitConstruct(String nickname, int slotCount, int volumeCapacity) {
        // The nickname is used both as FIELD_Name and, passed through Dev.checkNotEmpty, as
        // FIELD_Nickname.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Class", "Storage")
                .simpleField("FIELD_Name", nickname)
                .simpleField("FIELD_Nickname", Dev.checkNotEmpty(nickname))));
        // The items link starts as an empty LinkedHashMap, so the first addItem gets key 0.
        this.storage = new SimpleAspectConstruct<>(InventoryStorageAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Count", slotCount)
                        .simpleField("FIELD_Capacity", volumeCapacity)
                , new ConstructLinks()
                        .mapChildLink("LINK_Items", new LinkedHashMap<>()));
        this.aspectConstructs.add(storage);
    }

    public void addItem(SimpleObjectConstruct item) {
        // The cast relies on the constructor having created LINK_Items with mapChildLink.
        MapChildLinkConstruct items = (MapChildLinkConstruct) storage.getChildLink("LINK_Items");
        items.addChildConstruct(findFreeSlot(items), new SimpleChildConstruct(item));
    }

    public void inOuterSpace() {
        this.aspectConstructs.add(new SimpleAspectConstruct<>(EnclosedSpaceAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Volume", 100000f)
                        .simpleField("FIELD_LeakyContainer", true)
                        .simpleField("FIELD_AllowDiffusionWithParent", false)
        ));
    }

    /**
     * Returns the lowest key from 0 to 99 that is absent; with keys {0, 1, 3} it returns 2. If all
     * 100 keys are taken it throws IllegalStateException. The bound of 100 does not depend on the
     * constructor's slotCount.
     */
    private Integer findFreeSlot(MapChildLinkConstruct items) {
        for (int i = 0; i < 100; i++) {
            if (!items.getChildConstructs().containsKey(i)) return i;
        }
        throw new IllegalStateException("Unable to find free slot");
    }
}
