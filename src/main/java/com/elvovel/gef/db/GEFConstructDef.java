/*
 * Abstract cached-entity wrapper for a construct definition; subclasses supply its item class,
 * icon and name.
 */
package com.elvovel.gef.db;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;

public abstract class GEFConstructDef extends PropertyContainerCachedEntity {

	public GEFConstructDef(CachedEntity entity) {
		super(entity);
	}
	
	public abstract String getItemClass();
	public abstract String getIcon();
	public abstract String getName();
}
