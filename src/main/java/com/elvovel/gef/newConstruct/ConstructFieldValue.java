/*
 * Manages the aspects attached to one field of an entity. The aspect ids live in the entity
 * property named after the field plus "__ASPECTS", and each aspect field is its own property named
 * "aspectId:fieldName"; for field "stats" and aspect "Weapon" with field "damage", addAspect
 * writes stats__ASPECTS = ["Weapon"] and Weapon:damage = null. Aspect ids are checked against the
 * schema, which throws IllegalArgumentException for unknown ones.
 */
package com.elvovel.gef.newConstruct;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.UserErrorMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConstructFieldValue {
	private final String ASPECTS_POSTFIX = "__ASPECTS";
	private final DBSchema db;
	private final PropertyContainerEntityBase entity;
	private final String fieldName;
	private Collection<String> aspects;

	public ConstructFieldValue(DBSchema db, PropertyContainerEntityBase entity, String fieldName) {
		this.db = db;
		this.entity = entity;
		this.fieldName = fieldName;
		
		// Null until addAspect creates the list; hasAspect treats that as no aspects.
		aspects = (Collection<String>) entity.getProperty(fieldName+ASPECTS_POSTFIX);
	}
	
	public boolean hasAspect(String aspectId){
		if (aspects==null) return false;
		
		return aspects.contains(aspectId);
	}
	
	private SchemaAspect getSchemaAspect(String aspectId){
		SchemaAspect sAspect = db.getSchemaAspectByName(aspectId);
		if (sAspect==null) throw new IllegalArgumentException("No aspect by the id '"+aspectId+"' exists in the schema.");
		
		return sAspect;
	}
	
	public static String getPrefixedFieldName(String aspectId, String fieldName){
		return aspectId+":"+fieldName;
	}
	
	public void addAspect(String aspectId) throws UserErrorMessage{ 
		SchemaAspect sAspect = getSchemaAspect(aspectId);
		// Adding the same aspect twice throws UserErrorMessage before the entity is touched.
		if (hasAspect(sAspect.getName())) throw new UserErrorMessage("This aspect has already been added.");
		
		if (aspects==null) aspects = new ArrayList<String>();
		aspects.add(sAspect.getName());
		// The list is written back so a newly created one reaches the entity.
		entity.setProperty(fieldName+ASPECTS_POSTFIX, aspects);
		
		// Add all fields with null values
		for(SchemaField sField:sAspect.getFields())
			entity.setProperty(sAspect.getName()+":"+sField.getName(), null);

	}
	
	/**
	 * The map is keyed by unprefixed field name; the aspect must both exist in the schema and be
	 * attached to this entity.
	 */
	public Map<String, Object> getFieldValuesFor(String aspectId){
		SchemaAspect sAspect = getSchemaAspect(aspectId);
		if (!hasAspect(aspectId)) throw new IllegalArgumentException("There is no aspect '"+aspectId+"' in this construct.");
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		for(SchemaField sField:sAspect.getFields())
			result.put(sField.getName(), entity.getProperty(getPrefixedFieldName(aspectId, sField.getName())));
		
		return result;
	}
	
	public Collection<String> getAspects(){
		// Returns the field's own collection, or null if no aspect was ever added.
		return aspects;
	}

}
