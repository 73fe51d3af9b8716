/*
 * Builds the aspect list for an active invention object in its constructor, appending to the
 * inherited aspectConstructs list. The aspects are a physical core with fixed mass, volume and
 * drag, an info overlay, selection, a sprite, and an ActiveInventionAspect holding the values read
 * from ActiveInventionInitData. Fields are passed by string key through ConstructFields. When
 * construction data is present, it is rebuilt into a fresh RecipeConstructionData, and each slot's
 * object uid also becomes a UPObjectReference in a separate list.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.ActiveInventionInitData;
import com.elvovel.voidspace.shared.aspects.ActiveInventionAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;

import java.util.Map;

public class ActiveInventionConstruct extends SimpleObjectConstruct {

    /**
     * MASS fills both FIELD_SelfMass and FIELD_TotalMass, so the two start equal; VOLUME goes to
     * FIELD_Volume.
     */
    public final static float MASS = 1f;
    public final static float VOLUME = 1000f;

    /**
     * Location and rotation come from the caller; everything else is read from initData, which
     * must be non-null because its fields are dereferenced directly.
     */
    public ActiveInventionConstruct(UPVector location, float rotation, ActiveInventionInitData initData) {
        // Drag 0.5 and sector grid size 1 are fixed; a null icon key falls back to the
        // unknown-icon image path, while name and rarity are passed through as given.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", location)
                        .simpleField("FIELD_Rotation", rotation)
                        .simpleField("FIELD_Drag", 0.5f)
                        .simpleField("FIELD_SelfMass", MASS)
                        .simpleField("FIELD_TotalMass", MASS)
                        .simpleField("FIELD_Volume", VOLUME)
                        .simpleField("FIELD_SectorGridSize", 1)
                        .simpleField("FIELD_Class", "ActiveInvention")
                        .simpleField("FIELD_Name", initData.name)
                        .simpleField("FIELD_Icon", initData.iconSpriteTypeKey != null ? initData.iconSpriteTypeKey : "images/icons/unknown-icon-2.png")
                        .simpleField("FIELD_Rarity", initData.rarity)
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        // The sprite type uses the same unknown-icon fallback when spriteTypeKey is null; scale
        // and effect are copied without checks.
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteType", initData.spriteTypeKey != null ? initData.spriteTypeKey : "images/icons/unknown-icon-2.png")
                .simpleField("FIELD_SpriteScale", initData.spriteScale)
                .simpleField("FIELD_SpriteEffect", initData.spriteEffect)
        ));


        // The ActiveInventionAspect is created only after the optional construction block below,
        // which calls simpleField on this same fields object.
        ConstructFields fields = new ConstructFields()
                .simpleField("FIELD_InventionAction", initData.inventionAction)
                .simpleField("FIELD_InventionId", initData.inventionId)
                .simpleField("FIELD_OwnerPublicId", initData.ownerPublicId)
                .simpleField("FIELD_TotalPointsRequired", initData.totalPointsRequired)
                .simpleField("FIELD_TotalIterations", initData.totalIterations)
                .simpleField("FIELD_LastTotalPointRate", initData.initialPointRate)
                .simpleField("FIELD_StructureSnap", initData.structureSnap)
                .simpleField("FIELD_Recipe", initData.recipe);

        // Without construction data the aspect gets neither FIELD_ConstructionData nor
        // FIELD_ConstructionDataObjects.
        if (initData.constructionData != null) {
            // Filled entry by entry from the source, so the aspect receives this new instance
            // rather than the object held in initData.
            RecipeConstructionData constructionData = new RecipeConstructionData();
            constructionData.improvementSkillId = initData.constructionData.improvementSkillId;
            // One reference per slot, in the order getSlotData yields them; for two slots with
            // uids a and b, the list holds a then b.
            UPList<UPObjectReference> constructionObjects = new UPListImpl<>(UPObjectReference.class);
            for (RecipeConstructionSlotData slotData : initData.constructionData.getSlotData()) {
                String objectUid = slotData.objectUid;
                constructionObjects.add(new UPObjectReference(objectUid));
                // Only objectUid and slotId are copied into a new slot object.
                RecipeConstructionSlotData slotDataCopy = new RecipeConstructionSlotData();
                slotDataCopy.objectUid = slotData.objectUid;
                slotDataCopy.slotId = slotData.slotId;
                constructionData.addSlot(slotDataCopy);
            }
            // User field values, distributions and fields to upgrade are re-added one by one
            // through the new object's add methods.
            for(Map.Entry<String, String> userFieldValue: initData.constructionData.getUserFieldValues().entrySet()) {
                constructionData.addUserFieldValue(userFieldValue.getKey(), userFieldValue.getValue());
            }
            for(Map.Entry<String, Double> userFieldDistribution: initData.constructionData.getUserFieldDistributions().entrySet()) {
                constructionData.addUserFieldDistribution(userFieldDistribution.getKey(), userFieldDistribution.getValue());
            }
            for(String fieldToUpgrade: initData.constructionData.getFieldsToUpgrade()) {
                constructionData.addFieldToUpgrade(fieldToUpgrade);
            }

            // Both construction fields are set together, so the data and its reference list are
            // present as a pair.
            fields.simpleField("FIELD_ConstructionData", constructionData)
                    .simpleField("FIELD_ConstructionDataObjects", constructionObjects);
        }

        aspectConstructs.add(new SimpleAspectConstruct<>(ActiveInventionAspect.class, fields));
    }
}
