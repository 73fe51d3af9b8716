/*
 * Declares what a field type must offer to hold sub-entities: whether constructed sub-entities are
 * supported, which kinds the sub-entities and their definitions use, how to look up sub-constructs
 * (returned as K) or their keys for a construct and kind, and how to build sub-entities for a
 * named field from an invention service, a Random and a list of jobs.
 */
package com.elvovel.gef.framework;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.GEFConstruct;
import com.elvovel.gef.db.GEFEntityPool;
import com.elvovel.gef.invention.GEFInventionService;
import com.elvovel.gef.services.ObjectConstructionService;

import java.util.List;
import java.util.Random;

public interface SubEntityCapable<K> {

    boolean supportsConstructedSubEntities();

    String getKindInUse(CachedEntity entity);

    String getSubEntityKind();
    
    String getSubEntityDefinitionKind();
    
    K getSubConstructs(GEFEntityPool entityPool, ObjectConstructionService objectConstructionService, GEFConstruct construct, String kindInUse);
    
    List<GEFKey> getSubConstructKeys(GEFConstruct construct, String kindInUse);
    
    void constructSubEntities(GEFInventionService<?> inventionService, Random rand, PropertyContainerBase construct, String fieldName, List<PropertyContainerCachedEntity> jobs, boolean checkConsistency, boolean checkTime);
}
