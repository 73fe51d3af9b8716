/*
 * Presents a property container as a GEFGenericEntityRequirement by reading and writing named
 * properties on a wrapped container, casting each value to the interface's type. The superclass is
 * built from the container's owning CachedEntity, while the property accessors go through
 * actualEntity, so an embedded requirement still reports its top-level owner. The two
 * affector-list getters wrap each stored EmbeddedEntity in a GenericAffectorEmbeddedEntity whose
 * path extends this container's own embedded path. Use wrap to convert a batch of containers at
 * once.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.db.GEFGenericAffector;
import com.elvovel.gef.db.GEFGenericEntityRequirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenericEntityRequirementEntity extends PropertyContainerCachedEntity implements GEFGenericEntityRequirement {

    /**
     * Container that holds this requirement's properties; it can be an embedded part of the entity
     * passed to the superclass.
     */
    private final PropertyContainerEntityBase actualEntity;

    /**
     * Builds a new list with one wrapper per element, in input order; the elements are wrapped,
     * not copied.
     */
    public static List<GenericEntityRequirementEntity> wrap(Collection<? extends PropertyContainerEntityBase> list) {
        List<GenericEntityRequirementEntity> result = new ArrayList<>();
        // Null elements are skipped, so the result can be shorter than the input, and a null
        // collection fails in the loop.
        for (PropertyContainerEntityBase entity : list) { if (entity == null) { continue; }
            result.add(new GenericEntityRequirementEntity(entity));
        }
        return result;
    }

    public GenericEntityRequirementEntity(PropertyContainerEntityBase entity) {
        // The superclass receives the owning top-level entity so getOwningEntity() returns it even
        // when entity is embedded.
        super(entity.getOwningEntity());
        this.actualEntity = entity;
    }

    public GenericEntityRequirementEntity(CachedEntity entity) {
        super(entity);
        // Both views start from the same CachedEntity; wrapping it gives the accessors the same
        // container interface as the other constructor.
        this.actualEntity = new PropertyContainerCachedEntity(entity);
    }

    @Override
    public String getDescription() {
        return (String) actualEntity.getProperty("description");
    }

    @Override
    public void setDescription(String description) {
        actualEntity.setProperty("description", description);
    }

    @Override
    public Double getDurabilityUsageMultiplier() {
        return (Double) actualEntity.getProperty("durabilityUsageMultiplier");
    }

    @Override
    public void setDurabilityUsageMultiplier(Double durabilityUsageMultiplier) {
        actualEntity.setProperty("durabilityUsageMultiplier", durabilityUsageMultiplier);
    }

    @Override
    public String getEditorName() {
        return (String) actualEntity.getProperty("editorName");
    }

    @Override
    public void setEditorName(String editorName) {
        actualEntity.setProperty("editorName", editorName);
    }

    @Override
    public EmbeddedEntity getEntityFieldChanges() {
        return (EmbeddedEntity) actualEntity.getProperty("entityFieldChanges");
    }

    @Override
    public void setEntityFieldChanges(EmbeddedEntity entityFieldChanges) {
        actualEntity.setProperty("entityFieldChanges", entityFieldChanges);
    }

    @Override
    public Key getEntityRequirement() {
        return (Key) actualEntity.getProperty("entityRequirement");
    }

    @Override
    public void setEntityRequirement(Key entityRequirement) {
        actualEntity.setProperty("entityRequirement", entityRequirement);
    }

    @Override
    public String getName() {
        return (String) actualEntity.getProperty("name");
    }

    @Override
    public void setName(String name) {
        actualEntity.setProperty("name", name);
    }

    @Override
    public List<GEFGenericAffector> getProcessAffectors() {
        List<GEFGenericAffector> list = new ArrayList<GEFGenericAffector>();
        
        @SuppressWarnings("unchecked")
        List<EmbeddedEntity> rawList = (List<EmbeddedEntity>) actualEntity.getProperty("processAffectors");
        // A missing property yields null, not an empty list, so callers must handle both.
        if(rawList == null) {
            return null;
        }
        
        // i is the element's position in the stored list and becomes the index in its path.
        int i = 0;
        for (EmbeddedEntity ee : rawList) {
            String embeddedFieldNamePath;
            // The third element of a top-level container gets "@processAffectors[2]"; inside an
            // embedded container with path P it gets P + "@processAffectors[2]", so paths chain
            // through nesting levels.
            if(actualEntity.getKey().embeddedEntityDataPath!=null) {
                embeddedFieldNamePath = actualEntity.getKey().embeddedEntityDataPath + "@processAffectors["+i+"]";
            } else {
                embeddedFieldNamePath = "@processAffectors["+i+"]";
            }
            
            // The wrapper is handed the top-level owner rather than actualEntity, together with
            // its path, so it can refer back into the owner's data.
            GenericAffectorEmbeddedEntity wrapped = new GenericAffectorEmbeddedEntity(getOwningEntity(),
                                                                                      ee,
                                                                                      "EmbeddedEntityCollection",
                                                                                      embeddedFieldNamePath);

            list.add(wrapped);
            i++;
        }
        
        return list;
    }

    @Override
    public void setProcessAffectors(List<GEFGenericAffector> processAffectors) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Long getQuantityUsage() {
        return (Long) actualEntity.getProperty("quantityUsage");
    }

    @Override
    public void setQuantityUsage(Long quantityUsage) {
        actualEntity.setProperty("quantityUsage", quantityUsage);
    }

    @Override
    public List<GEFGenericAffector> getResultingFieldAffectors() {
        List<GEFGenericAffector> list = new ArrayList<GEFGenericAffector>();
        
        @SuppressWarnings("unchecked")
        List<EmbeddedEntity> rawList = (List<EmbeddedEntity>) actualEntity.getProperty("resultingFieldAffectors");
        // Mirrors getProcessAffectors: null when absent, otherwise one wrapper per element.
        if(rawList == null) {
            return null;
        }
        
        int i = 0;
        for (EmbeddedEntity ee : rawList) {
            String embeddedFieldNamePath;
            // Same path rule as in getProcessAffectors, with "@resultingFieldAffectors[i]"
            // appended to any existing embedded path.
            if(actualEntity.getKey().embeddedEntityDataPath!=null) {
                embeddedFieldNamePath = actualEntity.getKey().embeddedEntityDataPath + "@resultingFieldAffectors["+i+"]";
            } else {
                embeddedFieldNamePath = "@resultingFieldAffectors["+i+"]";
            }
            
            GenericAffectorEmbeddedEntity wrapped = new GenericAffectorEmbeddedEntity(getOwningEntity(),
                                                                                      ee,
                                                                                      "EmbeddedEntityCollection",
                                                                                      embeddedFieldNamePath);

            list.add(wrapped);
            i++;
        }
        
        return list;
    }

    @Override
    public void setResultingFieldAffectors(List<GEFGenericAffector> resultingFieldAffectors) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public List<String> getSourceEntityLimiters() {
        // The cast is unchecked, so an element of another type only fails when a caller reads it
        // as a String.
        return (List<String>) actualEntity.getProperty("sourceEntityLimiters");
    }

    @Override
    public void setSourceEntityLimiters(List<String> sourceEntityLimiters) {
        actualEntity.setProperty("sourceEntityLimiters", sourceEntityLimiters);
    }

    @Override
    public List<String> getProcessVariableLimiters() {
        return (List<String>) actualEntity.getProperty("processVariableLimiters");
    }

    @Override
    public void setProcessVariableLimiters(List<String> processVariableLimiters) {
        actualEntity.setProperty("processVariableLimiters", processVariableLimiters);
    }

    @Override
    public Object getKeyString() {
        // Uses the container's key text, so embedded requirements are identified through their own
        // key rather than the owner's.
        return actualEntity.getKey().toString();
    }
    
    @Override
    public Double getToolUsageTimePercentage() {
        return (Double) actualEntity.getProperty("toolUsageTimePercentage");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Key> getResultingFieldAffectorsShared() {
        // The shared variants hold Keys and are returned as stored, with no wrapping or path
        // building.
        return (List<Key>) actualEntity.getProperty("resultingFieldAffectorsShared");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Key> getProcessAffectorsShared() {
        return (List<Key>) actualEntity.getProperty("processAffectorsShared");
    }

    @Override
    public String toString() {
        // Produces name, a colon, then the key string; a missing name prints as "null".
        return getName()+":"+getKeyString();
    }
}
