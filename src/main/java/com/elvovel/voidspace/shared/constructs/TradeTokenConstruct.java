/*
 * Builds a trade token that mirrors an existing object. It copies the object's position, mass,
 * volume, icon and name from the object's core aspect, and copies the object's sprite when it has
 * one. A TradeTokenAspect records the object's uid, the token type and the trade id. The token's
 * own uid is derived from the type and the object uid.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.TradeTokenAspect;

public class TradeTokenConstruct extends SimpleObjectConstruct {

    public TradeTokenConstruct(UPObject obj, TradeTokenAspect.TradeTokenType type, Long tradeId) {
        final UPPhysicalCoreAspect coreAspect = obj.getCoreAspect();
        // SelfMass takes the source's total mass, so the token's self and total mass are equal.
        // Rotation is reset to 0, and the name gets a "Trade: " prefix.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Location", coreAspect.getLocation())
                .simpleField("FIELD_Rotation", 0f)
                .simpleField("FIELD_SelfMass", coreAspect.getTotalMass())
                .simpleField("FIELD_TotalMass", coreAspect.getTotalMass())
                .simpleField("FIELD_Volume", coreAspect.getVolume())
                .simpleField("FIELD_Icon", coreAspect.getIcon())
                .simpleField("FIELD_Name", "Trade: " + coreAspect.getInfoName())
                .simpleField("FIELD_Class", "Trade Token")
        ));
        // When the object has no SpriteAspect, the sprite type is null and the scale falls back to
        // 1.
        final SpriteAspect spriteAspect = obj.getAspect(SpriteAspect.class);
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteType", spriteAspect != null ? spriteAspect.getSpriteTypeKey() : null)
                .simpleField("FIELD_SpriteScale", spriteAspect != null ? spriteAspect.getScale() : 1f)
        ));
        this.aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class
        ));
        // The type is stored as the enum value here, while the uid below uses its string form;
        // tradeId is stored as given, including null.
        this.aspectConstructs.add(new SimpleAspectConstruct<>(TradeTokenAspect.class, new ConstructFields()
                .simpleField("FIELD_ObjectUid", obj.getUid())
                .simpleField("FIELD_Type", type)
                .simpleField("FIELD_TradeId", tradeId)
        ));
        // For type T and object uid U the uid is "trade:T:U", so two tokens for the same object
        // and type get the same uid.
        this.setUid("trade:" + type + ":" + obj.getUid());
    }

}
