/*
 * Shared base for recipes built from an idea definition. populatePoolWith loads generic entity
 * requirements (GERs) through the entity pool in two waves. The first wave loads the GER entities;
 * the second loads the entity requirements and affectors those GERs point to, so the pool holds
 * everything that GEFRecipeSlot later fetches with pool.get. addCategory and addCategoryEmbedded
 * then turn each 2D option list into a GEFRecipeCategory of slots. The constructor leaves
 * categories null, so a subclass must assign it before adding any category.
 */
package com.elvovel.gef.elements.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.db.GEFGenericEntityRequirement;
import com.elvovel.gef.db.GEFIdeaDef;
import com.elvovel.gef.db.defaultimpl.GenericEntityRequirementEmbeddedEntity;
import com.elvovel.gef.db.defaultimpl.GenericEntityRequirementEntity;
import com.elvovel.gefcommon.shared.elements.Recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GEFRecipeBase implements Recipe {

    protected final GEFEntityPool pool;
    protected final GEFIdeaDef ideaDef;
    protected List<GEFRecipeCategory> categories;

    public GEFRecipeBase(GEFEntityPool pool, GEFIdeaDef ideaDef) {
        this.pool = pool;
        this.ideaDef = ideaDef;
    }

    @Override
    public List<GEFRecipeCategory> getCategories() {
        return categories;
    }

    @SafeVarargs
    protected final void populatePoolWith(List<List<Key>>... ger2DLists) {
        if (ger2DLists == null || ger2DLists.length == 0) return;

        for (List<List<Key>> ger2DList : ger2DLists) {
            if (ger2DList == null || ger2DList.isEmpty()) continue;

            for (List<Key> row : ger2DList) {
                pool.addToQueue(row);
            }
        }

        // Load all the GERs
        Map<Key, PropertyContainerCachedEntity> gerEntities = pool.loadEntities();
        // Only the first wave's result is wrapped; the map from the second loadEntities is not
        // kept, because later reads go through pool.get.
        List<GenericEntityRequirementEntity> gers = GenericEntityRequirementEntity.wrap(gerEntities.values());

        // Queue the entity requirements and affectors of every GER
        for (GEFGenericEntityRequirement ger : gers) {
            // These keys are only known once the GERs are loaded, which is why loading happens
            // twice.
            pool.addToQueue(ger.getEntityRequirement());
            pool.addToQueue(ger.getResultingFieldAffectorsShared());
            pool.addToQueue(ger.getProcessAffectorsShared());
        }

        // Load the rest of the entities
        pool.loadEntities();
    }


    /**
     * Each inner list becomes one slot, with an id made of the field name and the slot's position,
     * e.g. "inputs:0" and "inputs:1". The keys must already be loaded by populatePoolWith, because
     * pool.get reads from the pool. A null or empty category adds nothing.
     */
    protected void addCategory(List<List<Key>> category, String categoryName, String fieldNameOnEntity, GEFIdeaDef ideaDef, boolean isRequired) {
        if (category == null || category.isEmpty()) return;

        int slotIndex = 0;
        List<GEFRecipeSlot> slots = new ArrayList<>();
        for (List<Key> gerKeys : category) {
            List<PropertyContainerCachedEntity> gerOptionEntities = (List<PropertyContainerCachedEntity>) pool.get(gerKeys);
            List<GEFGenericEntityRequirement> gerOptions = (List<GEFGenericEntityRequirement>) (List) GenericEntityRequirementEntity.wrap(gerOptionEntities);
            String slotId = fieldNameOnEntity + ":" + slotIndex;
            slots.add(new GEFRecipeSlot(pool, gerOptions, slotId));
            slotIndex++;
        }
        categories.add(new GEFRecipeCategory(categoryName, isRequired, slots));
    }

    protected void addCategoryEmbedded(List<List<EmbeddedEntity>> category, String categoryName, String fieldNameOnEntity, GEFIdeaDef ideaDef, boolean isRequired) {
        if (category == null || category.isEmpty()) return;

        int slotIndex = 0;
        List<GEFRecipeSlot> slots = new ArrayList<>();
        int rawGERIndex = 0;
        for (List<EmbeddedEntity> rawEEList : category) {
            List<GEFGenericEntityRequirement> gerOptions = new ArrayList<>();
            for (EmbeddedEntity rawEE : rawEEList) {
                GenericEntityRequirementEmbeddedEntity ger = new GenericEntityRequirementEmbeddedEntity(ideaDef.getOwningEntity(), rawEE, "GenericEntityRequirement", "@" + fieldNameOnEntity + "[" + rawGERIndex + "]");
                gerOptions.add(ger);
                rawGERIndex++;
            }
            String slotId = fieldNameOnEntity + ":" + slotIndex;
            slots.add(new GEFRecipeSlot(pool, gerOptions, slotId));
            slotIndex++;
        }
        categories.add(new GEFRecipeCategory(categoryName, isRequired, slots));
    }

}
