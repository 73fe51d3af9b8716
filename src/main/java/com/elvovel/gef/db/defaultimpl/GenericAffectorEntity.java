/*
 * Typed accessor for top-level affector entities; EntityQuery.wrap uses it for both the
 * ProcessAffector and ResultingFieldAffector kinds, so one class serves both. Getters read a named
 * property and cast it, and setters write it back under the same name. The static wrap converts
 * other wrappers into this type by rewrapping their owning entities.
 */
package com.elvovel.gef.db.defaultimpl;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.db.GEFGenericAffector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenericAffectorEntity extends PropertyContainerCachedEntity implements GEFGenericAffector {

	/**
	 * Builds a new wrapper around each element's owning entity; null elements are skipped, so the
	 * result can be shorter than the input, and an empty input gives an empty list.
	 */
	public static List<GenericAffectorEntity> wrap(Collection<? extends PropertyContainerEntityBase> list) {
		List<GenericAffectorEntity> result = new ArrayList<>();
		for(PropertyContainerEntityBase entity:list) {
		  if (entity==null)
		    continue;
			result.add(new GenericAffectorEntity(entity.getOwningEntity()));
		}
		return result;
	}

	public GenericAffectorEntity(CachedEntity entity) {
		super(entity);
	}

	@Override
	public AffectorType getType() {
		// Anything other than the exact string "Add", null included, is treated as Multiply;
		// setType writes the type's text so the value round-trips.
		Object val = entity.getProperty("type");
		if ("Add".equals(val))
			return AffectorType.Add;
		else 
			return AffectorType.Multiply;
	}

	@Override
	public void setType(AffectorType type) {
		entity.setProperty("type", type.toString());
	}

	@Override
	public String getDestinationFieldName() {
		return (String) entity.getProperty("destinationFieldName");
	}

	@Override
	public void setDestinationFieldName(String destinationFieldName) {
		entity.setProperty("destinationFieldName",destinationFieldName);
	}

	@Override
	public Double getMaximumMultiplier() {
		return (Double) entity.getProperty("maximumMultiplier");
	}

	@Override
	public void setMaximumMultiplier(Double maximumMultiplier) {
		entity.setProperty("maximumMultiplier",maximumMultiplier);
	}

	@Override
	public Double getMinimumMultiplier() {
		return (Double) entity.getProperty("minimumMultiplier");
	}

	@Override
	public void setMinimumMultiplier(Double minimumMultiplier) {
		entity.setProperty("minimumMultiplier",minimumMultiplier);
	}

	@Override
	public String getName() {
		return (String) entity.getProperty("name");
	}

	@Override
	public void setName(String name) {
		entity.setProperty("name",name);
	}

	@Override
	public Double getSourceFieldMaximumValue() {
		return (Double) entity.getProperty("sourceFieldMaximumValue");
	}

	@Override
	public void setSourceFieldMaximumValue(Double sourceFieldMaximumValue) {
		entity.setProperty("sourceFieldMaximumValue",sourceFieldMaximumValue);
	}

	@Override
	public Double getSourceFieldMinimumValue() {
	  // Only this getter turns a bad cast into an error naming the entity's key and name, so a
	  // wrongly typed stored value can be traced to its record.
	  try {
	    return (Double) entity.getProperty("sourceFieldMinimumValue");
	  } catch (ClassCastException e) {
	    throw new RuntimeException("Corrupt GenericAffectorEntity '"+getKey().toString()+"'. Name: "+getName(), e);
	  }
	}

	@Override
	public void setSourceFieldMinimumValue(Double sourceFieldMinimumValue) {
		entity.setProperty("sourceFieldMinimumValue",sourceFieldMinimumValue);
	}

	@Override
	public String getSourceFieldName() {
		return (String) entity.getProperty("sourceFieldName");
	}

	@Override
	public void setSourceFieldName(String sourceFieldName) {
		entity.setProperty("sourceFieldName",sourceFieldName);
	}
	
	@Override
	public String getHumanReadableKey() {
		// The key's own text form serves as the readable key.
		return getKey().toString();
	}
}
