/*
 * Reads and writes the fields of one affector stored as an EmbeddedEntity inside another entity,
 * the embedded counterpart of GenericAffectorEntity with the same property names and the same type
 * rule. The owning entity and a field path given to the constructor locate the affector within its
 * owner; GenericEntityRequirementEmbeddedEntity builds these paths from list indexes. The property
 * accessors go through the locally held embedded entity.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.db.GEFGenericAffector;

/**
 * Embedded version of the GenericAffector object, which is a variation of PropertyContainerEmbeddedEntity.
 */
public class GenericAffectorEmbeddedEntity extends PropertyContainerEmbeddedEntity	implements com.elvovel.gef.db.GEFGenericAffector {
	private static final long serialVersionUID = -1455049082277663007L;
	/**
	 * Hides the inherited field of the same name, so the accessors here read and write this
	 * EmbeddedEntity.
	 */
	EmbeddedEntity entity;
	public GenericAffectorEmbeddedEntity(CachedEntity owningEntity, EmbeddedEntity entity, String embeddedEntityKind, String embeddedFieldNamePath) {
		super(owningEntity, entity, embeddedEntityKind, embeddedFieldNamePath);
		this.entity=entity;
	}
	@Override
	public AffectorType getType() {
		// Only the exact string "Add" maps to Add; any other value, including a missing property,
		// reads as Multiply.
		Object val = entity.getProperty("type");
		if ("Add".equals(val))
			return AffectorType.Add;
		else 
			return AffectorType.Multiply;
	}
	@Override
	public void setType(AffectorType type) {
		// Stored as the type's text, which getType compares against "Add" when read back.
		entity.setProperty("type", type.toString());
	}
	@Override
	public String getDestinationFieldName() {
		return (String) entity.getProperty("destinationFieldName");
	}
	@Override
	public void setDestinationFieldName(String destinationFieldName) {
		entity.setProperty("destinationFieldName", destinationFieldName);
	}
	@Override
	public Double getMaximumMultiplier() {
		// Numeric fields are cast to Double, so a value stored as another number type throws
		// ClassCastException.
		return (Double) entity.getProperty("maximumMultiplier");
	}
	@Override
	public void setMaximumMultiplier(Double maximumMultiplier) {
		entity.setProperty("maximumMultiplier", maximumMultiplier);
	}
	@Override
	public Double getMinimumMultiplier() {
		return (Double) entity.getProperty("minimumMultiplier");
	}
	@Override
	public void setMinimumMultiplier(Double minimumMultiplier) {
		entity.setProperty("minimumMultiplier", minimumMultiplier);
	}
	@Override
	public String getName() {
		return (String) entity.getProperty("name");
	}
	@Override
	public void setName(String name) {
		entity.setProperty("name", name);
	}
	@Override
	public Double getSourceFieldMaximumValue() {
		return (Double) entity.getProperty("sourceFieldMaximumValue");
	}
	@Override
	public void setSourceFieldMaximumValue(Double sourceFieldMaximumValue) {
		entity.setProperty("sourceFieldMaximumValue", sourceFieldMaximumValue);
	}
	@Override
	public Double getSourceFieldMinimumValue() {
		return (Double) entity.getProperty("sourceFieldMinimumValue");
	}
	@Override
	public void setSourceFieldMinimumValue(Double sourceFieldMinimumValue) {
		entity.setProperty("sourceFieldMinimumValue", sourceFieldMinimumValue);
	}
	@Override
	public String getSourceFieldName() {
		return (String) entity.getProperty("sourceFieldName");
	}
	@Override
	public void setSourceFieldName(String sourceFieldName) {
		entity.setProperty("sourceFieldName", sourceFieldName);
	}

	@Override
	public String getHumanReadableKey() {
		return getKey().toString();
	}

}
