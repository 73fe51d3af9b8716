/*
 * Describes a cargo scoop item as four aspect entries added in the constructor: a physical core
 * with name, volume, self mass and icon, an equipment status aspect, an object scoop aspect
 * holding three sound configurations, and an attributes aspect. There is no explicit super() call,
 * but Java still runs the superclass's no-argument constructor first, so the inherited list exists
 * before the adds.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.AttributesAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.ObjectScoopAspect;

public class CargoScoopConstruct extends SimpleObjectConstruct {
    
    public CargoScoopConstruct() {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Name", "Cargo Scoop")
                        .simpleField("FIELD_Volume", 2_973_000)
                        .simpleField("FIELD_SelfMass", 300)
                        .simpleField("FIELD_Icon","images/icons/ship-equipment/cargo-scoop1")
        ));
        
        // Only the aspect class is passed here, so no field values are set.
        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));
        
        // The close, open and pick-up fields each get their own SoundConfiguration. Each one has a
        // file path, a short key, the same two floats (1.0 and 0.5) and false.
        aspectConstructs.add(new SimpleAspectConstruct<>(ObjectScoopAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SoundCloseScoop",
                                new SoundConfiguration("audio/sfx/equipment/cargoScoop/cargo-scoop-close.ogg", "cargoClose", 1.0f, 0.5f, false))
                        .simpleField("FIELD_SoundOpenScoop",
                                new SoundConfiguration("audio/sfx/equipment/cargoScoop/cargo-scoop-open.audioFiletype.ogg", "cargoOpen", 1.0f, 0.5f, false))
                        .simpleField("FIELD_SoundPickUp", 
                                new SoundConfiguration("audio/sfx/equipment/cargoScoop/cargo-scoop-pickup.audioFiletype.ogg", "cargoPickUp", 1.0f, 0.5f, false))
        ));
        
        // The type argument is written out instead of using the diamond, which behaves the same.
        aspectConstructs.add(new SimpleAspectConstruct<AttributesAspect>(AttributesAspect.class));
    }

}
