/*
 * Creates a hydrogen generator equipment item whose only input is its nickname. The constructor
 * adds, in order: a physical core with class, name, nickname, size class and icon; a generator
 * aspect with a maximum output; equipment and equipment-status aspects with no fields; and a
 * sprite aspect. The sprite image has the same path as the icon plus a .png ending.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect;

public class EnergyGeneratorConstruct extends SimpleObjectConstruct {
    
    public EnergyGeneratorConstruct(String nickName) {
        
        // The size class is the String "1", not a number.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Class", "Hydrogen Generator")
                        .simpleField("FIELD_Name", "Acme Hydrogen Generator Mk II")
                        .simpleField("FIELD_Nickname", nickName)
                        .simpleField("FIELD_SizeClass", "1")
                        .simpleField("FIELD_Icon", "images/icons/something3")
        ));

        // The maximum output is the int literal 5000, not a float.
        aspectConstructs.add(new SimpleAspectConstruct<>(EnergyGeneratorAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_MaximumOutput", 5000)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentAspect.class));

        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));

        
        // The scale is the double literal 0.3, whereas ControllableSpriteConstruct passes a float.
        // No sprite level is set here.
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", "images/icons/something3.png")
                        .simpleField("FIELD_SpriteScale", 0.3)
        ));
        
        
    }

}
