/*
 * Lets a construct stored as an EmbeddedEntity inside an owning CachedEntity be read and written
 * through the GEFConstruct interface. Each getter or setter touches one fixed property of the
 * inherited `entity`, and getters cast the raw value. A stored value of another type therefore
 * fails with ClassCastException, and an absent property reads as null. The property names match
 * ConstructEntity's, so both forms store a construct the same way. isDatabaseEntity returns false,
 * which is how callers can tell this nested form from the top-level one.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.db.GEFConstruct;

import java.util.Date;

/**
 * An embedded entity representation of a GEFConstruct.
 */
public class ConstructEmbeddedEntity extends PropertyContainerEmbeddedEntity implements GEFConstruct {

	private static final long serialVersionUID = -2266227479270321235L;

	/**
	 * The owning entity, kind and field path are handed unchanged to the superclass; this class
	 * keeps no fields of its own.
	 */
	public ConstructEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity, String embeddedEntityKind, String embeddedFieldNamePath) {
		super(owningEntity, entity, embeddedEntityKind, embeddedFieldNamePath);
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
        // "_definitionKey" is the same property name ConstructItemSkillEntity uses for its idea
        // definition key.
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
		return (Long) entity.getProperty("quantity");
	}

	@Override
	public void setQuantity(Long value) {
		entity.setProperty("quantity", value);
	}

    @Override
    public PropertyContainerEntityBase getPropertyContainer() {
        // The wrapper is itself the property container, so generic property code works on this
        // object directly.
        return this;
    }

	@Override
	public boolean isDatabaseEntity() {
		return false;
	}

}
