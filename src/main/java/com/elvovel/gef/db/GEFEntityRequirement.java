/*
 * Abstract cached-entity wrapper describing what an entity must match: a name, an entity kind, a
 * definition key, field filters and required aspects. The accessors differ in shape: filters are
 * read as nested lists but set from a flat list, and aspects are read as a list but set from a
 * set.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;

import java.util.List;
import java.util.Set;

public abstract class GEFEntityRequirement extends PropertyContainerCachedEntity {

    public GEFEntityRequirement(CachedEntity entity) {
        super(entity);
    }

    public abstract String getName();
    public abstract void setName(String name);

    public abstract List<List<String>> getFieldFilters();
    public abstract void setFieldFilters(List<String> name);

    public abstract String getEntityKind();
    public abstract void setEntityKind(String name);

    public abstract Key getDefinitionEntityKey();
    public abstract void setDefinitionEntityKey(Key name);

    public abstract List<String> getRequiredAspects();
    public abstract void setRequiredAspects(Set<String> requiredAspectsValues);
}
