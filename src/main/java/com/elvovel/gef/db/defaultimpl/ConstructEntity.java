/*
 * Lets a top-level cached datastore entity be read and written through the GEFConstruct interface.
 * Each accessor maps onto one fixed property name of the inherited `entity`, using the same names
 * as ConstructEmbeddedEntity, and getters cast the stored value to the declared type.
 * isDatabaseEntity returns true, which separates this stand-alone record from the embedded form.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.db.GEFConstruct;

import java.util.Date;

/**
 * A database entity representation of a GEFConstruct.
 */
public class ConstructEntity extends PropertyContainerCachedEntity implements GEFConstruct {

	/**
	 * The cached entity goes straight to the superclass, and every accessor below reads and writes
	 * it.
	 */
	public ConstructEntity(CachedEntity entity) {
        super(entity);
	}

    @Override
    public String getName() {
        return (String)entity.getProperty("name");
    }

    @Override
    public void setCreatedDate(Date value) {
        entity.setProperty("createdDate", value);        
    }

    @Override
    public Date getCreatedDate() {
        return (Date)entity.getProperty("createdDate");
    }

    @Override
    public void setConstructDef(Key constructDef) {
        entity.setProperty("_definitionKey", constructDef);
    }

    @Override
    public Key getConstructDef() {
        return (Key) entity.getProperty("_definitionKey");
    }

    @Override
    public void setContainer(Key value) {
        entity.setProperty("containerKey", value);
    }

    @Override
    public Key getContainer() {
        return (Key) entity.getProperty("containerKey");
    }

	@Override
	public Long getQuantity() {
		// The cast expects a Long, so a quantity saved as another numeric type fails here rather
		// than being converted.
		return (Long) entity.getProperty("quantity");
	}

	@Override
	public void setQuantity(Long value) {
		entity.setProperty("quantity", value);
	}

    @Override
    public PropertyContainerEntityBase getPropertyContainer() {
        // Returning this lets callers such as GEFUtils.addAllProperties work on the wrapper as a
        // property container.
        return this;
    }

	@Override
	public boolean isDatabaseEntity() {
		return true;
	}

}
