/*
 * Declares the accessor contract for a requirement record: a name, an editor name and a
 * description, a datastore Key, an EmbeddedEntity of field changes, numeric usage values, and
 * lists of affectors, shared affector keys and string limiters. Implementations decide where each
 * value is stored.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;

import java.util.List;

public interface GEFGenericEntityRequirement {

    /**
     * The key string is typed Object, not String, so callers must convert it themselves.
     */
    public Object getKeyString();
    
    public String getName();
    public void setName(String name);
    public String getEditorName();
    public void setEditorName(String editorName);
    public String getDescription();
    public void setDescription(String description);
    
    public Key getEntityRequirement();
    public void setEntityRequirement(Key key);
    
    public EmbeddedEntity getEntityFieldChanges();
    public void setEntityFieldChanges(EmbeddedEntity data);
    
    public Long getQuantityUsage();
    public void setQuantityUsage(Long quantityUsage);
    
    /**
     * Read-only here: unlike the quantity and durability values, no setter is declared.
     */
    public Double getToolUsageTimePercentage();
  
    public Double getDurabilityUsageMultiplier();
    public void setDurabilityUsageMultiplier(Double multiplier);

    public List<GEFGenericAffector> getProcessAffectors();
    public void setProcessAffectors(List<GEFGenericAffector> affects);
    
    /**
     * The shared affector lists are exposed only as Key lists with no setter, while the inline
     * GEFGenericAffector lists have both.
     */
    public List<Key> getProcessAffectorsShared();
    public List<String> getProcessVariableLimiters();
    public void setProcessVariableLimiters(List<String> limiters);
    public List<Key> getResultingFieldAffectorsShared();
    
    public List<GEFGenericAffector> getResultingFieldAffectors();
    public void setResultingFieldAffectors(List<GEFGenericAffector> affects);
    
    public List<String> getSourceEntityLimiters();
    public void setSourceEntityLimiters(List<String> limiters);
}
