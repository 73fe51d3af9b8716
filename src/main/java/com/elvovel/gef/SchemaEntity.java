/*
 * Schema record for a basic entity type: adds key-mode settings and definition and modify flags to
 * the shared base, all edited through the Schema Editor form.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;

public class SchemaEntity extends SchemaEntityBase  {

	/**
	 * hardCoded and hidden are set only through constructors; no setters exist.
	 */
	private boolean hardCoded = false;
	private boolean hidden = false;
	/**
	 * ID by default; Name mode is paired with keyNameRegex on the editor form.
	 */
	private KeyMode keyMode = KeyMode.ID;
	private String keyNameRegex = "";
	private boolean definitionType = false;
	private boolean modifyType = false;
	
	public SchemaEntity() {
	}
	
	public SchemaEntity(DBSchemaBase schema) {
		super(schema);
	}
	
	public SchemaEntity(boolean hardCoded, boolean hidden) {
		this.hardCoded = hardCoded;
		this.hidden = hidden;
	}

	public SchemaEntity(DBSchemaBase schema, boolean hardCoded, boolean hidden) {
		this(schema);
		this.hardCoded = hardCoded;
		this.hidden = hidden;
	}
	
	public boolean isHardCoded() {
		return hardCoded;
	}

	public boolean isHidden() {
		return hidden;
	}

	public KeyMode getKeyMode() {
		// A null stored by setKeyMode still reads as ID.
		if (keyMode == null) return KeyMode.ID;
		return keyMode;
	}
	public void setKeyMode(KeyMode keyMode) {
		this.keyMode = keyMode;
	}
	
	public boolean isDefinitionType() {
		return definitionType;
	}

	public void setDefinitionType(boolean definitionType) {
		this.definitionType = definitionType;
	}

	public boolean isModifyType() {
		return modifyType;
	}

	public void setModifyType(boolean modifyType) {
		this.modifyType = modifyType;
	}

	public String getKeyNameRegex() {
		return keyNameRegex;
	}
	public void setKeyNameRegex(String keyNameRegex) {
		this.keyNameRegex = keyNameRegex;
	}
	
	@Override
	public Key getEntityKey() {
		// getId() is unboxed here, so a null id throws NullPointerException.
		return KeyFactory.createKey("SchemaEntity",getId());
	}
	
	
	public enum KeyMode {
		ID,
		Name;
	}

	public void initialize() {
	}


	
}
