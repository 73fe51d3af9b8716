/*
 * Declares two callbacks that take the request, an owning data entity and a field name and return
 * a list of entities, one looking them up and one cloning them.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.PropertyContainerEntityBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface Drillable {
	public List<PropertyContainerEntityBase> getDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase dataEntity,String fullFieldName)  throws IllegalStateException;
	public List<PropertyContainerEntityBase> cloneDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase dataEntity,String field)  throws IllegalStateException;
}
