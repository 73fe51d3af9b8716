/*
 * Builds a sprite-driven object that starts at the given position with unit mass and drag. It is
 * drawn from the given image on the ships layer and shown on the map as an unknown object type. It
 * also gets info-overlay, selection and sprite-controller aspects. The image and the start
 * position are the only inputs per instance; every other value is fixed.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SpriteControllerAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

/**
 * A sprite that is driven by a sprite controller.
 */
public class ControllableSpriteConstruct extends SimpleObjectConstruct {

    public ControllableSpriteConstruct(String spriteImage, UPVector startingPosition) {
        // The object starts unrotated, with drag, rotation drag, self mass and total mass all set
        // to 1 and a sector grid size of 1. Its class and name both read SpriteController.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", startingPosition)
                        .simpleField("FIELD_Rotation", 0f)
                        .simpleField("FIELD_Drag", 1f)
                        .simpleField("FIELD_RotationDrag", 1f)
                        .simpleField("FIELD_SelfMass", 1f)
                        .simpleField("FIELD_TotalMass", 1f)
                        .simpleField("FIELD_SectorGridSize", 1)
                        .simpleField("FIELD_Class", "SpriteController")
                        .simpleField("FIELD_Name", "SpriteController")
        ));

        // The layer is stored as its enum constant's name, a String. The map type below is stored
        // as the MapObjectType constant itself.
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", spriteImage)
                        .simpleField("FIELD_SpriteLevel", GameLayer.Level.SHIPS.name())
                        .simpleField("FIELD_SpriteScale", 1f)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectType", MapObjectType.UNKNOWN)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
        
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteControllerAspect.class));
    }

}
