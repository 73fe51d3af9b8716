/*
 * Describes a floating resource crate as a list of aspect constructs that the constructor appends
 * to the inherited aspectConstructs. The physical core gets the caller's location and rotation
 * plus fixed drag, mass and naming, and the sprite aspect gets the caller's visibility flag. A
 * single storage unit is linked through the storage slot aspect and then filled with one resource
 * construct per map entry. Info overlay, selection, map and controller aspects follow with default
 * fields, except the map type, which is set explicitly.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.ObjectControllerAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.Map;

public class ResourceCrateConstruct extends SimpleObjectConstruct {
    public ResourceCrateConstruct(Map<ResourceType, Integer> resources, UPVector location, float rotation, boolean visible) {
        // Both the map and the location must be non-null; rotation and visibility are primitives
        // and need no check. An empty map is accepted and yields an empty storage unit.
        Dev.checkNotNull(resources);
        Dev.checkNotNull(location);

        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
            .simpleField("FIELD_Location", location)
            .simpleField("FIELD_Rotation", rotation)
            .simpleField("FIELD_Drag", 0.5f)
            .simpleField("FIELD_RotationDrag", 0.8f)
            .simpleField("FIELD_SelfMass", 1f)
            .simpleField("FIELD_TotalMass", 1f)
            .simpleField("FIELD_SectorGridSize", 1)
            .simpleField("FIELD_Class", "Crate")
            .simpleField("FIELD_Name", "Resource crate")));
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
            .simpleField("FIELD_SpriteType", "spacecrate1")
            .simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
            .simpleField("FIELD_Visible", visible)));

        // The same storage object is referenced by the slot link below and by the loop that adds
        // items.
        var storage = new StorageUnitConstruct("Storage", 50, 3000);
        aspectConstructs.add(new SimpleAspectConstruct<>(StorageSlotAspect.class, new ConstructFields(), new ConstructLinks()
            .mapChildLink("LINK_Items", 0, storage)));

        // Each entry becomes one item of that type and amount, so {IRON_ORE=10, HYDROGEN=5} adds
        // two items. Item order follows the map's own iteration order.
        for(var entry: resources.entrySet()) {
            var resource = new ResourceConstruct(entry.getKey(), entry.getValue());
            storage.addItem(resource);
        }

        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        // Crates are always shown on the map with type UNKNOWN.
        aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class, new ConstructFields()
            .simpleField("FIELD_ObjectType", MapObjectType.UNKNOWN)));
        aspectConstructs.add(new SimpleAspectConstruct<>(ObjectControllerAspect.class));
    }
}
