/*
 * Presents a cached datastore entity as a GEFConstructDef, each getter reading the entity property
 * of the same name and casting it to String.
 */
package com.elvovel.gef.db.defaultimpl;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.db.GEFConstructDef;

/**
 * A database entity representation of a GEFConstructDef (kind "ConstructDef").
 */
public class ConstructDefEntity extends GEFConstructDef {

	public ConstructDefEntity(CachedEntity entity) {
		super(entity);
	}

	@Override
	public String getItemClass() {
		// A stored value that is not a String makes this cast throw ClassCastException; a null
		// value passes the cast as null.
		return (String) entity.getProperty("itemClass");
	}

	@Override
	public String getIcon() {
		return (String) entity.getProperty("icon");
	}

	@Override
	public String getName() {
		return (String) entity.getProperty("name");
	}
}
