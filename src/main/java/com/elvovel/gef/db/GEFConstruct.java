/*
 * Contract for a construct: a property container holding keys for its definition and its
 * container, a creation date, a quantity, a kind and a name. getPropertyContainer exposes the
 * underlying container, and GEFCore relies on implementations also being
 * PropertyContainerCachedEntity.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.gef.IPropertyContainer;
import com.elvovel.gef.PropertyContainerEntityBase;

import java.util.Date;

public interface GEFConstruct extends IPropertyContainer  {

	public abstract Key getConstructDef();
	public abstract void setConstructDef(Key constructDef);
	public abstract Key getContainer();
	public abstract void setContainer(Key container);
	public abstract Date getCreatedDate();
	public abstract void setCreatedDate(Date createdDate);
	public abstract Long getQuantity();
	public abstract void setQuantity(Long quantity);
	public abstract boolean isDatabaseEntity();
	
	public abstract String getKind();
	
	public abstract String getName();
	
	public abstract PropertyContainerEntityBase getPropertyContainer();
}
