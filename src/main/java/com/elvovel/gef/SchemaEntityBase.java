package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are ordered by name.
 */
public abstract class SchemaEntityBase implements Comparable<SchemaEntityBase> {
	private Long id;
	private String labelField;
	private String name;
	private String description;
	/**
	 * fields keeps insertion order, and fieldsByName indexes the same SchemaField objects by name.
	 */
	List<SchemaField> fields = new ArrayList<SchemaField>();
	Map<String,SchemaField> fieldsByName = new HashMap<String,SchemaField>();

	public SchemaEntityBase() {
	}

	public SchemaEntityBase(DBSchemaBase schema) {
	}

	public String getLabelField() {
		return labelField;
	}
	public void setLabelField(String identifierNameField) {
		this.labelField = identifierNameField;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	void addField(SchemaField schemaField) {
		if (schemaField.getName()==null) throw new IllegalArgumentException("Schema field's name is null. Set the schema field's name before calling this method.");
		// put returns the previous mapping, so only a new name is appended to the list. A
		// duplicate name replaces both the map entry and the earlier object in the list.
		SchemaField previous = fieldsByName.put(schemaField.getName(), schemaField);
		if (previous==null) {
			fields.add(schemaField);
		} else {
			fields.set(fields.indexOf(previous), schemaField);
		}
	}

	/**
	 * Looks up a field by name. A name of the form "Aspect:field" is resolved
	 * against the named schema aspect instead of this entity.
	 */
	public SchemaField getFieldByName(String name) {
		// For "Combat:damage", aspect "Combat" is looked up through DBSchema and "damage" in it.
		// Segments after a second colon are ignored.
		if (name.contains(":")) {
			String[] parts = name.split(":");
			final SchemaAspect sAspect = DBSchema.getInstance().getSchemaAspectByName(parts[0]);
			if (sAspect==null) return null;
			return sAspect.getFieldByName(parts[1]);
		} else {
			return fieldsByName.get(name);
		}
	}

	public List<SchemaField> getFields() {
		return fields;
	}

	@Override
	public int compareTo(SchemaEntityBase o) {
		// Both names must be non-null, or compareTo throws NullPointerException.
		return name.compareTo(o.getName());
	}

	public abstract Key getEntityKey();
}
